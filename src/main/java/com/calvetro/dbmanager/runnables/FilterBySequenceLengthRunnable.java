/*
 * Reads each file, keeps the records whose residue count lies between minimum and maximum, both
 * included, and writes them in their original order to the "_length" output.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the records of FASTA files whose length lies within both bounds, in "_length".
 */
public class FilterBySequenceLengthRunnable extends FastaFilesRunnable {

	private final int minimum;
	private final int maximum;

	public FilterBySequenceLengthRunnable(File[] inputFiles, File outputFolder, int minimum, int maximum) {
		super("Filtering by length", inputFiles, outputFolder);
		// Equal bounds are allowed and keep only records of exactly that length.
		if (minimum > maximum) {
			throw new IllegalArgumentException("The minimum length is over the maximum length.");
		}
		this.minimum = minimum;
		this.maximum = maximum;
	}

	@Override
	protected void processFile(File input) throws IOException {
		List<FastaSequence> kept = new ArrayList<FastaSequence>();
		for (FastaSequence record : readRecords(input)) {
			// With minimum 100 and maximum 200, a record of 200 residues is kept and one of 201 is
			// dropped; a file where nothing fits still gets an empty output.
			if (record.getSequence().length() >= minimum && record.getSequence().length() <= maximum) {
				kept.add(record);
			}
		}
		write(outputFile(input, "length"), kept);
	}
}
