/*
 * Runs InferSequenceSizesRunnable over the chosen files with no extra options. It reports through
 * the display that the overall-metrics dialog shares.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.InferSequenceSizesRunnable;

import java.io.File;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Writes the size of every record of FASTA files to the output folder and shows the length
 * figures of each file.
 */
public class DBManagerInferSizesFolderDialog extends DBManagerFilesDialog {

	public DBManagerInferSizesFolderDialog(Shell parentShell) {
		super(parentShell, "Infer sequence sizes in fasta files", true);
	}

	@Override
	protected void createOptions(Composite composite) {
	}

	@Override
	protected IRunnableWithProgress createRunnable(File[] inputFiles, File outputFolder) {
		return new InferSequenceSizesRunnable(inputFiles, outputFolder);
	}

	@Override
	protected void showResult(IRunnableWithProgress runnable) {
		// The runnable is passed where an OverallMetricsRunnable is expected. Passing false as
		// composition leaves the base composition out of each file's report, and the files written
		// are listed after the reports.
		DBManagerOverallMetricsFolderDialog.showMetrics(getShell(), ((InferSequenceSizesRunnable) runnable), false);
	}
}
