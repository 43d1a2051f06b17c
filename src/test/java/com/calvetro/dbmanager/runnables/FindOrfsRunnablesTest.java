/*
 * Checks the two ORF-finding runnables against one record with a known ORF in frame +1 and one in
 * frame -3. The record's bases are split over two input lines. The file runnable writes a
 * coordinate table, ORF regions, whole sequences and translations, each named "reads" plus a
 * suffix. The folder runnable writes regions and translations for the chosen frames only. A second
 * record has a start codon but no stop, so it must appear in no output.
 */
package com.calvetro.dbmanager.runnables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvetro.javabiotoolkit.GeneticCode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FindOrfsRunnablesTest {

	/**
	 * ATGAAATTTTAA is an ORF in frame +1 (bases 1-12); CTACCCCAT is the reverse complement of
	 * ATGGGGTAG, an ORF in frame -3 (bases 22 down to 14). The ATG at base 20 has no stop.
	 */
	static final String SEQ = "ATGAAATTTTAA" + "G" + "CTACCCCAT" + "GG";
	/**
	 * 1 to 3 are the forward frames and -1 to -3 the frames of the reverse complement.
	 */
	static final List<Integer> ALL_FRAMES = Arrays.asList(1, 2, 3, -1, -2, -3);

	@TempDir
	Path dir;

	private File input() throws Exception {
		// Breaking the sequence after base 10 puts the frame +1 ORF across a line break, so the
		// ORF is found only if the lines are joined first.
		return Files.writeString(dir.resolve("reads.fa"), ">seq1\n" + SEQ.substring(0, 10) + "\n" + SEQ.substring(10)
				+ "\n>none\nCCCCCCATGCC\n").toFile();
	}

	private String out(String name) throws Exception {
		return Files.readString(dir.resolve(name));
	}

	@Test
	void fileRunnableWritesCoordinatesRegionsSequencesAndTranslations() throws Exception {
		new FindOrfsInFileTimeRunnable(GeneticCode.standardGeneticCode(), 6, true, ALL_FRAMES, true, true, true,
				new File[] { input() }, dir.toFile()).run(new NullProgressMonitor());
		// Minus-strand coordinates run from high to low. The 9 bases from 22 down to 14 make
		// length 22 - 14 + 1.
		assertEquals("sequence\tframe\tstart\tend\tlength\nseq1\t1\t1\t12\t12\nseq1\t-3\t22\t14\t9\n",
				out("reads_coords.fa"));
		assertEquals(">seq1(1-12) [FRAME_1_PLUS]\nATGAAATTTTAA\n>seq1(22-14) [FRAME_3_MINUS]\nATGGGGTAG\n",
				out("reads_orfs.fa"));
		// Only the record with ORFs is written, and on a single line.
		assertEquals(">seq1\n" + SEQ + "\n", out("reads_sequences.fa"));
		// Stop codons are kept as '*' at the end of each translation.
		assertEquals(">seq1(1-12) [FRAME_1_PLUS]\nMKF*\n>seq1(22-14) [FRAME_3_MINUS]\nMG*\n",
				out("reads_translated_orfs.fa"));
	}

	@Test
	void folderRunnableWritesRegionsAndTranslationsOfTheChosenFrames() throws Exception {
		// Only frame -3 is chosen, so the ORF of frame +1 is left out.
		new FindOrfsInFolderTimeRunnable(GeneticCode.standardGeneticCode(), 6, true, Arrays.asList(-3),
				new File[] { input() }, dir.toFile()).run(new NullProgressMonitor());
		assertEquals(">seq1(22-14) [FRAME_3_MINUS]\nATGGGGTAG\n", out("reads_orfs.fa"));
		assertEquals(">seq1(22-14) [FRAME_3_MINUS]\nMG*\n", out("reads_orfs_aa.fa"));
	}
}
