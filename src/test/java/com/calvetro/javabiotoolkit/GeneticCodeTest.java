/*
 * Checks ORF search and translation on short sequences whose start and stop codons sit at known
 * places. The ORF search is checked for frame choice, the minimum length and the range values of
 * each Annotation. Two translations show how stops, ambiguous codons and U are handled.
 */
package com.calvetro.javabiotoolkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.fileSequenceUtils.SequenceUtils;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class GeneticCodeTest {

	private static final GeneticCode GC = GeneticCode.standardGeneticCode();
	private static final NullProgressMonitor PM = new NullProgressMonitor();

	@Test
	void orfsRunFromStartToStopInEachFrame() {
		// Frame 2: ATG CCC TGA (bases 1-9); frame 3: ATG TAG (bases 11-16); frame 1 has none.
		DNASequence dna = new DNASequence("CATGCCCTGACATGTAGC");
		// Each inner list holds the annotations of one ORF; both ORFs here make two lists.
		List<List<Annotation>> all = GC.findORFs2(dna, 0, 0, PM);
		assertEquals(2, all.size());
		Annotation first = all.get(0).get(0);
		// The range runs from the start codon's first base (index 1) to the stop codon's first
		// base (index 7). The normalized end 10 adds the stop's three bases and is exclusive.
		assertEquals(1, first.getRange().x);
		assertEquals(7, first.getRange().y);
		assertEquals(1, first.normalizedStart());
		assertEquals(10, first.normalizedEnd());
		assertEquals("ATGCCCTGA", dna.getAnnotationSubsequence(all.get(0)));
		assertEquals(11, all.get(1).get(0).getRange().x);
		// Passing 1 finds nothing and passing 3 finds one ORF, as the comment on the frames above
		// says.
		assertTrue(GC.findORFs(false, dna, 1, 0, PM).isEmpty());
		assertEquals(1, GC.findORFs2(dna, 3, 0, PM).size());
		// The minimum length counts the bases from the start codon through the stop codon.
		assertEquals(1, GC.findORFs2(dna, 0, 7, PM).size());
		assertTrue(GC.findORFs2(dna, 0, 10, PM).isEmpty());
		// A start codon with no stop after it is no ORF.
		assertTrue(GC.findORFs2(new DNASequence("ATGCCCCCCCCC"), 0, 0, PM).isEmpty());
	}

	@Test
	void translatesWithStopsAndAmbiguity() {
		// atg TAA GGG TGA ATN give M*G*X; ATN is ambiguous, and the trailing CC is too short for a
		// codon.
		assertEquals("M*G*X", SequenceUtils.translateDNASequenceToAminoacid("atgTAAGGGTGAATNCC"));
		assertEquals("ACGTT", new RNASequence("r", "ACGUU").reverseTranscribe(PM).toString());
	}
}
