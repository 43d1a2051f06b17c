/*
 * Covers the New sequence dialogs, opening a FASTA file of each kind, and printing. The tab type
 * follows the content: one nucleotide record opens a genetic tab, one protein record opens a
 * protein tab, and several records open a file tab named after the file. A file without records
 * only warns and opens nothing.
 */
package com.calvetro.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.menutoolbar.file.FileOpenFastaFileAction;
import com.calvetro.time.menutoolbar.file.PrintAction;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class TimeFileTest extends TimeTestBase {

	private void open(File f) {
		new FileOpenFastaFileAction(main).run(f);
		flush();
	}

	@Test
	void newSequencesNeedADescription() {
		answer("New nucleotide sequence", s -> {
			Text name = find(s, Text.class).get(0);
			// A description made only of spaces counts as none, so OK stays disabled. Cancel then
			// leaves no tab open.
			name.setText("   ");
			Button ok = find(s, Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get();
			assertFalse(ok.isEnabled());
			press(s, "Cancel");
		});
		shortcut('n', SWT.MOD1);
		assertNull(tab());
		answer("New nucleotide sequence", s -> {
			find(s, Text.class).get(0).setText("my dna");
			press(s, "OK");
		});
		shortcut('n', SWT.MOD1);
		assertTrue(tab() instanceof GeneticSequenceSashForm);
		assertEquals("my dna", tab().getDescription());
		// The first base goes where the still empty 5' row begins.
		sequenceText().setCaretOffset(((GeneticSequenceView) ((GeneticSequenceSashForm) tab()).getView()).getOffsetAtNucleotideForwardPosition(0));
		key(sequenceText(), 'a', 'a', 0);
		// The typed lower-case a is stored as upper-case A.
		assertEquals("A", ((GeneticSequenceSashForm) tab()).getSequence().toString());
		answer("New peptide sequence", s -> {
			find(s, Text.class).get(0).setText("my protein");
			press(s, "OK");
		});
		shortcut('p', SWT.MOD1);
		assertTrue(tab() instanceof ProteinSequenceSashForm);
		// Unlike an opened file, which starts locked, a new sequence can be typed into at once.
		assertFalse(tab().isLocked());
	}

	@Test
	void opensEachKindOfFile() throws Exception {
		open(fasta("dna.fa", ">d1\nACGTACGTTT\n"));
		assertTrue(tab() instanceof GeneticSequenceSashForm);
		assertEquals("ACGTACGTTT", ((GeneticSequenceSashForm) tab()).getSequence().toString());
		open(fasta("rna.fa", ">r1\nACGUU\n"));
		// An RNA record is stored with T in place of U, so ACGUU becomes ACGTT.
		assertEquals("ACGTT", ((GeneticSequenceSashForm) tab()).getSequence().toString());
		open(fasta("prot.fa", ">p1\nMKWVL\n"));
		assertTrue(tab() instanceof ProteinSequenceSashForm);
		open(fasta("many.fa", ">a\nACGT\n>b\nGGCC\n"));
		assertTrue(tab() instanceof FastaFileFastaReaderTabComposite);
		assertEquals("many.fa", tab().getDescription());
		answer("Warning: empty file", "OK");
		open(fasta("none.fa", "nothing\n"));
		// The four tabs are the dna, rna, prot and many tabs. none.fa added nothing.
		assertEquals(4, main.getTabItems().length);
		// A record of no known alphabet can only be refused; an empty one opens as chosen.
		answer("Sequence type", "DNA");
		answer("Error: Invalid sequence data", "OK");
		open(fasta("odd.fa", ">o\nACGT99\n"));
		assertEquals(4, main.getTabItems().length);
		answer("Sequence type", "Protein");
		open(fasta("blank.fa", ">blank\n"));
		assertTrue(tab() instanceof ProteinSequenceSashForm);
	}

	@Test
	void printsTheSequenceTab() throws Exception {
		// GTK prints to a file named output.pdf in the working folder.
		File output = new File("output.pdf");
		// Removing any earlier output makes the size and header checks apply to this print only.
		output.delete();
		open(fasta("print.fa", ">p\nACGTACGTACGTAAAAAAAAAACCCCCCCC\n"));
		printWithFirstPrinter();
		new PrintAction(main).run();
		flush();
		assertTrue(output.length() > 0);
		// Every PDF file begins with the four bytes %PDF.
		assertTrue(new String(Files.readAllBytes(output.toPath()), 0, 4).equals("%PDF"));
		output.delete();
	}
}
