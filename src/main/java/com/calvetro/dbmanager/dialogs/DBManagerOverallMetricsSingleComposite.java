/*
 * Runs OverallMetricsRunnable on the single file and shows its report, with base composition, in a
 * read-only text area.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.OverallMetricsRunnable;

import java.io.File;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the figures of a nucleotide file: lengths, N50 and base composition.
 */
public class DBManagerOverallMetricsSingleComposite extends DBManagerToolComposite {
	private final Text figures;

	public DBManagerOverallMetricsSingleComposite(Composite parent, int style, File file) {
		super(parent, style, file, "Overall metrics");
		figures = textArea(this, SWT.READ_ONLY);
		addButtons("Compute");
	}

	@Override
	protected IRunnableWithProgress createRunnable() {
		return new OverallMetricsRunnable(files());
	}

	@Override
	protected void showResult(IRunnableWithProgress runnable) {
		// The metrics map is keyed by input file, so the tool's own file gets its entry back.
		figures.setText(((OverallMetricsRunnable) runnable).getMetrics().get(file).report(true));
	}
}
