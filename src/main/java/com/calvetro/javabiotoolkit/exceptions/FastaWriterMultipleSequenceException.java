/*
 * Unchecked exception holding only a message; it adds no fields or behaviour to RuntimeException.
 */
package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when the file holds several records matching the sequence to replace.
 */
public class FastaWriterMultipleSequenceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FastaWriterMultipleSequenceException(String message) {
		super(message);
	}
}
