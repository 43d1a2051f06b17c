/*
 * Shows one radio for each OrientationRunnable choice and runs an OrientationRunnable on the file,
 * writing through folder().
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.OrientationRunnable;

import java.io.File;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Reverses, complements or reverse-complements the records of a file.
 */
public class DBManagerOrientationComposite extends DBManagerToolComposite {
	private final Button[] orientations;

	public DBManagerOrientationComposite(Composite parent, int style, File file) {
		super(parent, style, file, "Change orientation");
		orientations = radios(this, OrientationRunnable.CHOICES);
		addButtons("Change");
	}

	@Override
	protected IRunnableWithProgress createRunnable() {
		// The radio's index is passed as it is, so the order of CHOICES is the order of the modes
		// the runnable is given.
		return new OrientationRunnable(files(), folder(), selected(orientations));
	}
}
