/*
 * For each file it reads all records, feeds every sequence into a fresh SequenceMetrics and stores
 * it under the input file. It then calls writeRecordFigures, the hook where subclasses write their
 * per-record output.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Works out the figures of each of the FASTA files; it writes nothing.
 */
public class OverallMetricsRunnable extends FastaFilesRunnable {

	private final Map<File, SequenceMetrics> metrics = new LinkedHashMap<File, SequenceMetrics>();

	public OverallMetricsRunnable(File[] inputFiles) {
		// No output folder, as this class writes nothing itself.
		this("Computing overall metrics", inputFiles, null);
	}

	protected OverallMetricsRunnable(String taskName, File[] inputFiles, File outputFolder) {
		super(taskName, inputFiles, outputFolder);
	}

	@Override
	protected void processFile(File input) throws IOException {
		List<FastaSequence> records = readRecords(input);
		SequenceMetrics fileMetrics = new SequenceMetrics();
		for (FastaSequence record : records) {
			fileMetrics.add(record.getSequence());
		}
		// Stored before the hook runs, so a failed write still leaves this file's figures in the
		// map.
		metrics.put(input, fileMetrics);
		writeRecordFigures(input, records);
	}

	/**
	 * Writes what a subclass reports on each record; nothing here.
	 */
	protected void writeRecordFigures(File input, List<FastaSequence> records) throws IOException {
	}

	/**
	 * The figures of each file, in input order.
	 */
	public Map<File, SequenceMetrics> getMetrics() {
		return metrics;
	}
}
