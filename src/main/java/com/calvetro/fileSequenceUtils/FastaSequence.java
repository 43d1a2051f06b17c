/*
 * Immutable pair of a header line and its residues, as FastaFileSequenceReader builds them;
 * neither value is checked.
 */
package com.calvetro.fileSequenceUtils;

/**
 * One FASTA record as read from a file: its header line, '>' included, and its residues.
 */
public class FastaSequence {

	private final String name;
	private final String sequence;

	public FastaSequence(String name, String sequence) {
		this.name = name;
		this.sequence = sequence;
	}

	public String getName() {
		return name;
	}

	public String getSequence() {
		return sequence;
	}
}
