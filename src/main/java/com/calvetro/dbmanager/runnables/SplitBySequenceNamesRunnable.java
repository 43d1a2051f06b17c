/*
 * Trims and stores the wanted names once, then for each file sends every record to one of two
 * lists by exact name match and writes both lists.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Splits FASTA files by record name: the named records go to "_selected", the others to "_rest".
 * A name is a header without its '>'.
 */
public class SplitBySequenceNamesRunnable extends FastaFilesRunnable {

	/**
	 * A set, so repeated names collapse and each lookup is an exact, case-sensitive match.
	 */
	private final Set<String> names = new HashSet<String>();

	public SplitBySequenceNamesRunnable(File[] inputFiles, File outputFolder, Collection<String> names) {
		super("Splitting by sequence names", inputFiles, outputFolder);
		for (String name : names) {
			if (!name.trim().isEmpty()) {
				this.names.add(name.trim());
			}
		}
		if (this.names.isEmpty()) {
			throw new IllegalArgumentException("No sequence name was given.");
		}
	}

	@Override
	protected void processFile(File input) throws IOException {
		List<FastaSequence> selected = new ArrayList<FastaSequence>();
		List<FastaSequence> rest = new ArrayList<FastaSequence>();
		for (FastaSequence record : readRecords(input)) {
			// The record name is trimmed too, so spaces on either side do not stop a match.
			if (names.contains(nameOf(record))) {
				selected.add(record);
			} else {
				rest.add(record);
			}
		}
		write(outputFile(input, "selected"), selected);
		// Both outputs are always written, one of them empty when every record or no record
		// matched.
		write(outputFile(input, "rest"), rest);
	}
}
