/*
 * An abstract SWT composite that stores the folder of a sequence file for the table tabs built on
 * it.
 */
package com.calvetro.time;

import java.io.File;

import org.eclipse.swt.widgets.Composite;

/**
 * Base of the tabs that show a sequence file as a table of its records.
 */
public abstract class BioFileTableComposite extends Composite implements ITimeTab {

	/**
	 * Null until setDirectory receives a path that exists.
	 */
	protected File directory;

	public BioFileTableComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * A path that does not exist is ignored, and a file is replaced by its folder.
	 */
	@Override
	public void setDirectory(File f) {
		if (f.exists()) {
			this.directory = f.isFile() ? f.getParentFile() : f;
		}
	}
}
