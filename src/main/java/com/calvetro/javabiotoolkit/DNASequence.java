/*
 * Adds DNA base checks, a stored directionality and base-level edits to BioSequence; every edit
 * works on the shared residue builder and returns this. getAnnotationSubsequence ties it to
 * Annotation, cutting each annotated range out through getSubsequence and reverse-complementing
 * the ranges that run from x down to y.
 */
package com.calvetro.javabiotoolkit;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A DNA sequence that is edited in place.
 */
public class DNASequence extends BioSequence {

	private static final long serialVersionUID = 1L;

	private NucleotideSequenceDirectionality directionality;

	/**
	 * A 5' to 3' sequence with an empty description.
	 */
	public DNASequence(String residues) {
		this("", NucleotideSequenceDirectionality.C5_C3, residues);
	}

	public DNASequence(String description, NucleotideSequenceDirectionality directionality, String residues) {
		super(description, residues);
		this.directionality = directionality;
	}

	@Override
	protected boolean isResidue(char c) {
		return DNABase.valueOf(c) != null;
	}

	public NucleotideSequenceDirectionality getDirectionality() {
		return directionality;
	}

	public DNABase get(int index) {
		return DNABase.valueOf(sequence.charAt(index));
	}

	/**
	 * Inserts the base before index; index equal to the length appends it.
	 */
	public DNASequence add(int index, DNABase base) {
		// name() of a DNABase constant is its one-letter symbol, always upper case.
		sequence.insert(index, base.name());
		return this;
	}

	public DNASequence add(int index, DNASequence subsequence) {
		sequence.insert(index, subsequence.sequence);
		return this;
	}

	/**
	 * A new sequence with the residues from fromIndex to toIndex, toIndex excluded.
	 */
	public DNASequence getSubsequence(int fromIndex, int toIndex) {
		// The new sequence keeps the description and directionality, and its constructor checks
		// the residues again.
		return new DNASequence(description, directionality, sequence.substring(fromIndex, toIndex));
	}

	/**
	 * Replaces every base by its complement, in place. Followed by reverse it gives the reverse
	 * complement, and the two done twice give the sequence back.
	 */
	public DNASequence complement(IProgressMonitor monitor) {
		for (int i = 0; i < sequence.length(); i++) {
			sequence.setCharAt(i, DNABase.complement(sequence.charAt(i)));
		}
		monitor.worked(sequence.length());
		return this;
	}

	/**
	 * The bases the annotations cover, one after the other. A range given from x down to y lies
	 * on the complement strand and is read there, as the reverse complement.
	 */
	public String getAnnotationSubsequence(List<Annotation> annotations) {
		StringBuilder bases = new StringBuilder();
		for (Annotation a : annotations) {
			DNASequence part = getSubsequence(a.normalizedStart(), a.normalizedEnd());
			// Direction comes from the range order, not from getComplement, so ORFs that findORFs
			// marked complement still run forward here. A reverse ORF x=8, y=2 takes bases 0 to 8
			// and reads them as their reverse complement.
			if (a.getRange().x > a.getRange().y) {
				part.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor());
			}
			bases.append(part.sequence);
		}
		return bases.toString();
	}
}
