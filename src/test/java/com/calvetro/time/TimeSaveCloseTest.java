/*
 * Checks writing and closing of sequence tabs. Save replaces the tab's record inside its file and
 * keeps the other records. Save As takes a path from the file dialog and asks whether to append,
 * overwrite or replace when the file exists. Close and quit ask a question only while there are
 * unsaved changes. Edits are made by unlocking the tab and typing.
 */
package com.calvetro.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.javabiotoolkit.views.ProteinSequenceView;
import com.calvetro.time.menutoolbar.file.FileOpenFastaFileAction;
import com.calvetro.time.menutoolbar.file.FileQuitAction;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.Test;

class TimeSaveCloseTest extends TimeTestBase {

	/**
	 * Opens the file, unlocks the tab and types a G before the first base.
	 */
	private void openAndEdit(File f) {
		new FileOpenFastaFileAction(main).run(f);
		flush();
		StyledText st = sequenceText();
		key(st, 'l', 'l', SWT.MOD1);
		GeneticSequenceView view = (GeneticSequenceView) ((GeneticSequenceSashForm) tab()).getView();
		st.setCaretOffset(view.getOffsetAtNucleotideForwardPosition(0));
		// For example, ACGT becomes GACGT.
		key(st, 'g', 'g', 0);
		flush();
	}

	@Test
	void saveReplacesTheRecordInItsFile() throws Exception {
		File f = fasta("two.fa", ">d1\nACGT\n>d2\nTTTT\n");
		new FileOpenFastaFileAction(main).run(fasta("one.fa", ">d1\nACGT\n"));
		flush();
		// The tab now points at two.fa, whose first record has the same header d1. Saving
		// therefore rewrites d1 in place and leaves d2 untouched.
		tab().setFile(f);
		StyledText st = sequenceText();
		key(st, 'l', 'l', SWT.MOD1);
		// Typed without moving the caret, C becomes the first base, which gives CACGT.
		key(st, 'c', 'c', 0);
		flush();
		assertTrue(tab().canSave());
		shortcut('s', SWT.MOD1);
		assertEquals(">d1\nCACGT\n>d2\nTTTT\n", read(f));
		assertFalse(tab().canSave());
	}

	@Test
	void proteinTabsSaveTheirRecordAndThenCloseWithoutAQuestion() throws Exception {
		File f = fasta("p.faa", ">pep one\nMLV\n");
		new FileOpenFastaFileAction(main).run(f);
		flush();
		StyledText st = sequenceText();
		key(st, 'l', 'l', SWT.MOD1);
		// Position 3 is just past the last residue of MLV, so W is appended.
		st.setCaretOffset(((ProteinSequenceView) ((ProteinSequenceSashForm) tab()).getView()).offsetInProteinAtPosition(3));
		key(st, 'w', 'w', 0);
		shortcut('s', SWT.MOD1);
		assertEquals(">pep one\nMLVW\n", read(f));
		assertFalse(tab().canSave());
		ITimeTab protein = tab();
		// The sequence holds the focus, as after a click in it; the progress dialogs left
		// no window active.
		shell.forceActive();
		keys();
		st.setFocus();
		shortcut('w', SWT.MOD1);
		assertNull(tab());
		assertTrue(((Composite) protein).isDisposed());
		// The shortcuts reach TIME from the focus that the closed tab left.
		answer("New peptide sequence", "Cancel");
		// The New peptide shortcut still opens its dialog from whatever control now has focus.
		key(display.getFocusControl(), 'p', 'p', SWT.MOD1);
	}

	@Test
	void saveOnATabWhoseFileIsGoneOpensSaveAs() throws Exception {
		File gone = fasta("gone.fa", ">gone\nACGTACGTAC\n");
		openAndEdit(gone);
		assertTrue(gone.delete());
		// The save finds no file and opens a dialog, which the timed Escape dismisses. The tab
		// therefore stays unsaved and no saved message appears.
		display.timerExec(2500, () -> keys(SWT.ESC));
		shortcut('s', SWT.MOD1);
		assertTrue(tab().canSave());
		assertFalse(statusMessage().startsWith("Sequence saved"));
		File chosen = dir.resolve("chosen.fa").toFile();
		typeIntoFileDialog(chosen.getPath());
		// The second save goes to the chosen path and makes it the tab's file. The close that
		// follows asks nothing, because the tab is now saved.
		shortcut('s', SWT.MOD1);
		assertEquals(">gone\nGACGTACGTAC\n", read(chosen));
		assertEquals(chosen, tab().getFile());
		shortcut('w', SWT.MOD1);
		assertNull(tab());
	}

	@Test
	void saveAsWritesNewFilesAndAsksAboutExistingOnes() throws Exception {
		openAndEdit(fasta("in.fa", ">d1\nACGT\n"));
		File created = dir.resolve("new.fa").toFile();
		typeIntoFileDialog(created.getPath());
		shortcut('s', SWT.MOD1 | SWT.MOD2);
		assertEquals(">d1\nGACGT\n", read(created));
		assertEquals(created, tab().getFile());
		assertFalse(tab().canSave());

		File existing = fasta("old.fa", ">x\nCC\n>d1\nTT\n");
		typeIntoFileDialog(existing.getPath());
		answer("File exists", "Append");
		shortcut('s', SWT.MOD1 | SWT.MOD2);
		// Append adds the record at the end even though a d1 record already exists.
		assertEquals(">x\nCC\n>d1\nTT\n>d1\nGACGT\n", read(existing));
		typeIntoFileDialog(existing.getPath());
		answer("File exists", "Overwrite");
		shortcut('s', SWT.MOD1 | SWT.MOD2);
		// Overwrite leaves only this tab's record in the file.
		assertEquals(">d1\nGACGT\n", read(existing));
		File replaced = fasta("rep.fa", ">x\nCC\n>d1\nTT\n>y\nAA\n");
		typeIntoFileDialog(replaced.getPath());
		answer("File exists", "Replace");
		shortcut('s', SWT.MOD1 | SWT.MOD2);
		// Replace swaps the record with the same header in place and keeps x and y in their order.
		assertEquals(">x\nCC\n>d1\nGACGT\n>y\nAA\n", read(replaced));
	}

	@Test
	void closeAsksOnlyWhenThereAreUnsavedChanges() throws Exception {
		new FileOpenFastaFileAction(main).run(fasta("clean.fa", ">c\nAC\n"));
		flush();
		ITimeTab clean = tab();
		shortcut('w', SWT.MOD1);
		assertNull(tab());
		assertTrue(((Composite) clean).isDisposed());
		openAndEdit(fasta("edited.fa", ">e\nAC\n"));
		answer("Close sequence", "Cancel");
		shortcut('w', SWT.MOD1);
		assertEquals("e", tab().getDescription());
		answer("Close sequence", "Discard changes and close");
		shortcut('w', SWT.MOD1);
		assertNull(tab());
		// Discarding leaves the file as it was, AC without the typed G.
		assertEquals(">e\nAC\n", read(dir.resolve("edited.fa").toFile()));
	}

	@Test
	void quitClosesEveryTabAndThenTheWindow() throws Exception {
		openAndEdit(fasta("q.fa", ">q\nAC\n"));
		answer("Close sequence", "Cancel");
		new FileQuitAction(main).run();
		// Cancel stops the quit, so the window and the tab both remain.
		assertTrue(!shell.isDisposed() && tab() != null);
		answer("Close sequence", "Discard changes and close");
		new FileQuitAction(main).run();
		assertTrue(shell.isDisposed());
	}
}
