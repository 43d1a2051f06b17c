/*
 * Checks RNA symbols and converts the residues into a new DNASequence by swapping U for T.
 */
package com.calvetro.javabiotoolkit;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An RNA sequence. It is shown and edited as the DNA it is reverse-transcribed to.
 */
public class RNASequence extends BioSequence {

	private static final long serialVersionUID = 1L;

	public RNASequence(String description, String residues) {
		super(description, residues);
	}

	@Override
	protected boolean isResidue(char c) {
		return RNABase.valueOf(c) != null;
	}

	/**
	 * A new 5' to 3' DNA sequence with the same description, U replaced by T in either case.
	 */
	public DNASequence reverseTranscribe(IProgressMonitor monitor) {
		// Every other RNA symbol is also a DNA symbol, so the DNASequence constructor accepts the
		// result; monitor must not be null.
		String dna = sequence.toString().replace('U', 'T').replace('u', 't');
		monitor.worked(dna.length());
		return new DNASequence(description, NucleotideSequenceDirectionality.C5_C3, dna);
	}
}
