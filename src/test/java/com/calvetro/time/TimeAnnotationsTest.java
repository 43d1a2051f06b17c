/*
 * Drives the TIME window through SWT events to check the annotation tables that ORF and motif
 * searches fill. A FASTA file is opened into a tab, and a search is started with its shortcut. Its
 * modal dialog is answered by a callback that must be registered before the shortcut, since the
 * shortcut blocks until the dialog closes. Rows are then selected, copied, checked or unchecked,
 * exported to CSV or FASTA, and shown on a map. Each test must call open first, because it sets
 * the tab the helpers work on.
 */
package com.calvetro.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.menutoolbar.file.FileOpenFastaFileAction;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class TimeAnnotationsTest extends TimeTestBase {

	private GeneticSequenceSashForm gssf;

	private Table table() {
		// The table is the first Table found in the annotations composite.
		return find(gssf.getAnnotationsComposite(), Table.class).get(0);
	}

	private void open(String name, String text) throws Exception {
		// flush lets the tab that opens be created before tab() reads it.
		new FileOpenFastaFileAction(main).run(fasta(name, text));
		flush();
		gssf = (GeneticSequenceSashForm) tab();
	}

	/**
	 * Finds the motif with the shortcut, through its dialog.
	 */
	private void findMotifs(String motif) {
		answer("Find motifs", s -> {
			find(s, Text.class).get(0).setText(motif);
			press(s, "OK");
		});
		shortcut('m', SWT.MOD1);
	}

	private void selectRow(int row) {
		Table table = table();
		// setSelection fires no event, so Selection is sent by hand with the row's item.
		table.setSelection(row);
		Event e = new Event();
		e.item = table.getItem(row);
		table.notifyListeners(SWT.Selection, e);
		flush();
	}

	private void tableMenu(String label) {
		// Show is sent first so that any listener that fills or updates the menu runs before the
		// items are scanned by label.
		table().getMenu().notifyListeners(SWT.Show, new Event());
		for (MenuItem item : table().getMenu().getItems()) {
			if (label.equals(item.getText())) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	private void export(String button, File to, String answer) {
		// The file path and the reply to the saved message are set up before the press, since the
		// press blocks on both dialogs.
		typeIntoFileDialog(to.getPath());
		answer("File saved sucessfully", answer);
		press(gssf.getAnnotationsComposite(), button);
		flush();
	}

	@Test
	void orfRowsAreHighlightedCheckedExportedAndMapped() throws Exception {
		// Frame +1 reads ATGAAATAG at 1-9. The reverse complement of CTACCCCAT, at 10-18, is
		// ATGGGGTAG.
		open("f.fa", ">f\nATGAAATAGCTACCCCAT\n");
		answer("Find ORFs", s -> {
			find(s, Spinner.class).get(0).setSelection(0);
			press(s, "OK");
		});
		shortcut('f', SWT.MOD1);
		selectRow(0);
		// MOD1+C copies the selected row's region.
		key(sequenceText(), 'c', 'c', SWT.MOD1);
		assertEquals("ATGAAATAG", clipboard());
		// A cancelled export is not reported as saved.
		boolean[] reported = { false };
		// Escape at 2.5 s closes the file dialog. The check at 5 s records any saved message that
		// appears.
		display.timerExec(2500, () -> keys(SWT.ESC));
		Runnable closeReport = () -> {
			for (Shell s : display.getShells()) {
				if ("File saved sucessfully".equals(s.getText())) {
					reported[0] = true;
					s.close();
				}
			}
		};
		display.timerExec(5000, closeReport);
		press(gssf.getAnnotationsComposite(), "Export to CSV file...");
		// A negative time cancels the pending check.
		display.timerExec(-1, closeReport);
		assertFalse(reported[0]);
		File csv = dir.resolve("orfs.csv").toFile();
		export("Export to CSV file...", csv, "OK");
		// On the minus strand the start, 18, is greater than the end, 10.
		assertEquals("\"Description\";\"Location\";\"Start Position\";\"End Position\";\"Length\"\n"
				+ "\"f|ORF #1\";\"Frame +1\";\"1\";\"9\";\"9\"\n\"f|ORF #2\";\"Frame -1\";\"18\";\"10\";\"9\"\n", read(csv));
		File fasta = dir.resolve("orfs.fa").toFile();
		// With every row unchecked, the export must report 0 records.
		tableMenu("Uncheck all");
		answer("File saved sucessfully", s -> {
			assertTrue(find(s, Label.class).stream().anyMatch(l -> "0 FASTA records exported.".equals(l.getText())));
			press(s, "OK");
		});
		typeIntoFileDialog(fasta.getPath());
		press(gssf.getAnnotationsComposite(), "Export to FASTA file...");
		tableMenu("Check all");
		export("Export to FASTA file...", dir.resolve("orfs2.fa").toFile(), "OK");
		// The ORF of frame -1 is read on the complement strand.
		assertEquals(">f|ORF #1\nATGAAATAG\n>f|ORF #2\nATGGGGTAG\n", read(dir.resolve("orfs2.fa").toFile()));
		assertMapShown("TIME - f");
	}

	@Test
	void theMapOfALongSequenceScalesItsLineToHoldEveryPosition() throws Exception {
		// The only "ccc" hits lie in the last ten bases.
		open("long.fa", ">long\n" + "A".repeat(14990) + "CCCCCCCCCC\n");
		findMotifs("ccc");
		// 15,000 residues take 2 a pixel on a line of 7,500 pixels, so the hits near the end lie
		// on the line and are not clamped to the end of a 10,000-pixel one.
		int width = assertMapShown("TIME - long").getBounds().width;
		// 15,000 / 2 = 7,500, plus whatever margin the map adds.
		assertTrue(width > 7500 && width < 7600, "map width " + width);
	}

	private Image assertMapShown(String title) {
		press(gssf.getAnnotationsComposite(), "Display map");
		flush();
		Shell map = null;
		// The map is found by its window title.
		for (Shell s : display.getShells()) {
			if (title.equals(s.getText())) {
				map = s;
			}
		}
		assertNotNull(map);
		Image image = find(map, Label.class).get(0).getImage();
		assertNotNull(image);
		return image;
	}

	@Test
	void complementMotifsAreHighlightedAndExportedAsReadThere() throws Exception {
		// ttt is not on the forward strand, but the complement of AAA at positions 2 to 4 is TTT.
		open("m.fa", ">m\nCCAAAGTGG\n");
		findMotifs("ttt");
		assertEquals(1, table().getItemCount());
		// Column 2 shows the strand, and column 5 the length 3.
		assertEquals("Nucleotides-", table().getItem(0).getText(2));
		assertEquals("3", table().getItem(0).getText(5));
		selectRow(0);
		GeneticSequenceView view = (GeneticSequenceView) gssf.getView();
		// The highlight covers positions 2 to 4 as laid out on the complement row.
		assertEquals(view.getOffsetAtNucleotideReverseComplementPosition(2), gssf.getStyledTextWrapper().selectionMultirange().getStart());
		assertEquals(view.getOffsetAtNucleotideReverseComplementPosition(4), gssf.getStyledTextWrapper().selectionMultirange().getEnd());
		export("Export to FASTA file...", dir.resolve("motif.fa").toFile(), "OK");
		// The record is named after the motif and holds the residues as read on the complement.
		assertEquals(">m|ttt\nTTT\n", read(dir.resolve("motif.fa").toFile()));
		assertMapShown("TIME - m");
	}

	@Test
	void cancellingTheOrfSearchOnTheReverseStrandKeepsTheSequence() throws Exception {
		// 400,000 bases make the search slow enough to cancel partway.
		String bases = "AACG".repeat(100000);
		open("long.fa", ">long\n" + bases + "\n");
		StringBuilder residues = gssf.getSequence().getSequenceStringBuilder();
		// Polls every millisecond until the first residue is no longer 'A'. At that point the
		// reverse-strand search has changed the sequence in place, and Cancel is pressed in the
		// progress dialog.
		Runnable cancelOnTheReverseStrand = new Runnable() {
			public void run() {
				if (residues.charAt(0) == 'A') {
					display.timerExec(1, this);
					return;
				}
				for (Shell s : display.getShells()) {
					if ("Progress Information".equals(s.getText())) {
						press(s, "Cancel");
					}
				}
			}
		};
		answer("Find ORFs", s -> {
			display.timerExec(1, cancelOnTheReverseStrand);
			press(s, "OK");
			press(s, "Cancel");
		});
		shortcut('f', SWT.MOD1);
		// A cancelled search adds no annotation tab, and the residues must be exactly the original
		// ones again.
		assertEquals(0, gssf.getAnnotationsComposite().annotationTabsCount());
		assertTrue(bases.contentEquals(residues));
	}
}
