/*
 * A per-file panel with one spinner for the subsequence size. Cut builds a
 * SubsequencesOfSizeNRunnable from the panel's files, its folder and that size.
 */
package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.dbmanager.dialogs.DBManagerToolComposite;
import com.calvetro.dbmanager.runnables.SubsequencesOfSizeNRunnable;

import java.io.File;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * Cuts the records of a file into consecutive subsequences of N residues.
 */
public class SplitSubsequenesOfSizeNComposite extends DBManagerToolComposite {
	private final Spinner size;

	public SplitSubsequenesOfSizeNComposite(Composite parent, int style, File file) {
		super(parent, style, file, "Filter subsequences of size N");
		// The spinner allows 0 and starts at 100 residues.
		size = spinner(this, "Residues a subsequence:", 0, 100);
		addButtons("Cut");
	}

	@Override
	protected IRunnableWithProgress createRunnable() {
		return new SubsequencesOfSizeNRunnable(files(), folder(), size.getSelection());
	}
}
