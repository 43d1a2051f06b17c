/*
 * Maps DNA symbols to constants by position in SYMBOLS, which follows declaration order, and
 * complements them through COMPLEMENTS, whose character at each index is the complement of the
 * symbol at that index.
 */
package com.calvetro.javabiotoolkit;

/**
 * A DNA residue: the four bases and the IUPAC ambiguity codes.
 */
public enum DNABase {
	A, C, G, T, R, Y, S, W, K, M, B, D, H, V, N;

	private static final String SYMBOLS = "ACGTRYSWKMBDHVN";
	private static final String COMPLEMENTS = "TGCAYRSWMKVHDBN";

	/**
	 * The base for an upper or lower case symbol, or null when the character is no DNA base.
	 */
	public static DNABase valueOf(char c) {
		int i = SYMBOLS.indexOf(Character.toUpperCase(c));
		return i < 0 ? null : values()[i];
	}

	/**
	 * The Watson-Crick complement; an ambiguity code gives the code of the complementary bases.
	 */
	public DNABase getComplementary() {
		return valueOf(COMPLEMENTS.charAt(ordinal()));
	}

	/**
	 * Complements one symbol, keeping its case.
	 */
	public static char complement(char c) {
		// The symbol must be a DNA base, else indexOf gives -1 and charAt throws; 'a' gives 't',
		// and the ambiguity code R gives Y.
		char u = COMPLEMENTS.charAt(SYMBOLS.indexOf(Character.toUpperCase(c)));
		return Character.isLowerCase(c) ? Character.toLowerCase(u) : u;
	}

	/**
	 * The DNA symbols in both cases, to be put inside a regular expression character class.
	 */
	public static String getRegexes() {
		return SYMBOLS + SYMBOLS.toLowerCase();
	}
}
