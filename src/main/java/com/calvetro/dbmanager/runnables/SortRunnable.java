/*
 * Reads all records of a file, sorts them in memory with one comparator chosen by order, and
 * writes them to "_sorted".
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts the records of FASTA files by name (A to Z) or by length.
 */
public class SortRunnable extends FastaFilesRunnable {

	public static final int BY_NAME = 0;
	public static final int BY_LENGTH_ASCENDING = 1;
	public static final int BY_LENGTH_DESCENDING = 2;

	/** The orders as the tools offer them, in the order of their numbers. */
	public static final String[] CHOICES = { "By name (A to Z)", "By length, shortest first", "By length, longest first" };

	private final int order;

	public SortRunnable(File[] inputFiles, File outputFolder, int order) {
		super("Sorting sequences", inputFiles, outputFolder);
		this.order = order;
	}

	@Override
	protected void processFile(File input) throws IOException {
		List<FastaSequence> records = readRecords(input);
		// Collections.sort is stable, so records with equal names or lengths keep their file
		// order.
		Collections.sort(records, new Comparator<FastaSequence>() {
			@Override
			public int compare(FastaSequence a, FastaSequence b) {
				if (order == BY_NAME) {
					// String.compareTo orders by character code, so all upper-case names come
					// before lower-case ones.
					return nameOf(a).compareTo(nameOf(b));
				}
				int byLength = Integer.compare(a.getSequence().length(), b.getSequence().length());
				// Any order value other than by name and ascending sorts longest first.
				return order == BY_LENGTH_ASCENDING ? byLength : -byLength;
			}
		});
		write(outputFile(input, "sorted"), records);
	}
}
