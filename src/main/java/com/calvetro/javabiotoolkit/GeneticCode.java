/*
 * Translates codons through a 64-character table indexed by the codon read as a base-4 number,
 * with T, C, A and G as 0 to 3, and finds open reading frames on top of that lookup. Every higher
 * method goes through translate(bases, index): translate(bases) steps over whole codons, isStart
 * and isStop compare its result, findORFs scans one frame with them, and findORFs2 merges frames
 * and sorts them by start. STANDARD and the preset list are static instances shared by all
 * callers.
 */
package com.calvetro.javabiotoolkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * A codon table, written as the 64 amino acids of the codons in TCAG order (TTT, TTC, TTA, TTG,
 * TCT, ...), as NCBI lists its translation tables. Codons for methionine are start codons.
 */
public class GeneticCode {

	private static final String BASES = "TCAG";

	/**
	 * Kept as one instance so the preset list starts with it and standardGeneticCode returns that
	 * same object.
	 */
	private static final GeneticCode STANDARD = new GeneticCode("Standard",
			"FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG");

	/**
	 * NCBI translation tables 1 to 6, 9 and 10.
	 */
	private static final List<GeneticCode> CODES = Arrays.asList(STANDARD,
			new GeneticCode("Vertebrate mitochondrial", "FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIMMTTTTNNKKSS**VVVVAAAADDEEGGGG"),
			new GeneticCode("Yeast mitochondrial", "FFLLSSSSYY**CCWWTTTTPPPPHHQQRRRRIIMMTTTTNNKKSSRRVVVVAAAADDEEGGGG"),
			new GeneticCode("Mold, protozoan and coelenterate mitochondrial, mycoplasma",
					"FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG"),
			new GeneticCode("Invertebrate mitochondrial", "FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIMMTTTTNNKKSSSSVVVVAAAADDEEGGGG"),
			new GeneticCode("Ciliate, dasycladacean and hexamita nuclear",
					"FFLLSSSSYYQQCC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG"),
			new GeneticCode("Echinoderm and flatworm mitochondrial",
					"FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIIMTTTTNNNKSSSSVVVVAAAADDEEGGGG"),
			new GeneticCode("Euplotid nuclear", "FFLLSSSSYY**CCCWLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG"));

	private final String name;
	private final String aminoAcids;

	public GeneticCode(String name, String aminoAcids) {
		this.name = name;
		this.aminoAcids = aminoAcids;
	}

	public static GeneticCode standardGeneticCode() {
		return STANDARD;
	}

	/**
	 * The codes a user can choose from, the standard one first.
	 */
	public static List<GeneticCode> getGeneticCodes() {
		return CODES;
	}

	public int getCodonLength() {
		return 3;
	}

	/**
	 * The amino acid of the codon that starts at index, in either case; X when a base is
	 * ambiguous or the codon runs past the end.
	 */
	public AminoAcid translate(CharSequence bases, int index) {
		// Checked first so a codon cut off at either end gives X instead of an index error.
		if (index < 0 || index + 3 > bases.length()) {
			return AminoAcid.X;
		}
		int code = 0;
		for (int i = index; i < index + 3; i++) {
			char c = Character.toUpperCase(bases.charAt(i));
			// U counts as T, so RNA text translates the same way; any other letter, ambiguity
			// codes included, is not in BASES.
			int b = BASES.indexOf(c == 'U' ? 'T' : c);
			if (b < 0) {
				return AminoAcid.X;
			}
			// ATG gives 2*16 + 0*4 + 3 = 35, the M of the standard table; TAA gives 10, a '*' that
			// AminoAcid.valueOf turns into STOP.
			code = code * 4 + b;
		}
		return AminoAcid.valueOf(aminoAcids.charAt(code));
	}

	/**
	 * Translates every whole codon from the first base on, stops included as '*'.
	 */
	public String translate(CharSequence bases) {
		StringBuilder protein = new StringBuilder(bases.length() / 3);
		// One or two trailing bases are dropped: 8 bases give 2 amino acids.
		for (int i = 0; i + 3 <= bases.length(); i += 3) {
			protein.append(translate(bases, i).getSymbol());
		}
		return protein.toString();
	}

	public boolean isStart(CharSequence bases, int index) {
		return translate(bases, index) == AminoAcid.M;
	}

	public boolean isStop(CharSequence bases, int index) {
		return translate(bases, index) == AminoAcid.STOP;
	}

	/**
	 * ORFs of one frame (1 to 3) of the sequence passed: from a start codon to the next stop codon
	 * in frame, stop included, at least minLength bases long. Each ORF is a list of its own; its
	 * range is relative to the sequence passed. complement marks the ORFs as found on the
	 * complement strand, for a sequence that the caller has reverse-complemented.
	 */
	public List<List<Annotation>> findORFs(boolean complement, DNASequence dna, int frame, int minLength,
			IProgressMonitor monitor) {
		List<List<Annotation>> orfs = new ArrayList<List<Annotation>>();
		StringBuilder bases = dna.getSequenceStringBuilder();
		int start = -1;
		// Frame 1 starts at index 0 and frame 3 at index 2; a start codon is taken only while no
		// ORF is open, so a methionine inside an ORF does not restart it.
		for (int i = frame - 1; i + 3 <= bases.length(); i += 3) {
			if (start < 0 && isStart(bases, i)) {
				start = i;
			} else if (start >= 0 && isStop(bases, i)) {
				// The length runs from the start codon to the end of the stop codon: ATGAAATAA
				// gives start 0, stop at 6 and 6 + 3 - 0 = 9 bases, and the Annotation keeps y =
				// 6, the first base of the stop codon. An ORF still open at the end of the
				// sequence is dropped.
				if (i + 3 - start >= minLength) {
					orfs.add(new ArrayList<Annotation>(
							Collections.singletonList(new Annotation("ORF", start, i, complement, true))));
				}
				start = -1;
			}
			// One unit of work per codon; cancelling ends the scan with OperationCanceledException
			// and no partial result.
			monitor.worked(1);
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
		return orfs;
	}

	/**
	 * ORFs of the given frame, or of all three frames when frame is 0, in the order of their
	 * start positions.
	 */
	public List<List<Annotation>> findORFs2(DNASequence dna, int frame, int minLength, IProgressMonitor monitor) {
		List<List<Annotation>> orfs = new ArrayList<List<Annotation>>();
		for (int f = 1; f <= 3; f++) {
			// Only the strand passed in is scanned, and every ORF is marked not complement.
			if (frame == 0 || frame == f) {
				orfs.addAll(findORFs(false, dna, f, minLength, monitor));
			}
		}
		Collections.sort(orfs, new Comparator<List<Annotation>>() {
			@Override
			public int compare(List<Annotation> a, List<Annotation> b) {
				return Integer.compare(a.get(0).getRange().x, b.get(0).getRange().x);
			}
		});
		return orfs;
	}

	@Override
	public boolean equals(Object o) {
		// Two codes with the same table are equal whatever their names.
		return o instanceof GeneticCode && aminoAcids.equals(((GeneticCode) o).aminoAcids);
	}

	@Override
	public int hashCode() {
		return aminoAcids.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
