/*
 * A per-file panel with minimum and maximum length spinners. Filter passes both values, with the
 * panel's files and folder, to a FilterBySequenceLengthRunnable.
 */
package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.dbmanager.dialogs.DBManagerToolComposite;
import com.calvetro.dbmanager.runnables.FilterBySequenceLengthRunnable;

import java.io.File;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * Keeps the records of a file whose length lies within a minimum and a maximum.
 */
public class SplitBySequenceLengthComposite extends DBManagerToolComposite {
	private final Spinner minimum;
	private final Spinner maximum;

	public SplitBySequenceLengthComposite(Composite parent, int style, File file) {
		super(parent, style, file, "Filter sequences by length");
		minimum = spinner(this, "Minimum length:", 0, 0);
		// Both spinners accept 0 up to Integer.MAX_VALUE, and by default the bounds are 0 and
		// 1000. The two values are passed as set, without being compared here.
		maximum = spinner(this, "Maximum length:", 0, 1000);
		addButtons("Filter");
	}

	@Override
	protected IRunnableWithProgress createRunnable() {
		return new FilterBySequenceLengthRunnable(files(), folder(), minimum.getSelection(), maximum.getSelection());
	}
}
