/*
 * Types, deletes and selects on the two strand lines of a genetic tab, and moves selections
 * between strand lines and translation frame lines through the context menu. open unlocks the tab
 * right away, so plain keys edit. Every caret and drag offset comes from the view's mapping of a
 * base or codon position to a text offset, for the forward, complement or frame line.
 */
package com.calvetro.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.menutoolbar.file.FileOpenFastaFileAction;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;

class TimeSequenceTabTest extends TimeTestBase {

	private GeneticSequenceSashForm gssf;
	private GeneticSequenceView view;

	private void open(String residues) throws Exception {
		new FileOpenFastaFileAction(main).run(fasta("s.fa", ">s\n" + residues + "\n"));
		flush();
		gssf = (GeneticSequenceSashForm) tab();
		view = (GeneticSequenceView) gssf.getView();
		key(sequenceText(), 'l', 'l', SWT.MOD1);
	}

	private void type(int offset, char key) {
		sequenceText().setCaretOffset(offset);
		key(sequenceText(), key, key, 0);
		flush();
	}

	/**
	 * Runs the context menu item whose label starts with the text.
	 */
	private void contextMenu(String label) {
		Menu menu = sequenceText().getMenu();
		// The Show event comes before the search so that the menu's items are in place. The
		// AssertionError makes a missing label fail the test instead of doing nothing.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if (item.getText().startsWith(label)) {
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("No item " + label);
	}

	@Test
	void typesAndDeletesBasesOnBothStrands() throws Exception {
		open("AAAACCCC");
		type(view.getOffsetAtNucleotideForwardPosition(4), 't');
		assertEquals("AAAATCCCC", gssf.getSequence().toString());
		// A base typed on the complement line is stored as its complement, at the column typed.
		type(view.getOffsetAtNucleotideReverseComplementPosition(0), 'c');
		assertEquals("GAAAATCCCC", gssf.getSequence().toString());
		// DEL at forward position 1 removes the base at 1, so GAAAATCCCC becomes GAAATCCCC.
		type(view.getOffsetAtNucleotideForwardPosition(1), (char) SWT.DEL);
		assertEquals("GAAATCCCC", gssf.getSequence().toString());
		// Backspace at complement position 4 removes the base before that column, at index 3.
		type(view.getOffsetAtNucleotideReverseComplementPosition(4), (char) SWT.BS);
		assertEquals("GAATCCCC", gssf.getSequence().toString());
		// DEL at complement position 3 removes the T at index 3, which leaves GAACCCC.
		type(view.getOffsetAtNucleotideReverseComplementPosition(3), (char) SWT.DEL);
		assertEquals("GAACCCC", gssf.getSequence().toString());
		// A selection on the complement is removed as the bases it covers.
		drag(view.getOffsetAtNucleotideReverseComplementPosition(1), view.getOffsetAtNucleotideReverseComplementPosition(4));
		// Complement positions 1 to 4 cover AAC, which leaves GCCC.
		type(sequenceText().getCaretOffset(), (char) SWT.BS);
		assertEquals("GCCC", gssf.getSequence().toString());
		assertTrue(gssf.canSave());
	}

	@Test
	void arrowKeysMoveAlongAStrand() throws Exception {
		open("ACGTACGTACGT");
		StyledText st = sequenceText();
		st.setCaretOffset(view.getOffsetAtNucleotideReverseComplementPosition(5));
		// On the complement line, the left arrow still moves to the lower position. At forward
		// position 0 it stays put.
		key(st, SWT.ARROW_LEFT, (char) 0, 0);
		assertEquals(view.getOffsetAtNucleotideReverseComplementPosition(4), st.getCaretOffset());
		st.setCaretOffset(view.getOffsetAtNucleotideForwardPosition(0));
		key(st, SWT.ARROW_LEFT, (char) 0, 0);
		assertEquals(view.getOffsetAtNucleotideForwardPosition(0), st.getCaretOffset());
		key(st, SWT.ARROW_RIGHT, (char) 0, 0);
		assertEquals(view.getOffsetAtNucleotideForwardPosition(1), st.getCaretOffset());
	}

	@Test
	void selectionMovesBetweenStrandAndFrame() throws Exception {
		open("ATGAAACCCGGG");
		view.setFrameF1Enabled(true);
		// After a frame line is enabled, the text is rebuilt with resetViewText(true) before any
		// offsets are read.
		gssf.resetViewText(true);
		drag(view.getOffsetAtNucleotideForwardPosition(3), view.getOffsetAtNucleotideForwardPosition(9));
		// Forward positions 3 to 9 of ATGAAACCCGGG cover the six bases AAACCC, which are codons 1
		// and 2 of frame +1.
		assertEquals(6, gssf.getStyledTextWrapper().selectionMultirange().getTotalLength());
		contextMenu("Select protein sequence (+1)");
		assertEquals(view.getOffsetAtFrameF1Position(1), gssf.getStyledTextWrapper().selectionMultirange().getStart());
		assertEquals(view.getOffsetAtFrameF1Position(2), gssf.getStyledTextWrapper().selectionMultirange().getEnd());
		contextMenu("Selection to nucleotides +");
		assertEquals(view.getOffsetAtNucleotideForwardPosition(3), gssf.getStyledTextWrapper().selectionMultirange().getStart());
		// Back on the strand, the selection ends at the offset of base 8, and copying it still
		// gives all six bases.
		assertEquals(view.getOffsetAtNucleotideForwardPosition(8), gssf.getStyledTextWrapper().selectionMultirange().getEnd());
		key(sequenceText(), 'c', 'c', SWT.MOD1);
		assertEquals("AAACCC", clipboard());
	}

	/**
	 * Selects the complement bases 3 to 9 and moves the selection to frame -1, its codons 1 and 2.
	 */
	private void selectReverseFrameFromComplement() {
		drag(view.getOffsetAtNucleotideReverseComplementPosition(3), view.getOffsetAtNucleotideReverseComplementPosition(9));
		contextMenu("Select protein sequence (-1)");
		assertEquals(view.getOffsetAtFrameR1Position(1), gssf.getStyledTextWrapper().selectionMultirange().getStart());
		assertEquals(view.getOffsetAtFrameR1Position(2), gssf.getStyledTextWrapper().selectionMultirange().getEnd());
	}

	@Test
	void complementSelectionMovesToItsReverseFrame() throws Exception {
		open("ATGAAACCCGGG");
		view.setFrameR1Enabled(true);
		gssf.resetViewText(true);
		selectReverseFrameFromComplement();
		contextMenu("Selection to nucleotides -");
		assertEquals(view.getOffsetAtNucleotideReverseComplementPosition(3), gssf.getStyledTextWrapper().selectionMultirange().getStart());
		assertEquals(view.getOffsetAtNucleotideReverseComplementPosition(8), gssf.getStyledTextWrapper().selectionMultirange().getEnd());
		// The same from the RNA complement line.
		view.setDnaComplementEnabled(false);
		// With the DNA complement line off and the RNA complement line on, the complement offsets
		// refer to the RNA line.
		view.setRnaComplementEnabled(true);
		gssf.resetViewText(true);
		selectReverseFrameFromComplement();
	}
}
