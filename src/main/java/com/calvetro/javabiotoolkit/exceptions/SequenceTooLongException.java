/*
 * Unchecked; FASTAFileRecord.retrieveResidues throws it when the residue count exceeds
 * Integer.MAX_VALUE.
 */
package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a record holds more residues than a sequence can keep.
 */
public class SequenceTooLongException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SequenceTooLongException(String message) {
		super(message);
	}
}
