/*
 * Static helpers that count the records of a FASTA file by scanning its lines and translate DNA
 * text through the standard GeneticCode.
 */
package com.calvetro.fileSequenceUtils;

import com.calvetro.javabiotoolkit.GeneticCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Helpers over FASTA files and sequence text.
 */
public class SequenceUtils {

	private SequenceUtils() {
	}

	/**
	 * The number of records, counted as header lines.
	 */
	public static int countSequences(File file) throws IOException {
		int count = 0;
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Any line starting with '>' counts, wherever it stands in the file.
				if (line.startsWith(">")) {
					count++;
				}
			}
		} finally {
			reader.close();
		}
		return count;
	}

	/**
	 * Translates the bases with the standard genetic code, whole codons from the first base on,
	 * stops as '*'.
	 */
	public static String translateDNASequenceToAminoacid(CharSequence dna) {
		// Lowercase and U are accepted, one or two trailing bases are dropped and a codon with an
		// ambiguous base gives 'X'; "ATGTAA" gives "M*".
		return GeneticCode.standardGeneticCode().translate(dna);
	}
}
