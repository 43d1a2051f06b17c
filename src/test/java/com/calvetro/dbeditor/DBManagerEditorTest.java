/*
 * Builds the manager editor in a plain shell with a stub site and calls its tool bar methods
 * directly. Each dialog they open is answered through timers registered beforehand. Inputs are
 * written to the test's temporary folder, and the tools' output files are read back from beside
 * them and compared as text.
 */
package com.calvetro.dbeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.SwtTestBase;
import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbeditor.editors.DBManagerEditorInput;
import com.calvetro.dbmanager.FileSequenceLoaderComposite;
import com.calvetro.dbmanager.dialogs.MotifViewerComposite;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The Multi-FASTA Manager's jobs, through its tool bar, on a FASTA file and a FASTQ file.
 */
class DBManagerEditorTest extends SwtTestBase {

	private Shell shell;
	private DBManagerEditor editor;

	private void open(File file) throws Exception {
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 600);
		shell.open();
		editor = new DBManagerEditor();
		// init comes before createPartControl, in the order the workbench calls them. The site
		// answers only the shell and the part.
		editor.init(EditorSites.site(shell, editor), new DBManagerEditorInput(file, false));
		editor.createPartControl(shell);
		shell.layout();
		flush();
	}

	private static void select(Table table, int row) {
		table.setSelection(row);
		// setSelection fires no event, so the listeners are notified by hand to make the editor
		// react.
		table.notifyListeners(SWT.Selection, new Event());
	}

	private StyledText shown() {
		return find(find(shell, FileSequenceLoaderComposite.class).get(0), StyledText.class).get(0);
	}

	private static void check(Shell s, String label, boolean selected) {
		for (Button b : find(s, Button.class)) {
			// Matches the label exactly, & included, unlike press.
			if (label.equals(b.getText())) {
				b.setSelection(selected);
			}
		}
	}

	@Test
	void listsAndShowsTheRecordsOfFastaAndFastq() throws Exception {
		open(fasta("reads.fq", "@r1\nACGT\n+\nIIII\n@r2\nGGCCA\n+\nIIIII\n"));
		Table list = editor.getListComposite().getTable();
		assertEquals(2, list.getItemCount());
		// Column 1 holds the length: GGCCA has 5 bases.
		assertEquals("5", list.getItem(1).getText(1));
		select(list, 1);
		assertEquals("GGCCA", shown().getText());
	}

	@Test
	void fastqFilesAreRefusedByTheToolsThatRewriteFastaRecords() throws Exception {
		open(fasta("reads.fq", "@r1\nACGT\n+\n>III\n@r2\nGG\n+\nII\n"));
		for (Runnable tool : new Runnable[] { editor::openReplaceDialog, editor::openSortDialog, editor::openEditDialog,
				editor::openSearchMultiDialog }) {
			answer("FASTQ file", "OK");
			tool.run();
		}
		// Only the input file remains, so no tool wrote an output.
		assertEquals(1, dir.toFile().list().length);
	}

	@Test
	void searchesPlainCaseSensitiveRegularAndAmbiguous() throws Exception {
		open(fasta("g.fa", ">g1\nACGTacgtAAGT\n>g2\nTTTT\n"));
		// Worked against g1 ACGTacgtAAGT. Plain "acgt" ignores case and hits at 0 and 4. Case
		// sensitive keeps only the hit at 4. A[AC]G hits ACG, acg and AAG, so the regex search
		// ignores case too. ANGT, with N as any base, hits all three four-base blocks.
		// Case-sensitive "t" hits the single lowercase t, since g2 holds only uppercase.
		String[][] searches = { { "acgt", "", "2" }, { "acgt", "Case sensitive", "1" }, { "A[AC]G", "Regular expression", "3" },
				{ "t", "Case sensitive, Ambiguous (IUPAC) bases", "1" }, { "ANGT", "Ambiguous (IUPAC) bases", "3" } };
		for (String[] search : searches) {
			answer("Search", s -> {
				find(s, Text.class).stream().filter(Text::getEditable).findFirst().get().setText(search[0]);
				check(s, "Case sensitive", search[1].contains("Case sensitive"));
				check(s, "Regular expression", search[1].contains("Regular expression"));
				check(s, "Ambiguous (IUPAC) bases", search[1].contains("Ambiguous (IUPAC) bases"));
				press(s, "Search");
				Table hits = find(s, Table.class).get(0);
				assertEquals(Integer.parseInt(search[2]), hits.getItemCount(), search[0] + " " + search[1]);
				// Selecting the last hit moves the editor's text selection to it; after the final
				// search, that is AAGT at 8 to 12.
				select(hits, hits.getItemCount() - 1);
				press(s, "Close");
			});
			editor.openSearchDialog();
		}
		// The editor keeps the ambiguity option of the last search.
		assertTrue(editor.getAmbiguous());
		assertEquals(new Point(8, 12), shown().getSelection());
		assertEquals("AAGT", shown().getSelectionText());
	}

	@Test
	void replaceSearchMultipleSortEditAndViewWriteNewFiles() throws Exception {
		open(fasta("g.fa", ">g1\nACGTACGT\n>g0 x\nTTGG\n"));
		answer("Replace", s -> {
			// Replacing CG with N turns ACGTACGT into ANTANT.
			find(s, Text.class).stream().filter(Text::getEditable).skip(1).findFirst().get().setText("N");
			find(s, Text.class).stream().filter(Text::getEditable).findFirst().get().setText("CG");
			press(s, "Replace all");
			press(s, "Close");
		});
		answer("Done", "OK");
		editor.openReplaceDialog();
		assertEquals(">g1\nANTANT\n>g0 x\nTTGG\n", read(dir.resolve("g_replaced.fa").toFile()));
		answer("Search multiple", s -> {
			// One name per line; "none" matches no record, so only g0 x is written.
			find(s, Text.class).stream().filter(Text::getEditable).findFirst().get().setText("g0 x\nnone");
			press(s, "OK");
		});
		answer("Done", "OK");
		editor.openSearchMultiDialog();
		assertEquals(">g0 x\nTTGG\n", read(dir.resolve("g_selected.fa").toFile()));
		answer("Sort sequences", "OK");
		answer("Done", "OK");
		editor.openSortDialog();
		// Sorted by header, g0 x comes before g1.
		assertEquals(">g0 x\nTTGG\n>g1\nACGTACGT\n", read(dir.resolve("g_sorted.fa").toFile()));
		// Row 1 is still g0 x, since the list keeps the file's order, and the edited copy keeps
		// that order too.
		select(editor.getListComposite().getTable(), 1);
		answer("Edit sequence", s -> {
			find(s, Text.class).stream().filter(Text::getEditable).findFirst().get().setText("g0 edited");
			press(s, "OK");
		});
		answer("Done", "OK");
		editor.openEditDialog();
		assertEquals(">g1\nACGTACGT\n>g0 edited\nTTGG\n", read(dir.resolve("g_edited.fa").toFile()));
		answer("View sequence", s -> {
			assertEquals(">g0 x\nTTGG", find(s, Text.class).get(0).getText());
			press(s, "Close");
		});
		editor.openViewDialog();
	}

	@Test
	void motifsFillTheViewerAndAreExported() throws Exception {
		open(fasta("m.fa", ">m1\nCCGAATTC\n>m2\nGAATTCGAATTC\n>m3\nAAAA\n"));
		answer("Find motifs", s -> {
			// The dialog stays open after the first OK, so its field can still be filled before
			// the second.
			press(s, "OK");
			find(s, Text.class).stream().filter(Text::getEditable).findFirst().get().setText("gaattc");
			press(s, "OK");
		});
		editor.openMotifDialog();
		MotifViewerComposite viewer = find(shell, MotifViewerComposite.class).get(0);
		// One row per hit: m1 at 3 to 8, m2 at 1 to 6 and at 7 to 12, and none for m3.
		assertEquals(3, viewer.getTable().getItemCount());
		select(viewer.getTable(), 2);
		// Row 2 is m2's second hit. The 1-based range 7 to 12 shows as the zero-based,
		// end-exclusive range 6 to 12.
		assertEquals(new Point(6, 12), shown().getSelection());
		String[][] exports = { { "Export full", "full.fa", ">m1\nCCGAATTC\n>m2\nGAATTCGAATTC\n" },
				{ "Export trimmed", "trim.fa", ">m1 gaattc 3-8\nGAATTC\n>m2 gaattc 1-6\nGAATTC\n>m2 gaattc 7-12\nGAATTC\n" },
				{ "Export report", "report.txt", "sequence\tmotif\tstart\tend\nm1\tgaattc\t3\t8\nm2\tgaattc\t1\t6\nm2\tgaattc\t7\t12\n" } };
		for (String[] export : exports) {
			File out = dir.resolve(export[1]).toFile();
			// Set up before the press, since the native save dialog blocks inside it.
			typeIntoFileDialog(out.getPath());
			press(viewer, export[0]);
			flush();
			assertEquals(export[2], read(out));
		}
	}

	@Test
	void aFileThatCouldNotBeLoadedReportsItsErrorToTheMotifSearch() throws Exception {
		File gone = dir.resolve("gone.fa").toFile();
		// gone.fa is never written, so loading it reports an error as soon as the editor opens.
		answer("Error found", "OK");
		open(gone);
		answer("Find motifs", "OK");
		// disposeShells checks that both answered dialogs actually appeared.
		editor.findMotifs(Arrays.asList("gaattc"), false, DBManagerEditor.MOTIF_EXPORT_NOEXPORT);
	}
}
