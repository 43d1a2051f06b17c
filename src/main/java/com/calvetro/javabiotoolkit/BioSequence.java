/*
 * Stores residues in a StringBuilder that subclasses and callers edit directly. Only the
 * constructor checks characters, through the subclass's isResidue; remove, removeRange, reverse
 * and edits through the exposed builder do not. clone, equals and hashCode all work on the
 * description and the text of the residues.
 */
package com.calvetro.javabiotoolkit;

import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;

import java.io.Serializable;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Common base of DNA, RNA and protein sequences: a description and the residues, kept as their
 * one-letter symbols in the case they were given. Every edit works in place and returns this
 * sequence, so edits can be chained and a clone can be edited without touching the original.
 */
public abstract class BioSequence implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	protected String description;
	protected StringBuilder sequence;

	protected BioSequence(String description, CharSequence residues) {
		// A null description becomes empty so equals, hashCode and the error message never see
		// null.
		this.description = description == null ? "" : description;
		this.sequence = new StringBuilder(residues.length());
		for (int i = 0; i < residues.length(); i++) {
			char c = residues.charAt(i);
			// isResidue runs inside the superclass constructor, before subclass fields are set, so
			// implementations must rely on the character alone.
			if (!isResidue(c)) {
				throw new InvalidSequenceCharacterException("Invalid character '" + c + "' at position " + (i + 1)
						+ " of sequence " + this.description);
			}
			sequence.append(c);
		}
	}

	/**
	 * Whether the character is a residue of this kind of sequence, in either case.
	 */
	protected abstract boolean isResidue(char c);

	public String getDescription() {
		return description;
	}

	public int getLength() {
		return sequence.length();
	}

	/**
	 * The residues themselves, not a copy.
	 */
	public StringBuilder getSequenceStringBuilder() {
		return sequence;
	}

	public BioSequence remove(int index) {
		sequence.deleteCharAt(index);
		return this;
	}

	/**
	 * Removes the residues from fromIndex to toIndex, toIndex excluded.
	 */
	public BioSequence removeRange(int fromIndex, int toIndex) {
		sequence.delete(fromIndex, toIndex);
		return this;
	}

	/**
	 * Reverses the residue order in place, one unit of work per residue.
	 */
	public BioSequence reverse(IProgressMonitor monitor) {
		sequence.reverse();
		monitor.worked(sequence.length());
		return this;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly; without the new builder the copy and the original
		// would share and edit the same residues.
		BioSequence copy = (BioSequence) super.clone();
		copy.sequence = new StringBuilder(sequence);
		return copy;
	}

	/**
	 * Equal when of the same kind, with the same description and the same residues.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		BioSequence other = (BioSequence) o;
		// StringBuilder has no content equality, so the residues are compared as strings; subclass
		// fields such as directionality are not compared.
		return description.equals(other.description) && sequence.toString().equals(other.sequence.toString());
	}

	@Override
	public int hashCode() {
		return description.hashCode() * 31 + sequence.toString().hashCode();
	}

	@Override
	public String toString() {
		return sequence.toString();
	}
}
