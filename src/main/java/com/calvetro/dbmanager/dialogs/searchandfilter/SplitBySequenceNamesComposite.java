/*
 * A per-file panel with a text area for names. Split turns the lines into a list and passes it,
 * with the panel's files and folder, to a SplitBySequenceNamesRunnable.
 */
package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.dbmanager.dialogs.DBManagerToolComposite;
import com.calvetro.dbmanager.runnables.SplitBySequenceNamesRunnable;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Splits a file into the records named, one a line, and the rest.
 */
public class SplitBySequenceNamesComposite extends DBManagerToolComposite {
	private final Text names;

	public SplitBySequenceNamesComposite(Composite parent, int style, File file) {
		super(parent, style, file, "Split by sequence names");
		label(this, "Names, one a line:");
		label(this, "");
		names = textArea(this, SWT.NONE);
		addButtons("Split");
	}

	@Override
	protected IRunnableWithProgress createRunnable() {
		// \R splits on any line break, so "a\r\nb\n" gives [a, b]. split drops trailing empty
		// strings, but a blank line between two names yields an empty name.
		return new SplitBySequenceNamesRunnable(files(), folder(), Arrays.asList(names.getText().split("\\R")));
	}
}
