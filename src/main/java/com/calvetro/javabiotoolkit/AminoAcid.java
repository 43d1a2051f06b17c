/*
 * Maps one-letter amino acid symbols to constants by position: SYMBOLS lists them in the order the
 * constants are declared, so ordinal and index are interchangeable and the two must be kept in
 * step.
 */
package com.calvetro.javabiotoolkit;

/**
 * An amino acid by its one-letter code, with the ambiguity codes B, Z, J and X, selenocysteine
 * (U), pyrrolysine (O) and the translation stop, written '*'.
 */
public enum AminoAcid {
	A, R, N, D, C, Q, E, G, H, I, L, K, M, F, P, S, T, W, Y, V, B, Z, J, X, U, O, STOP;

	private static final String SYMBOLS = "ARNDCQEGHILKMFPSTWYVBZJXUO*";

	/**
	 * The amino acid for an upper or lower case symbol, or null when the character is none.
	 */
	public static AminoAcid valueOf(char c) {
		int i = SYMBOLS.indexOf(Character.toUpperCase(c));
		return i < 0 ? null : values()[i];
	}

	public char getSymbol() {
		return SYMBOLS.charAt(ordinal());
	}

	/**
	 * The amino acid symbols in both cases, escaped to be put inside a regular expression
	 * character class.
	 */
	public static String getRegexes() {
		// '*' is escaped in the upper-case half and dropped from the lower-case half, so it
		// appears only once.
		return SYMBOLS.replace("*", "\\*") + SYMBOLS.toLowerCase().replace("*", "");
	}
}
