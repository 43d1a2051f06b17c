/*
 * Collects matching records from all files into one list while run walks the inputs, then writes
 * that list once to the chosen file after the last input is done.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Joins into one output file the records of FASTA files whose header holds a text (or matches a
 * regular expression) and whose length lies within both bounds.
 */
public class JoinSequencesRunnable extends FastaFilesRunnable {

	private final File outputFile;
	private final Pattern header;
	private final int minimum;
	private final int maximum;
	private final List<FastaSequence> joined = new ArrayList<FastaSequence>();

	public JoinSequencesRunnable(File[] inputFiles, File outputFile, String text, boolean regularExpression, int minimum,
			int maximum) {
		// No output folder: the joined file is the only output, so outputFile is never used here.
		super("Filtering sequences", inputFiles, null);
		if (outputFile == null) {
			throw new IllegalArgumentException("No output file was chosen.");
		}
		if (minimum > maximum) {
			throw new IllegalArgumentException("The minimum length is over the maximum length.");
		}
		this.outputFile = outputFile;
		// No case flag is set, so case matters; the text is quoted unless a regular expression was
		// asked for.
		this.header = Pattern.compile(regularExpression ? text : Pattern.quote(text));
		this.minimum = minimum;
		this.maximum = maximum;
	}

	@Override
	protected void processFile(File input) throws IOException {
		for (FastaSequence record : readRecords(input)) {
			int length = record.getSequence().length();
			// find accepts a hit anywhere in the name without its '>', and both length bounds are
			// inclusive.
			if (header.matcher(nameOf(record)).find() && length >= minimum && length <= maximum) {
				joined.add(record);
			}
		}
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// If a file fails or the run is cancelled, super.run throws and nothing is written; an
		// empty result still writes an empty file.
		super.run(monitor);
		try {
			write(outputFile, joined);
		} catch (IOException e) {
			throw new InvocationTargetException(e, e.getMessage());
		}
	}
}
