/*
 * Builds a motif form whose Find button and export buttons all run the same FindMotifsRunnable.
 * The runs differ only in the exportMode field, which createRunnable and showResult both read.
 * Each export button sets that field, runs the tool, then resets it to the editor's no-export
 * value, so a later Find does not export. showResult counts the hits for each motif in the result
 * and reports written files only after an export.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbmanager.runnables.FindMotifsRunnable;
import com.calvetro.dbmanager.runnables.MotifRange;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Finds motifs, one a line, in the records of a file and shows the hits per motif. The export
 * buttons find them again and write, beside the file, the whole records with a hit, the hit
 * regions or a report.
 */
public class DBManagerFindMotifsSingleComposite extends DBManagerToolComposite {
	private final Text motifs;
	private final Button regularExpression;
	private final Text hits;
	/**
	 * Read by createRunnable and showResult, so both must run inside runTool, before the reset
	 * that follows it.
	 */
	private int exportMode;

	public DBManagerFindMotifsSingleComposite(Composite parent, int style, File file) {
		super(parent, style, file, "Find motifs");
		label(this, "Motifs, one a line:");
		label(this, "");
		motifs = textArea(this, SWT.NONE);
		regularExpression = button(this, "Regular expressions", SWT.CHECK);
		label(this, "");
		addButtons("Find");
		for (int i = 0; i < FindMotifsRunnable.EXPORT_CHOICES.length; i++) {
			// Modes start at 1 for the first export choice; the copy gives the listener a fixed
			// value for its own button.
			final int mode = i + 1;
			button(this, FindMotifsRunnable.EXPORT_CHOICES[i], SWT.PUSH).addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					exportMode = mode;
					runTool();
					exportMode = DBManagerEditor.MOTIF_EXPORT_NOEXPORT;
				}
			});
		}
		// Created after the buttons, so the hit summary sits below them.
		hits = textArea(this, SWT.READ_ONLY);
	}

	@Override
	protected IRunnableWithProgress createRunnable() {
		return new FindMotifsRunnable(files(), folder(), Arrays.asList(motifs.getText().split("\\R")),
				regularExpression.getSelection(), false, exportMode);
	}

	@Override
	protected void showResult(IRunnableWithProgress runnable) {
		FindMotifsRunnable find = (FindMotifsRunnable) runnable;
		// Keeps motifs in the order their first hit is met, and the one-element array is a counter
		// updated in place. Ranges for motifs A, B, A give lines A: 2 hits and B: 1 hits. A motif
		// with no hit gets no line.
		Map<String, int[]> counts = new LinkedHashMap<String, int[]>();
		for (List<MotifRange> ranges : find.getFileMotifRanges().values()) {
			for (MotifRange range : ranges) {
				if (!counts.containsKey(range.getMotif())) {
					counts.put(range.getMotif(), new int[1]);
				}
				counts.get(range.getMotif())[0]++;
			}
		}
		StringBuilder text = new StringBuilder();
		// The number of entries in getFileMotifRanges is what is reported as sequences with hits.
		text.append(find.getFileMotifRanges().size()).append(" sequences with hits\n");
		for (Map.Entry<String, int[]> count : counts.entrySet()) {
			text.append(count.getKey()).append(": ").append(count.getValue()[0]).append(" hits\n");
		}
		hits.setText(text.toString());
		if (exportMode != DBManagerEditor.MOTIF_EXPORT_NOEXPORT) {
			super.showResult(runnable);
		}
	}
}
