/*
 * Maps RNA symbols to constants by their position in SYMBOLS, which follows declaration order.
 */
package com.calvetro.javabiotoolkit;

/**
 * An RNA residue: the four bases and the IUPAC ambiguity codes.
 */
public enum RNABase {
	A, C, G, U, R, Y, S, W, K, M, B, D, H, V, N;

	private static final String SYMBOLS = "ACGURYSWKMBDHVN";

	/**
	 * The base for an upper or lower case symbol, or null when the character is no RNA base.
	 */
	public static RNABase valueOf(char c) {
		int i = SYMBOLS.indexOf(Character.toUpperCase(c));
		return i < 0 ? null : values()[i];
	}

	/**
	 * The DNA base this one is reverse-transcribed to: U gives T, every other base itself.
	 */
	public DNABase getReverseTranscript() {
		// Relies on RNABase and DNABase declaring their constants in the same order, with U where
		// DNABase has T; reordering either enum breaks the mapping.
		return DNABase.values()[ordinal()];
	}

	/**
	 * The RNA symbols in both cases, to be put inside a regular expression character class.
	 */
	public static String getRegexes() {
		return SYMBOLS + SYMBOLS.toLowerCase();
	}
}
