/*
 * Reads all records of a file and decides once, for the whole file, whether it is RNA. It then
 * either reverses each record directly or complements it through DNASequence, reversing it too
 * when asked. The results go to an output named after the chosen orientation.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.javabiotoolkit.DNASequence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Reverses, complements or reverse-complements every record of DNA or RNA FASTA files.
 */
public class OrientationRunnable extends FastaFilesRunnable {

	public static final int REVERSE = 0;
	public static final int COMPLEMENT = 1;
	public static final int REVERSE_COMPLEMENT = 2;
	/** The orientations as the tools offer them, in the order of their numbers. */
	public static final String[] CHOICES = { "Reverse", "Complement", "Reverse complement" };
	/**
	 * Indexed by the orientation number, like CHOICES.
	 */
	private static final String[] SUFFIXES = { "reverse", "complement", "revcomp" };

	private final int orientation;

	public OrientationRunnable(File[] inputFiles, File outputFolder, int orientation) {
		super("Changing orientation", inputFiles, outputFolder);
		this.orientation = orientation;
	}

	@Override
	protected void processFile(File input) throws IOException {
		List<FastaSequence> records = new ArrayList<FastaSequence>();
		List<FastaSequence> inputs = readRecords(input);
		// A file with a U anywhere is RNA: it is complemented as the DNA it stands for, then
		// written as RNA again.
		boolean rna = false;
		for (FastaSequence record : inputs) {
			// (?s) lets '.' cross line breaks, so a U after a newline inside a sequence still
			// counts.
			rna |= record.getSequence().matches("(?s).*[Uu].*");
		}
		for (FastaSequence record : inputs) {
			String residues = record.getSequence();
			if (orientation == REVERSE) {
				// Plain reversal keeps every letter, so RNA needs no conversion here.
				residues = new StringBuilder(residues).reverse().toString();
			} else {
				DNASequence dna = new DNASequence(rna ? residues.replace('U', 'T').replace('u', 't') : residues);
				dna.complement(new NullProgressMonitor());
				if (orientation == REVERSE_COMPLEMENT) {
					dna.reverse(new NullProgressMonitor());
				}
				// Because the flag covers the whole file, a DNA record in a file that has any U
				// also comes out with U in place of T.
				residues = rna ? dna.toString().replace('T', 'U').replace('t', 'u') : dna.toString();
			}
			records.add(new FastaSequence(record.getName(), residues));
		}
		write(outputFile(input, SUFFIXES[orientation]), records);
	}
}
