/*
 * Provides the abstract base for a tab that shows one biological sequence inside a resizable SWT
 * sash form. It stores the tab's file and a normalized directory, which covers part of the
 * ITimeTab contract. Subclasses supply the sequence, the changed flag, the annotations composite
 * and the annotation selection.
 */
package com.calvetro.time;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.annotations_composite.AnnotationsComposite;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public abstract class BioSequenceSashForm extends SashForm implements
		ITimeTab {

	/**
	 * Shared by every instance; it formats numbers in the default locale.
	 */
	protected static final NumberFormat numberFormat = NumberFormat
			.getInstance();
	protected File file;
	protected File directory;

	public BioSequenceSashForm(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public File getFile() {
		return file;
	}

	public File getDirectory() {
		return directory;
	}

	@Override
	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public void setDirectory(File f) {
		// Paths that do not exist are ignored and the old directory is kept. A file path is
		// replaced by its parent, and a directory climbs its parents until one is readable. For
		// example, an existing ".../data/seq.fasta" stores ".../data".
		if (f.exists()) {
			if (f.isFile()) {
				f = f.getParentFile();
			}
			if (f.isDirectory()) {
				while (!f.canRead()) {
					f = f.getParentFile();
				}
			}
			this.directory = f;
		}
	}

	public abstract BioSequence getSequence();

	/**
	 * Marks the sequence as changed or, after it is saved, as unchanged.
	 */
	public abstract void setChanged(boolean changed);

	public abstract AnnotationsComposite getAnnotationsComposite();

	public abstract void select(List<Annotation> selection);
}
