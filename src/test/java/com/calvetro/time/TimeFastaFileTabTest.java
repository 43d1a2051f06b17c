/*
 * Exercises the tab of a FASTA file with several records: its record table, closing and quitting
 * while the table has focus, and the tool panels opened from the drop-downs of the tab's toolbar.
 * Each tool is reached as a user would reach it, by clicking a toolbar item and walking its menu
 * with arrow keys, then filled in and run. The results are either written to a file named from the
 * fixture's base name plus a suffix, or shown in the panel's text. The fixture holds records b, a
 * and c, in that order, with lengths 14, 4 and 9, so ordering, length limits and sizes show in the
 * outputs.
 */
package com.calvetro.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.time.menutoolbar.file.FileOpenFastaFileAction;
import com.calvetro.time.menutoolbar.file.FileQuitAction;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

class TimeFastaFileTabTest extends TimeTestBase {

	/**
	 * Key codes for the menu walks. For example, DOWN, RIGHT, RETURN moves down one entry, goes
	 * into its submenu and picks that submenu's first item.
	 */
	private static final int DOWN = SWT.ARROW_DOWN, RIGHT = SWT.ARROW_RIGHT, RETURN = SWT.CR;

	private File genes;

	private void openGenes() throws Exception {
		genes = fasta("genes.fa", ">b\nACGTTATGAAATAG\n>a\nGGCG\n>c\nATGCCCTGA\n");
		new FileOpenFastaFileAction(main).run(genes);
		flush();
	}

	/**
	 * Opens a tool panel from a drop-down of the tab's toolbar, as a user does: a click on the
	 * item, then keys in its menu.
	 */
	private Composite tool(String item, int... keys) {
		// The click lands 5 pixels inside the item's bounds, converted to display coordinates
		// through its toolbar. The returned panel is the content of the tab's first
		// ScrolledComposite, so the keys must open the tool before its controls are looked up.
		for (ToolItem ti : find((Composite) tab(), ToolBar.class).get(0).getItems()) {
			if (ti.getText().equals(item)) {
				click(ti.getParent().toDisplay(ti.getBounds().x + 5, ti.getBounds().y + 5));
			}
		}
		keys(keys);
		return (Composite) find((Composite) tab(), ScrolledComposite.class).get(0).getContent();
	}

	private String output(String name) throws Exception {
		return read(dir.resolve(name).toFile());
	}

	/**
	 * The answer for the Done dialog is set before the button is pressed, so the run can finish
	 * without a person.
	 */
	private void run(Composite panel, String button) {
		answer("Done", "OK");
		press(panel, button);
		flush();
	}

	/**
	 * Sets every radio button in the panel and selects only the matching one, so an earlier choice
	 * never stays. No listener is notified.
	 */
	private static void choose(Composite panel, String radio) {
		for (Button b : find(panel, Button.class)) {
			if ((b.getStyle() & SWT.RADIO) != 0) {
				b.setSelection(radio.equals(b.getText()));
			}
		}
	}

	@Test
	void closingTheTabFromItsTableLeavesTimeRunning() throws Exception {
		new FileOpenFastaFileAction(main).run(fasta("one.fa", ">o\nACGT\n"));
		openGenes();
		shell.forceActive();
		find((Composite) tab(), Table.class).get(0).setFocus();
		shortcut('w', SWT.MOD1);
		assertEquals(1, main.getTabItems().length);
		openGenes();
		find((Composite) tab(), Table.class).get(0).setFocus();
		new FileQuitAction(main).run();
		assertTrue(shell.isDisposed());
	}

	@Test
	void tableSortsAndOpensRecords() throws Exception {
		openGenes();
		Table table = find((Composite) tab(), Table.class).get(0);
		// Selecting the header of column 1 sorts the rows by name. Row 0 becomes record a, whose
		// column 0 shows 2, its place in the file. Rows 0 and 2 are then a and c, and each opens
		// as its own tab.
		table.getColumn(1).notifyListeners(SWT.Selection, new Event());
		flush();
		assertEquals("a", table.getItem(0).getText(1));
		assertEquals("2", table.getItem(0).getText(0));
		table.setSelection(new int[] { 0, 2 });
		table.notifyListeners(SWT.DefaultSelection, new Event());
		flush();
		assertEquals(3, main.getTabItems().length);
		assertEquals("ATGCCCTGA", ((GeneticSequenceSashForm) tab()).getSequence().toString());
	}

	@Test
	void sequenceToolsWriteBesideTheFile() throws Exception {
		openGenes();
		Composite panel = tool("Sequences", DOWN, RIGHT, RETURN);
		choose(panel, "Reverse complement");
		run(panel, "Change");
		assertEquals(">b\nCTATTTCATAACGT\n>a\nCGCC\n>c\nTCAGGGCAT\n", output("genes_revcomp.fa"));
		run(tool("Sequences", DOWN, RIGHT, DOWN, RETURN), "Change");
		assertEquals(">b\nACGUUAUGAAAUAG\n>a\nGGCG\n>c\nAUGCCCUGA\n", output("genes_rna.fa"));
		run(tool("Sequences", DOWN, DOWN, RIGHT, RETURN), "Sort");
		assertEquals(">a\nGGCG\n>b\nACGTTATGAAATAG\n>c\nATGCCCTGA\n", output("genes_sorted.fa"));
		panel = tool("Sequences", DOWN, DOWN, DOWN, RIGHT, RETURN);
		find(panel, Text.class).get(0).setText("a\nc");
		run(panel, "Split");
		assertEquals(">a\nGGCG\n>c\nATGCCCTGA\n", output("genes_selected.fa"));
		panel = tool("Sequences", DOWN, DOWN, DOWN, RIGHT, DOWN, RETURN);
		find(panel, Spinner.class).get(0).setSelection(2);
		run(panel, "Split");
		assertEquals(">c\nATGCCCTGA\n", output("genes_block2.fa"));
		panel = tool("Sequences", DOWN, DOWN, DOWN, RIGHT, DOWN, DOWN, RETURN);
		// A minimum of 11 above a maximum of 10 is refused with a dialog and nothing is written.
		// With limits 5 to 10, only c (9) passes, because b (14) and a (4) fall outside.
		find(panel, Spinner.class).get(0).setSelection(11);
		find(panel, Spinner.class).get(1).setSelection(10);
		answer("Invalid value", "OK");
		press(panel, "Filter");
		find(panel, Spinner.class).get(0).setSelection(5);
		run(panel, "Filter");
		assertEquals(">c\nATGCCCTGA\n", output("genes_length.fa"));
		panel = tool("Sequences", DOWN, DOWN, DOWN, RIGHT, DOWN, DOWN, DOWN, RETURN);
		find(panel, Spinner.class).get(0).setSelection(5);
		run(panel, "Cut");
		// Size 5 cuts b (14) into ACGTT and ATGAA and drops its last 4 bases. It gives nothing for
		// a, which is shorter than 5, and keeps ATGCC of c. The pieces are numbered _1, _2.
		assertEquals(">b_1\nACGTT\n>b_2\nATGAA\n>c_1\nATGCC\n", output("genes_size5.fa"));
	}

	@Test
	void orfMotifAndStatisticsToolsShowOrWriteTheirResults() throws Exception {
		openGenes();
		Composite panel = tool("ORFs", DOWN, RETURN);
		find(panel, Spinner.class).get(0).setSelection(9);
		run(panel, "Find");
		// In b (ACGTTATGAAATAG), ATG at 6 plus AAA and TAG ends at 14, so the length is 9 in frame
		// 3. Record c is one ORF from 1 to 9. Record a has none of length 9.
		assertEquals("sequence\tframe\tstart\tend\tlength\nb\t3\t6\t14\t9\nc\t1\t1\t9\t9\n", output("genes_coords.fa"));
		run(tool("ORFs", DOWN, DOWN, RETURN), "Translate");
		// Every record is read in codons from its first base, and an incomplete last codon is
		// dropped. For example, GGCG gives G, and ACG TTA TGA AAT gives TL*N.
		assertEquals(">b\nTL*N\n>a\nG\n>c\nMP*\n", output("genes_aa.fa"));
		panel = tool("Motifs", DOWN, RETURN);
		find(panel, Text.class).get(0).setText("atg");
		press(panel, "Find");
		flush();
		// The lower-case motif atg finds the upper-case ATG of b and c.
		assertTrue(find(panel, Text.class).get(1).getText().startsWith("2 sequences with hits\natg: 2 hits"));
		run(panel, "Export report");
		assertEquals("sequence\tmotif\tstart\tend\nb\tatg\t6\t8\nc\tatg\t1\t3\n", output("genes_motifs_report.txt"));
		panel = tool("Statistics", DOWN, RETURN);
		press(panel, "Infer");
		flush();
		assertEquals("b\t14\na\t4\nc\t9\n", output("genes_sizes.txt"));
		assertTrue(find(panel, Text.class).get(0).getText().startsWith("Sequences: 3\nTotal length: 27\n"));
		panel = tool("Statistics", DOWN, DOWN, RETURN);
		press(panel, "Compute");
		flush();
		// The lengths sorted are 14, 9 and 4, and the total is 27. Half is 13.5, which 14 alone
		// reaches, so N50 is 14.
		assertTrue(find(panel, Text.class).get(0).getText().contains("N50: 14\n"));
	}
}
