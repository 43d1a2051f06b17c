/*
 * Builds on OverallMetricsRunnable, so the figures of each file are still gathered, and adds one
 * text file per input through the writeRecordFigures hook.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the size of every record of FASTA files to "_sizes.txt", name TAB length a line, and
 * keeps the figures of each file.
 */
public class InferSequenceSizesRunnable extends OverallMetricsRunnable {

	public InferSequenceSizesRunnable(File[] inputFiles, File outputFolder) {
		super("Inferring sequence sizes", inputFiles, outputFolder);
	}

	@Override
	protected void writeRecordFigures(File input, List<FastaSequence> records) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (FastaSequence record : records) {
			// Length counts every character of the sequence string; the name has its '>' dropped
			// and is trimmed.
			lines.add(nameOf(record) + "\t" + record.getSequence().length());
		}
		writeText(outputFile(input, "sizes", "txt"), lines);
	}
}
