/*
 * A per-file panel that offers each SortRunnable choice as a radio button. The Sort button builds
 * a SortRunnable from the panel's files, its output folder and the index of the chosen order.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.SortRunnable;

import java.io.File;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Sorts the records of a file by name or by length.
 */
public class DBManagerSortComposite extends DBManagerToolComposite {
	private final Button[] orders;

	public DBManagerSortComposite(Composite parent, int style, File file) {
		super(parent, style, file, "Sort sequences");
		orders = radios(this, SortRunnable.CHOICES);
		addButtons("Sort");
	}

	@Override
	protected IRunnableWithProgress createRunnable() {
		// selected gives the index into SortRunnable.CHOICES, and 0 when the first radio is on.
		return new SortRunnable(files(), folder(), selected(orders));
	}
}
