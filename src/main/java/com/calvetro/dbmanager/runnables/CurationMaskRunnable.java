/*
 * For each input file, reads the records and counts the matching residues in each. It then writes
 * the records that are kept, plus masked copies of the others when masking is on, through the base
 * class's write and outputFile.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Removes or masks the records of FASTA files in which the counted residues reach a percentage,
 * in "_curated". The counted residues are the given letters, in either case, or, with no letters,
 * the lower-case residues (soft-masked repeats). Masking replaces every residue by N.
 */
public class CurationMaskRunnable extends FastaFilesRunnable {

	private final String letters;
	private final double percentage;
	private final boolean mask;

	public CurationMaskRunnable(File[] inputFiles, File outputFolder, String letters, double percentage, boolean mask) {
		super("Curating sequences", inputFiles, outputFolder);
		if (percentage < 0 || percentage > 100) {
			throw new IllegalArgumentException("The percentage must lie between 0 and 100.");
		}
		// Upper-casing the letters once lets each residue be matched by upper-casing only the
		// residue, so "n" counts both n and N.
		this.letters = letters == null ? "" : letters.toUpperCase();
		this.percentage = percentage;
		this.mask = mask;
	}

	@Override
	protected void processFile(File input) throws IOException {
		List<FastaSequence> curated = new ArrayList<FastaSequence>();
		for (FastaSequence record : readRecords(input)) {
			String residues = record.getSequence();
			int counted = 0;
			for (int i = 0; i < residues.length(); i++) {
				char c = residues.charAt(i);
				if (letters.isEmpty() ? Character.isLowerCase(c) : letters.indexOf(Character.toUpperCase(c)) >= 0) {
					counted++;
				}
			}
			// 100.0 forces decimal division. With letters "N", the residues "NNacgt" count 2 of 6,
			// which is 33.3%, so a percentage of 30 drops or masks that record. Empty records are
			// always kept, and a percentage of 0 drops or masks every non-empty record.
			if (residues.isEmpty() || 100.0 * counted / residues.length() < percentage) {
				curated.add(record);
			} else if (mask) {
				// The masked record keeps its name and length, so six residues become NNNNNN.
				curated.add(new FastaSequence(record.getName(), "N".repeat(residues.length())));
			}
		}
		write(outputFile(input, "curated"), curated);
	}
}
