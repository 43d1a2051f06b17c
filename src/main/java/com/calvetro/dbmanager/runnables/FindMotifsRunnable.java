/*
 * Compiles every motif once in the constructor, then for each file scans every record with every
 * pattern through findHits and turns each hit into a MotifRange. The ranges of one file are
 * grouped by sequence name, with records that have no hit left out. They are then added to the map
 * that getFileMotifRanges returns across all files. When exporting, only that one file's map is
 * handed to ExportSequencesRunnable, and its output is then listed among the outputs.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.utils.SequenceFileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Finds motifs in every record of FASTA or FASTQ files, ignoring case: each motif is a literal
 * text or, with regexp, a regular expression, and overlapping hits count. The hits are kept by
 * sequence name. With an export mode other than none and an output folder, the hits of each file
 * are also exported there by ExportSequencesRunnable.
 */
public class FindMotifsRunnable extends FastaFilesRunnable {

	/** The exports as the tools offer them; export mode i + 1 is the i-th. */
	public static final String[] EXPORT_CHOICES = { "Export full sequences", "Export trimmed regions", "Export report" };
	/**
	 * Indexed by export mode, so entry 0 stands for no export and has no suffix.
	 */
	private static final String[] EXPORT_SUFFIXES = { null, "motifs", "motifs_trimmed", "motifs_report" };

	/**
	 * Keyed by the trimmed motif text in the order given; motifs that are equal after trimming
	 * keep a single entry.
	 */
	private final Map<String, Pattern> patterns = new LinkedHashMap<String, Pattern>();
	private final int exportMode;
	/**
	 * Merged with putAll after each file, so a name seen again in a later file replaces the
	 * earlier ranges.
	 */
	private final Map<String, List<MotifRange>> fileMotifRanges = new LinkedHashMap<String, List<MotifRange>>();

	/**
	 * @param isFastq whether the inputs are FASTQ; the records are read either way, by
	 *            SequenceFileInfo, which tells the two formats apart itself
	 * @throws IllegalArgumentException when no motif is given or a regular expression is invalid
	 */
	public FindMotifsRunnable(File[] inputFiles, File outputFolder, List<String> motifs, boolean regexp,
			boolean isFastq, int exportMode) {
		super("Finding motifs", inputFiles, outputFolder);
		for (String motif : motifs) {
			// Blank lines are skipped, so a list holding only blanks ends in the no-motif error
			// below.
			if (!motif.trim().isEmpty()) {
				patterns.put(motif.trim(), motifPattern(motif.trim(), regexp));
			}
		}
		if (patterns.isEmpty()) {
			throw new IllegalArgumentException("No motif was given.");
		}
		this.exportMode = exportMode;
	}

	/**
	 * The pattern of a motif: the text itself or, with regexp, a regular expression, case ignored.
	 */
	public static Pattern motifPattern(String motif, boolean regexp) {
		// Quoting turns the literal text into a pattern whose special characters, such as '.' or
		// '*', match themselves.
		return Pattern.compile(regexp ? motif : Pattern.quote(motif), Pattern.CASE_INSENSITIVE);
	}

	/**
	 * Every non-empty hit of the pattern, overlapping ones included, as {start, end} with the end
	 * excluded.
	 */
	public static List<int[]> findHits(Pattern pattern, CharSequence residues) {
		List<int[]> hits = new ArrayList<int[]>();
		Matcher matcher = pattern.matcher(residues);
		// find(from) starts a fresh search at from, and restarting one past the last start is what
		// lets hits overlap: "AA" in "AAA" gives {0,2} then {1,3}, and the search from 2 finds
		// nothing.
		for (int from = 0; from < residues.length() && matcher.find(from); from = matcher.start() + 1) {
			// A pattern that can match nothing gives empty hits; they are dropped, and the loop
			// still moves on by one.
			if (matcher.end() > matcher.start()) {
				hits.add(new int[] { matcher.start(), matcher.end() });
			}
		}
		return hits;
	}

	@Override
	protected void processFile(File input) throws IOException {
		SequenceFileInfo info = new SequenceFileInfo(input);
		Map<String, List<MotifRange>> hits = new LinkedHashMap<String, List<MotifRange>>();
		for (int i = 0; i < info.getSequenceCount(); i++) {
			String residues = info.getSequence(i);
			List<MotifRange> ranges = new ArrayList<MotifRange>();
			for (Map.Entry<String, Pattern> motif : patterns.entrySet()) {
				for (int[] hit : findHits(motif.getValue(), residues)) {
					// The ranges of one record come grouped by motif, then by position.
					ranges.add(new MotifRange(info.getName(i), motif.getKey(), hit[0], hit[1]));
				}
			}
			if (!ranges.isEmpty()) {
				hits.put(info.getName(i), ranges);
			}
		}
		fileMotifRanges.putAll(hits);
		if (exportMode != DBManagerEditor.MOTIF_EXPORT_NOEXPORT && outputFolder != null) {
			// The report is written as text under "_motifs_report.txt"; the sequence exports keep
			// the input's extension.
			File output = exportMode == DBManagerEditor.MOTIF_EXPORT_REPORT ? outputFile(input, EXPORT_SUFFIXES[exportMode], "txt")
					: outputFile(input, EXPORT_SUFFIXES[exportMode]);
			new ExportSequencesRunnable(input, hits, output, exportMode).export(new NullProgressMonitor());
			// Added through getOutputFiles because the export is written outside write.
			getOutputFiles().add(output);
		}
	}

	/**
	 * The hits by sequence name, in file order.
	 */
	public Map<String, List<MotifRange>> getFileMotifRanges() {
		return fileMotifRanges;
	}
}
