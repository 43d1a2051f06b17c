/*
 * Drives the editing shortcuts of sequence tabs and checks the stored sequence and the clipboard
 * after each one. An opened tab starts locked, and MOD1+L toggles the lock. Copy, cut, undo, redo
 * and paste then act on a selection dragged between the offsets that the tab's view gives for
 * residue positions. A tab of several records copies the descriptions of its selected table rows
 * and offers no editing commands.
 */
package com.calvetro.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.javabiotoolkit.views.ProteinSequenceView;
import com.calvetro.time.menutoolbar.file.FileOpenFastaFileAction;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

class TimeEditTest extends TimeTestBase {

	/**
	 * Opens the fixture as a new tab, which tab() then returns for the checks.
	 */
	private void open(String name, String text) throws Exception {
		new FileOpenFastaFileAction(main).run(fasta(name, text));
		flush();
	}

	private String sequence() {
		return ((BioSequenceSashForm) tab()).getSequence().toString();
	}

	/**
	 * SWT.MOD1 is the platform's command modifier, so l, c, x, z, y and v act as shortcuts and are
	 * not typed as residues.
	 */
	private void edit(char key) {
		key(sequenceText(), key, key, SWT.MOD1);
		flush();
	}

	@Test
	void editingADnaTab() throws Exception {
		open("d.fa", ">d\nACGTACGTAC\n");
		assertTrue(tab().isLocked());
		edit('l');
		assertFalse(tab().isLocked());
		GeneticSequenceView view = (GeneticSequenceView) ((GeneticSequenceSashForm) tab()).getView();
		// Positions 2 to 5 cover the bases at 2, 3 and 4 of ACGTACGTAC. The copy is therefore GTA,
		// and the cut leaves AC plus CGTAC.
		drag(view.getOffsetAtNucleotideForwardPosition(2), view.getOffsetAtNucleotideForwardPosition(5));
		edit('c');
		assertEquals("GTA", clipboard());
		edit('x');
		assertEquals("ACCGTAC", sequence());
		edit('z');
		assertEquals("ACGTACGTAC", sequence());
		edit('y');
		assertEquals("ACCGTAC", sequence());
		sequenceText().setCaretOffset(view.getOffsetAtNucleotideForwardPosition(0));
		edit('v');
		assertEquals("GTAACCGTAC", sequence());
		edit('z');
		assertEquals("ACCGTAC", sequence());
		edit('l');
		// With the lock back on, a plain key leaves the sequence unchanged.
		key(sequenceText(), 'a', 'a', 0);
		assertEquals("ACCGTAC", sequence());
	}

	@Test
	void editingAProteinTab() throws Exception {
		open("p.fa", ">p\nMKWVLAAGH\n");
		edit('l');
		ProteinSequenceView view = (ProteinSequenceView) ((ProteinSequenceSashForm) tab()).getView();
		// Positions 1 to 4 of MKWVLAAGH select KWV. Position 6 is the end of the cut result
		// MLAAGH, so the paste appends.
		drag(view.offsetInProteinAtPosition(1), view.offsetInProteinAtPosition(4));
		edit('c');
		assertEquals("KWV", clipboard());
		edit('x');
		assertEquals("MLAAGH", sequence());
		edit('z');
		assertEquals("MKWVLAAGH", sequence());
		edit('y');
		assertEquals("MLAAGH", sequence());
		StyledText st = sequenceText();
		st.setCaretOffset(view.offsetInProteinAtPosition(6));
		edit('v');
		assertEquals("MLAAGHKWV", sequence());
		// An edit after two undos drops both undone steps.
		edit('z');
		edit('z');
		st.setCaretOffset(view.offsetInProteinAtPosition(0));
		key(st, 'w', 'w', 0);
		assertEquals("WMKWVLAAGH", sequence());
		assertFalse(tab().canRedo());
		// This undo removes just the typed W, which gives back the sequence read from the file.
		edit('z');
		assertEquals("MKWVLAAGH", sequence());
		edit('l');
		assertTrue(tab().isLocked());
	}

	@Test
	void copyingTheSelectedHeadersOfAFastaFileTab() throws Exception {
		open("m.fa", ">first one\nACGT\n>second\nGG\n>third\nT\n");
		Table table = find(main, Table.class).get(0);
		table.setSelection(new int[] { 0, 2 });
		key(table, 'c', 'c', SWT.MOD1);
		// Each selected row gives its description as written after >, inner spaces kept, on its
		// own newline-ended line.
		assertEquals("first one\nthird\n", clipboard());
		assertFalse(tab().canCut() || tab().canPaste() || tab().canUndo());
	}
}
