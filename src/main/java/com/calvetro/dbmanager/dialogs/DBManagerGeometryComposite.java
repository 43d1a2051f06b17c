/*
 * Shows one radio for each GeometryRunnable choice and runs a GeometryRunnable on the file,
 * writing through folder().
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.GeometryRunnable;

import java.io.File;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Turns the records of a file from DNA into RNA or back.
 */
public class DBManagerGeometryComposite extends DBManagerToolComposite {
	private final Button[] geometries;

	public DBManagerGeometryComposite(Composite parent, int style, File file) {
		super(parent, style, file, "Change geometry");
		geometries = radios(this, GeometryRunnable.CHOICES);
		addButtons("Change");
	}

	@Override
	protected IRunnableWithProgress createRunnable() {
		// Only the first radio passes true; every other choice passes false.
		return new GeometryRunnable(files(), folder(), selected(geometries) == 0);
	}
}
