/*
 * Runs InferSequenceSizesRunnable on the single file. It puts the length figures, without
 * composition, and the name of the first written file into a read-only text area.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.InferSequenceSizesRunnable;

import java.io.File;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Writes the size of every record of a file beside it and shows the length figures.
 */
public class DBManagerInferSizesSingleComposite extends DBManagerToolComposite {
	private final Text figures;

	public DBManagerInferSizesSingleComposite(Composite parent, int style, File file) {
		super(parent, style, file, "Infer sequence sizes");
		figures = textArea(this, SWT.READ_ONLY);
		addButtons("Infer");
	}

	@Override
	protected IRunnableWithProgress createRunnable() {
		return new InferSequenceSizesRunnable(files(), folder());
	}

	@Override
	protected void showResult(IRunnableWithProgress runnable) {
		InferSequenceSizesRunnable sizes = (InferSequenceSizesRunnable) runnable;
		// The metrics are looked up by the same file passed in through files(), and only the first
		// output file is named.
		figures.setText(sizes.getMetrics().get(file).report(false) + "Written to " + sizes.getOutputFiles().get(0).getName());
	}
}
