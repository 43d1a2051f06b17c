/*
 * Adds amino acid checks, a stored directionality and insertions to BioSequence, editing the
 * shared residue builder in place and returning this.
 */
package com.calvetro.javabiotoolkit;

/**
 * A protein sequence. Its editors clone it, edit the clone and keep the original for undo.
 */
public class ProteinSequence extends BioSequence {

	private static final long serialVersionUID = 1L;

	private PeptideSequenceDirectionality directionality;

	public ProteinSequence(String description, PeptideSequenceDirectionality directionality, String residues) {
		super(description, residues);
		this.directionality = directionality;
	}

	@Override
	protected boolean isResidue(char c) {
		return AminoAcid.valueOf(c) != null;
	}

	public PeptideSequenceDirectionality getDirectionality() {
		return directionality;
	}

	public ProteinSequence add(int index, AminoAcid aminoAcid) {
		// getSymbol writes the upper-case letter, or '*' for STOP.
		sequence.insert(index, aminoAcid.getSymbol());
		return this;
	}

	public ProteinSequence add(int index, ProteinSequence subsequence) {
		// The other sequence's residues are copied in at index; index equal to the length appends
		// them.
		sequence.insert(index, subsequence.sequence);
		return this;
	}
}
