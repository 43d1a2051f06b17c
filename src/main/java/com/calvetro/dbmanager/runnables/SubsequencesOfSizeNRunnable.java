/*
 * Reads each file and slices every sequence, from its start, into non-overlapping windows of size
 * residues, all written to one output.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts every record of FASTA files into consecutive pieces of exactly N residues, named
 * "name_1", "name_2" and so on, in "_size&lt;N&gt;". A shorter tail is left out.
 */
public class SubsequencesOfSizeNRunnable extends FastaFilesRunnable {

	private final int size;

	public SubsequencesOfSizeNRunnable(File[] inputFiles, File outputFolder, int size) {
		super("Cutting subsequences", inputFiles, outputFolder);
		if (size < 1) {
			throw new IllegalArgumentException("A subsequence must hold at least one residue.");
		}
		this.size = size;
	}

	@Override
	protected void processFile(File input) throws IOException {
		List<FastaSequence> pieces = new ArrayList<FastaSequence>();
		for (FastaSequence record : readRecords(input)) {
			String residues = record.getSequence();
			// Length 10 with size 4 gives windows 0-4 and 4-8; then 8 + 4 passes 10, so the last
			// two residues are dropped. A record shorter than size gives nothing.
			for (int from = 0; from + size <= residues.length(); from += size) {
				// The piece name builds on the full header, so ">seq1" gives ">seq1_1".
				pieces.add(new FastaSequence(record.getName() + "_" + (from / size + 1), residues.substring(from, from + size)));
			}
		}
		write(outputFile(input, "size" + size), pieces);
	}
}
