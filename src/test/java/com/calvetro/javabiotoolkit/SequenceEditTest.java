/*
 * Checks that DNA edits change the sequence in place and return it for chaining. Subsequences and
 * complement, reverse and base pairing are checked too. The last test shows each alphabet
 * rejecting or converting residues.
 */
package com.calvetro.javabiotoolkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class SequenceEditTest {

	@Test
	void dnaEditsWorkInPlace() {
		DNASequence dna = new DNASequence("d", NucleotideSequenceDirectionality.C5_C3, "AACGTt");
		// After the first insert the length is 7, so index 7 appends at the end.
		assertSame(dna, dna.add(0, DNABase.G).add(7, DNABase.C));
		assertEquals("GAACGTtC", dna.toString());
		dna.add(1, new DNASequence("TT"));
		assertEquals("GTTAACGTtC", dna.toString());
		assertEquals(DNABase.A, dna.get(3));
		// The end index is exclusive: indices 2 to 4 of GTTAACGTtC are TAA.
		DNASequence sub = dna.getSubsequence(2, 5);
		assertEquals("TAA", sub.toString());
		// Removing indices 2 to 4 leaves GTCGTtC, and removing index 0 leaves TCGTtC.
		dna.removeRange(2, 5).remove(0);
		assertEquals("TCGTtC", dna.toString());
		// The copy keeps its residues after the sequence changes.
		assertEquals("TAA", sub.toString());
	}

	@Test
	void complementAndReverseChainAndUndoThemselves() {
		NullProgressMonitor pm = new NullProgressMonitor();
		DNASequence dna = new DNASequence("AACGTn");
		// AACGTn complements to TTGCAn and reverses to nACGTT; case and n stay with their base.
		dna.complement(pm).reverse(pm);
		assertEquals("nACGTT", dna.toString());
		dna.complement(pm).reverse(pm);
		assertEquals("AACGTn", dna.toString());
		assertEquals(DNABase.Y, DNABase.R.getComplementary());
	}

	@Test
	void residuesAreCheckedByAlphabet() {
		// DNA has no U, so construction throws. valueOf on a character outside the alphabet
		// returns null instead.
		assertThrows(InvalidSequenceCharacterException.class, () -> new DNASequence("ACU"));
		assertNull(DNABase.valueOf('u'));
		assertEquals(DNABase.T, RNABase.valueOf('u').getReverseTranscript());
		// The stop '*' counts as a residue, so "mkv*" has length 4.
		assertEquals(4, new ProteinSequence("", PeptideSequenceDirectionality.N_C, "mkv*").getLength());
	}
}
