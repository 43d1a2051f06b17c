/*
 * Unchecked exception that carries only a message, so methods throwing it need not declare it.
 */
package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a line wrap width is not a positive number of residues.
 */
public class FastaWriterIllegalWrapException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FastaWriterIllegalWrapException(String message) {
		super(message);
	}
}
