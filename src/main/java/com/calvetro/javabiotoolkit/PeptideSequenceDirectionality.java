/*
 * ProteinSequence stores it; FASTAReader always creates proteins as N_C.
 */
package com.calvetro.javabiotoolkit;

/**
 * Reading direction of a peptide: N-terminus to C-terminus or the other way round.
 */
public enum PeptideSequenceDirectionality {
	N_C, C_N
}
