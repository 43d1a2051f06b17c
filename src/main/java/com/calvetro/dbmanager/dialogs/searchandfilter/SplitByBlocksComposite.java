/*
 * A per-file panel with one spinner for the block size. Split builds a SplitByBlocksRunnable from
 * the panel's files, its folder and the spinner's value.
 */
package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.dbmanager.dialogs.DBManagerToolComposite;
import com.calvetro.dbmanager.runnables.SplitByBlocksRunnable;

import java.io.File;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * Splits a file into blocks of N records.
 */
public class SplitByBlocksComposite extends DBManagerToolComposite {
	private final Spinner blockSize;

	public SplitByBlocksComposite(Composite parent, int style, File file) {
		super(parent, style, file, "Filter into blocks of N sequences");
		// The spinner allows 0 and starts at 100, and the runnable receives whatever value is set.
		blockSize = spinner(this, "Sequences a block:", 0, 100);
		addButtons("Split");
	}

	@Override
	protected IRunnableWithProgress createRunnable() {
		return new SplitByBlocksRunnable(files(), folder(), blockSize.getSelection());
	}
}
