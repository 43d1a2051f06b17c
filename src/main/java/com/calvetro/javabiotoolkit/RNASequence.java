package com.calvetro.javabiotoolkit;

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
}
