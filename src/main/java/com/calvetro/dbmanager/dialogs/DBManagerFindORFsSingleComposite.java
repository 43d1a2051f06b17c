/*
 * Lays out ORF options and four checks, with coordinates and ORF regions on by default, and runs a
 * FindOrfsInFileTimeRunnable on the file. createRunnable refuses a run with no export chosen and
 * passes translation only together with ORF regions. showResult then names the written files from
 * the same checks, in a fixed suffix order.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.FindOrfsInFileTimeRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * Finds the ORFs of a file in the frames chosen and writes, beside it, the exports chosen:
 * coordinates, ORF regions (with their translations) and whole matching sequences.
 */
public class DBManagerFindORFsSingleComposite extends DBManagerToolComposite {
	private final Combo geneticCode;
	private final Spinner minimumLength;
	private final Button[] frames;
	private final Button translate, orfRegions, matchingSequences, coordinates;

	public DBManagerFindORFsSingleComposite(Composite parent, int style, File file) {
		super(parent, style, file, "Find ORFs");
		geneticCode = geneticCodeCombo(this);
		minimumLength = spinner(this, "Minimum length:", 0, 300);
		frames = frameChecks(this);
		coordinates = button(this, "Export coordinates", SWT.CHECK);
		coordinates.setSelection(true);
		orfRegions = button(this, "Export ORF regions", SWT.CHECK);
		orfRegions.setSelection(true);
		translate = button(this, "Translate ORF regions", SWT.CHECK);
		matchingSequences = button(this, "Export sequences with ORFs", SWT.CHECK);
		addButtons("Find");
	}

	@Override
	protected IRunnableWithProgress createRunnable() {
		List<Integer> chosen = chosenFrames(frames);
		// Translation alone is not counted as an export, since it is passed on only together with
		// ORF regions.
		if (!coordinates.getSelection() && !orfRegions.getSelection() && !matchingSequences.getSelection()) {
			throw new IllegalArgumentException("No export was chosen.");
		}
		// A checked translate box without ORF regions is passed as false.
		return new FindOrfsInFileTimeRunnable(geneticCode(geneticCode), minimumLength.getSelection(),
				translate.getSelection() && orfRegions.getSelection(), chosen, orfRegions.getSelection(),
				matchingSequences.getSelection(), coordinates.getSelection(), files(), folder());
	}

	/**
	 * Names the files the runnable writes, as it names them.
	 */
	@Override
	protected void showResult(IRunnableWithProgress runnable) {
		List<File> written = new ArrayList<File>();
		// suffixes and chosen are parallel arrays. The last flag repeats the translate rule of
		// createRunnable, so a translated file is listed only when one was asked for.
		String[] suffixes = { "_coords", "_orfs", "_sequences", "_translated_orfs" };
		boolean[] chosen = { coordinates.getSelection(), orfRegions.getSelection(), matchingSequences.getSelection(),
				translate.getSelection() && orfRegions.getSelection() };
		for (int i = 0; i < suffixes.length; i++) {
			if (chosen[i]) {
				// For genome.fa with coordinates and ORF regions checked, this gives
				// genome_coords.fa and genome_orfs.fa in the folder from folder().
				written.add(new File(folder(), FilenameUtils.getBaseName(file.getName()) + suffixes[i] + "."
						+ FilenameUtils.getExtension(file.getName())));
			}
		}
		DBManagerToolRunner.reportFiles(getShell(), written);
	}
}
