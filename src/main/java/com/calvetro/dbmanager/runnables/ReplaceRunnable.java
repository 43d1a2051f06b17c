/*
 * Rewrites each record's sequence by replacing every match of the given pattern, leaving headers
 * untouched, and writes the copy beside its input.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes a copy of FASTA files, "_replaced", in which every hit of a pattern in the residues is
 * replaced by a text.
 */
public class ReplaceRunnable extends FastaFilesRunnable {

	private final Pattern pattern;
	private final String replacement;

	public ReplaceRunnable(File[] inputFiles, Pattern pattern, String replacement) {
		// No output folder, so each copy lands in its input's folder.
		super("Replacing", inputFiles, null);
		this.pattern = pattern;
		// Quoted so that '$' and '\' in the text are written as they are instead of being read as
		// group references.
		this.replacement = Matcher.quoteReplacement(replacement);
	}

	@Override
	protected void processFile(File input) throws IOException {
		List<FastaSequence> records = new ArrayList<FastaSequence>();
		for (FastaSequence record : readRecords(input)) {
			records.add(new FastaSequence(record.getName(), pattern.matcher(record.getSequence()).replaceAll(replacement)));
		}
		write(outputFile(input, "replaced"), records);
	}
}
