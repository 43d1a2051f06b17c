/*
 * Reads all records of a file and writes consecutive slices of blockSize records, each to its own
 * numbered output.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Splits FASTA files into blocks of N records: "_block1", "_block2" and so on, the last one
 * holding what is left.
 */
public class SplitByBlocksRunnable extends FastaFilesRunnable {

	private final int blockSize;

	public SplitByBlocksRunnable(File[] inputFiles, File outputFolder, int blockSize) {
		super("Splitting into blocks", inputFiles, outputFolder);
		if (blockSize < 1) {
			throw new IllegalArgumentException("A block must hold at least one sequence.");
		}
		this.blockSize = blockSize;
	}

	@Override
	protected void processFile(File input) throws IOException {
		List<FastaSequence> records = readRecords(input);
		// With 25 records and blocks of 10, from takes 0, 10 and 20, giving block1 with 10
		// records, block2 with 10 and block3 with 5.
		for (int from = 0; from < records.size(); from += blockSize) {
			write(outputFile(input, "block" + (from / blockSize + 1)),
					records.subList(from, Math.min(records.size(), from + blockSize)));
		}
	}
}
