/*
 * DNASequence stores it and copies it into every subsequence.
 */
package com.calvetro.javabiotoolkit;

/**
 * Reading direction of a nucleotide sequence: 5' to 3' or 3' to 5'.
 */
public enum NucleotideSequenceDirectionality {
	C5_C3, C3_C5
}
