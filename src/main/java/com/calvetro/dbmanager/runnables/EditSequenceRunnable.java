/*
 * Reads the one input file and replaces each record whose name equals the given name. It then
 * writes all records, in their original order, to the output the base class names.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of a FASTA file, "_edited", in which the record of a name has a new header and
 * new residues.
 */
public class EditSequenceRunnable extends FastaFilesRunnable {

	private final String name;
	private final String header;
	private final String residues;

	public EditSequenceRunnable(File inputFile, String name, String header, String residues) {
		super("Editing a sequence", new File[] { inputFile }, null);
		if (header.trim().isEmpty()) {
			throw new IllegalArgumentException("The header is empty.");
		}
		this.name = name;
		// The header is trimmed and prefixed here, so " seq1 new " becomes ">seq1 new". The
		// residues lose all whitespace, line breaks included.
		this.header = ">" + header.trim();
		this.residues = residues.replaceAll("\\s", "");
	}

	@Override
	protected void processFile(File input) throws IOException {
		List<FastaSequence> records = new ArrayList<FastaSequence>();
		for (FastaSequence record : readRecords(input)) {
			// Every record with a matching name is replaced, so duplicate names all get the new
			// text. With no match, the copy is unchanged.
			records.add(nameOf(record).equals(name) ? new FastaSequence(header, residues) : record);
		}
		write(outputFile(input, "edited"), records);
	}
}
