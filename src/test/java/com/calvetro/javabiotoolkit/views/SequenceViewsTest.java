/*
 * Lays genetic and protein sequences out as StyledText content and checks the text lines and the
 * conversions between text offsets and positions. Each test needs a live SWT Display and a shell
 * that is disposed afterwards. The genetic view puts ten bases per block with one row per enabled
 * frame or strand. It turns offsets into base or codon positions and back, and throws
 * IndexOutOfBoundsException for positions outside the sequence or in rows that are switched off.
 */
package com.calvetro.javabiotoolkit.views;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;
import com.calvetro.javabiotoolkit.ProteinSequence;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SequenceViewsTest {

	private Shell shell;
	private StyledText styledText;

	@BeforeEach
	void widget() {
		// Widgets need a Display, and getDefault creates one if none exists.
		shell = new Shell(Display.getDefault());
		styledText = new StyledText(shell, SWT.NONE);
	}

	@AfterEach
	void dispose() {
		// Disposing the shell disposes the StyledText as well.
		shell.dispose();
	}

	private String[] lines() {
		String[] lines = new String[styledText.getLineCount()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = styledText.getLine(i);
		}
		return lines;
	}

	/**
	 * The six frame rows are off by default, so they are turned on and updateView rebuilds the
	 * text before it becomes the content.
	 */
	private GeneticSequenceView allRows() {
		GeneticSequenceView gsv = new GeneticSequenceView(new DNASequence("ATGAAATAGCCC"),
				GeneticCode.standardGeneticCode(), 14, new NullProgressMonitor());
		gsv.setFrameF1Enabled(true);
		gsv.setFrameF2Enabled(true);
		gsv.setFrameF3Enabled(true);
		gsv.setFrameR1Enabled(true);
		gsv.setFrameR2Enabled(true);
		gsv.setFrameR3Enabled(true);
		gsv.updateView(new DNASequence("ATGAAATAGCCC"), GeneticCode.standardGeneticCode(), new NullProgressMonitor());
		styledText.setContent(gsv);
		return gsv;
	}

	@Test
	void geneticViewShowsStrandsAndSixFramesInBlocks() {
		GeneticSequenceView gsv = allRows();
		// The width is rounded down to one block of ten bases.
		assertEquals(10, gsv.getLineSymbolCount());
		assertEquals(9, gsv.getLineSkip());
		// A codon's letter sits over its middle base, and "|" ends a full block. The last two
		// bases CC and F1's P land in block two.
		assertArrayEquals(new String[] { "", "   E  I  A|", "  *  N  S |", " M  K  *  |", "ATGAAATAGC|", "TACTTTATCG|",
				" H  F  L  |", "   F  Y  G|", "  S  I  A |", "", "  ", "  ", "P ", "CC", "GG", "G ", "  ", "  " }, lines());
		assertTrue(gsv.isTopLine(0) && gsv.isSkipLine(9) && gsv.isDnaForwardLine(13) && gsv.isFrameR3Line(17));
		assertFalse(gsv.isTopLine(-1) || gsv.isSkipLine(0) || gsv.isFrameF1Line(18));
	}

	@Test
	void geneticMappingsCoverBothEndsAndRefuseOutOfRange() {
		GeneticSequenceView gsv = allRows();
		// Each line and its one-character delimiter come first: 1 for the blank line, plus 12 for
		// each of three frame rows, gives 37.
		assertEquals(37, gsv.getOffsetAtNucleotideForwardPosition(0));
		// Base 10 starts the second block: 1 + 8 × 12 + 1 + 3 × 3 = 107.
		assertEquals(107, gsv.getOffsetAtNucleotideForwardPosition(10));
		// The length gives the offset right after the last base.
		assertEquals(109, gsv.getOffsetAtNucleotideForwardPosition(12));
		assertThrows(IndexOutOfBoundsException.class, () -> gsv.getOffsetAtNucleotideForwardPosition(13));
		assertThrows(IndexOutOfBoundsException.class, () -> gsv.getOffsetAtNucleotideForwardPosition(-1));
		// The complement line of block two starts at 110, so base 11 is at 111.
		assertEquals(111, gsv.getOffsetAtNucleotideReverseComplementPosition(11));
		assertEquals(11, gsv.getNucleotidePositionAtOffset(111));
		// A delimiter maps to the base after it.
		assertEquals(10, gsv.getNucleotidePositionAtOffset(47));
		// F1's line starts at 25 and M, over the middle base, sits one further.
		assertEquals(26, gsv.getOffsetAtFrameF1Position(0));
		assertEquals(104, gsv.getOffsetAtFrameF1Position(3));
		assertThrows(IndexOutOfBoundsException.class, () -> gsv.getOffsetAtFrameF1Position(4));
		// The space after M still maps to codon 0.
		assertEquals(0, gsv.getFrameF1PositionAtOffset(27));
		assertEquals(3, gsv.getFrameR1PositionAtOffset(113));
		// R1's line starts at 61, with H at 62.
		assertEquals(62, gsv.getOffsetAtFrameR1Position(0));
		assertEquals(2, gsv.getFrameR3PositionAtOffset(gsv.getOffsetAtFrameR3Position(2)));
		// Twelve bases hold only three whole codons in frame 2, so index 3 is out of range.
		assertThrows(IndexOutOfBoundsException.class, () -> gsv.getOffsetAtFrameR2Position(3));
	}

	@Test
	void rowsSwitchedOffLeaveTheText() {
		GeneticSequenceView gsv = allRows();
		gsv.setFrameF2Enabled(false);
		gsv.setFrameR2Enabled(false);
		gsv.setFrameR3Enabled(false);
		gsv.setDnaComplementEnabled(false);
		gsv.setDnaDirectEnabled(false);
		gsv.setRnaForwardEnabled(true);
		gsv.updateView(new DNASequence("ATGAAATAGCCC"), GeneticCode.standardGeneticCode(), new NullProgressMonitor());
		// Listeners must be told about the rebuilt text before lines() can see it.
		gsv.notifyListenersAfter();
		assertArrayEquals(new String[] { "", "   E  I  A|", " M  K  *  |", "AUGAAAUAGC|", " H  F  L  |", "", "  ", "P ",
				"CC", "G " }, lines());
		assertTrue(gsv.isRnaForwardLine(3));
		// With the complement row off, the mapping has no line to go to and throws.
		assertThrows(IndexOutOfBoundsException.class, () -> gsv.getOffsetAtNucleotideReverseComplementPosition(0));
	}

	@Test
	void proteinViewLinesAndMappings() {
		// Width 15 fits one block of ten residues; blocks are separated by a blank line.
		ProteinSequenceView psv = new ProteinSequenceView(
				new ProteinSequence("p", PeptideSequenceDirectionality.N_C, "MKVLAAGHIKRS"), 15);
		styledText.setContent(psv);
		psv.updateAndTextSet();
		assertArrayEquals(new String[] { "", "MKVLAAGHIK|", "", "RS" }, lines());
		assertEquals(1, psv.offsetInProteinAtPosition(0));
		assertEquals(14, psv.offsetInProteinAtPosition(10));
		assertEquals(16, psv.offsetInProteinAtPosition(12));
		assertThrows(IndexOutOfBoundsException.class, () -> psv.offsetInProteinAtPosition(13));
		assertEquals(0, psv.positionInProteinAtOffset(0));
		assertEquals(10, psv.positionInProteinAtOffset(11));
		// Offsets on "|" or on the blank line map to the next residue.
		assertEquals(10, psv.positionInProteinAtOffset(13));
		assertTrue(psv.isProteinLine(3) && psv.isSkipLine(2) && psv.isTopLine(0));
		assertEquals(3, psv.lineAtOffset(15));
	}
}
