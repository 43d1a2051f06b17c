/*
 * Streams FASTA records from a file with one line of lookahead: the constructor reads up to the
 * first header, and each readSequence call consumes residue lines until the next header, which it
 * keeps in nextHeader for the following call. An empty file or one without a header gives null at
 * once.
 */
package com.calvetro.fileSequenceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the records of a FASTA file one after the other. Residues keep their case; line breaks
 * and blanks inside the sequence are dropped, and text before the first header is skipped.
 */
public class FastaFileSequenceReader {

	private final BufferedReader reader;
	/**
	 * The header line of the next record, or null at the end of the file.
	 */
	private String nextHeader;

	public FastaFileSequenceReader(File file) throws IOException {
		reader = new BufferedReader(new FileReader(file));
		do {
			nextHeader = reader.readLine();
		} while (nextHeader != null && !nextHeader.startsWith(">"));
	}

	/**
	 * The next record, or null after the last one.
	 */
	public FastaSequence readSequence() throws IOException {
		if (nextHeader == null) {
			return null;
		}
		String header = nextHeader.trim();
		StringBuilder residues = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null && !line.startsWith(">")) {
			residues.append(line.replaceAll("\\s", ""));
		}
		// At end of file line is null, so the next call returns null; otherwise the header that
		// ended this record is kept for the next call.
		nextHeader = line;
		return new FastaSequence(header, residues.toString());
	}

	public void close() throws IOException {
		reader.close();
	}
}
