/*
 * Unchecked; FASTAReader.getFastaRecords throws it, and so does every record or type query, while
 * no parse has run.
 */
package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a reader was queried before parse() read its file.
 */
public class FastaReaderNotParsedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FastaReaderNotParsedException(String message) {
		super(message);
	}
}
