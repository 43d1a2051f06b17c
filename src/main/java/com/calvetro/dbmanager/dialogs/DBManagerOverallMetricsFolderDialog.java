/*
 * Runs OverallMetricsRunnable over the chosen files, with no options and no output folder, and
 * shows each file's figures in one message box. showMetrics is shared with the infer-sizes dialog,
 * which passes its own runnable and leaves composition out.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.OverallMetricsRunnable;
import com.calvetro.dbmanager.runnables.SequenceMetrics;

import java.io.File;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the figures of each of the nucleotide FASTA files: lengths, N50 and base composition.
 */
public class DBManagerOverallMetricsFolderDialog extends DBManagerFilesDialog {

	public DBManagerOverallMetricsFolderDialog(Shell parentShell) {
		super(parentShell, "Overall metrics in nucleotide fasta files", false);
	}

	@Override
	protected void createOptions(Composite composite) {
	}

	@Override
	protected IRunnableWithProgress createRunnable(File[] inputFiles, File outputFolder) {
		// The folder argument is ignored; with writesFiles false it is always null here.
		return new OverallMetricsRunnable(inputFiles);
	}

	@Override
	protected void showResult(IRunnableWithProgress runnable) {
		showMetrics(getShell(), (OverallMetricsRunnable) runnable, true);
	}

	/**
	 * Shows the figures of each file, and the files written when there are any.
	 */
	static void showMetrics(Shell shell, OverallMetricsRunnable runnable, boolean composition) {
		StringBuilder message = new StringBuilder();
		for (Map.Entry<File, SequenceMetrics> metrics : runnable.getMetrics().entrySet()) {
			// Files follow the map's iteration order, and each block holds the file name, its
			// report and a blank line.
			message.append(metrics.getKey().getName()).append("\n").append(metrics.getValue().report(composition)).append("\n");
		}
		// When the runnable wrote nothing, no Written lines appear.
		for (File written : runnable.getOutputFiles()) {
			message.append("Written: ").append(written.getPath()).append("\n");
		}
		MessageDialog.openInformation(shell, "Figures", message.toString());
	}
}
