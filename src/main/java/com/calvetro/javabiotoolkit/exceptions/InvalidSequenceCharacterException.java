/*
 * Unchecked; the BioSequence constructor throws it with the character, its 1-based position and
 * the description.
 */
package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a character is not a residue of the sequence type.
 */
public class InvalidSequenceCharacterException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidSequenceCharacterException(String message) {
		super(message);
	}
}
