/*
 * Reads each file and rewrites every record with T turned into U, or the reverse, keeping case,
 * then writes the result to "_rna" or "_dna".
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the records of FASTA files from DNA into RNA (T to U) or from RNA into DNA (U to T).
 */
public class GeometryRunnable extends FastaFilesRunnable {

	/** The changes as the tools offer them: the first one is to RNA. */
	public static final String[] CHOICES = { "DNA to RNA", "RNA to DNA" };

	/**
	 * True matches the first entry of CHOICES.
	 */
	private final boolean toRna;

	public GeometryRunnable(File[] inputFiles, File outputFolder, boolean toRna) {
		super("Changing geometry", inputFiles, outputFolder);
		this.toRna = toRna;
	}

	@Override
	protected void processFile(File input) throws IOException {
		List<FastaSequence> records = new ArrayList<FastaSequence>();
		for (FastaSequence record : readRecords(input)) {
			String residues = record.getSequence();
			// Both cases are swapped and every other letter is left as it is: "ATtG" becomes
			// "AUuG" when going to RNA.
			residues = toRna ? residues.replace('T', 'U').replace('t', 'u') : residues.replace('U', 'T').replace('u', 't');
			records.add(new FastaSequence(record.getName(), residues));
		}
		write(outputFile(input, toRna ? "rna" : "dna"), records);
	}
}
