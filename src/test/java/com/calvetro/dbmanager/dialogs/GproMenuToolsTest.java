/*
 * Runs the file tools of the application's menus on two small FASTA files, each through the dialog
 * or action its menu opens, in a shell built fresh for every test. A timer registered before the
 * blocking open fills the dialog's fields and presses OK, and a second answer dismisses the result
 * message. Each tool's output, written to the temporary folder, is read back as text.
 */
package com.calvetro.dbmanager.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.SwtTestBase;
import com.calvetro.dbeditor.EditorSites;
import com.calvetro.dbeditor.editors.ManagementFilesEditor;
import com.calvetro.dbeditor.editors.ManagementFilesEditorInput;
import com.calvetro.dbmanager.actions.GeometryFolderAction;
import com.calvetro.dbmanager.actions.OrientationFolderAction;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitByBlocksComposite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The file tools of the GPRO menus, each through the dialog or action its menu entry opens, on
 * two FASTA files.
 */
class GproMenuToolsTest extends SwtTestBase {

	private File a, b;
	private Shell shell;

	@BeforeEach
	void files() throws Exception {
		// a1 is 12 bases with one N, a2 is 6 bases of which 4 are N, and b1 is 14 bases; the
		// worked results below rest on these.
		a = fasta("a.fa", ">a1 x\nATGAAATAGCCN\n>a2\nNNNNGG\n");
		b = fasta("b.fa", ">b1 x\nCCCATGTTTTGACC\n");
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(900, 700);
		shell.open();
	}

	private String out(String name) throws Exception {
		return read(dir.resolve(name).toFile());
	}

	/**
	 * The editable text fields of a dialog, in order.
	 */
	private static List<Text> fields(Shell s) {
		List<Text> fields = new ArrayList<Text>();
		for (Text t : find(s, Text.class)) {
			if (t.getEditable()) {
				fields.add(t);
			}
		}
		return fields;
	}

	/**
	 * Runs a files dialog on a and b, writing to the temporary folder, and answers its result.
	 */
	private void run(DBManagerFilesDialog dialog, String title, String result, Consumer<Shell> options) {
		answer(title, s -> {
			// The input list is filled directly with both paths, and the first editable field gets
			// the output folder.
			find(s, org.eclipse.swt.widgets.List.class).get(0).setItems(a.getPath(), b.getPath());
			fields(s).get(0).setText(dir.toString());
			options.accept(s);
			press(s, "OK");
		});
		// Registered before open, so the result message is answered inside the same blocking call.
		answer(result, "OK");
		dialog.open();
	}

	@Test
	void orientationAndGeometryAskForTheirChoice() throws Exception {
		answer("Change orientation in fasta files", "Reverse complement");
		answer("Done", "OK");
		new OrientationFolderAction().run(new File[] { a, b });
		// Reversing CCCATGTTTTGACC and pairing each base gives GGTCAAAACATGGG.
		assertEquals(">b1 x\nGGTCAAAACATGGG\n", out("b_revcomp.fa"));
		answer("Change geometry in fasta files", "DNA to RNA");
		answer("Done", "OK");
		new GeometryFolderAction().run(new File[] { a, b });
		// T becomes U and N stays, in every record of a.
		assertEquals(">a1 x\nAUGAAAUAGCCN\n>a2\nNNNNGG\n", out("a_rna.fa"));
	}

	@Test
	void filterSequencesJoinsTheMatchesAndRefusesAMinimumOverTheMaximum() throws Exception {
		DBManagerSequencesJoinFolderDialog dialog = new DBManagerSequencesJoinFolderDialog(shell);
		answer("Filter sequences in fasta files", s -> {
			find(s, org.eclipse.swt.widgets.List.class).get(0).setItems(a.getPath(), b.getPath());
			fields(s).get(0).setText(" x");
			fields(s).get(1).setText(dir.resolve("joined.fa").toString());
			find(s, Spinner.class).get(0).setSelection(20);
			find(s, Spinner.class).get(1).setSelection(19);
			press(s, "OK");
			// A minimum of 20 over a maximum of 19 is refused and the dialog stays open, so the
			// minimum can be lowered.
			assertEquals("The minimum length is over the maximum length.", dialog.getErrorMessage());
			find(s, Spinner.class).get(0).setSelection(10);
			// With a range of 10 to 19, a1 at 12 bases and b1 at 14 both fit.
			press(s, "OK");
		});
		answer("Done", "OK");
		dialog.open();
		assertEquals(">a1 x\nATGAAATAGCCN\n>b1 x\nCCCATGTTTTGACC\n", out("joined.fa"));
	}

	@Test
	void theFilesEditorSortsAndSplitsEveryListedFile() throws Exception {
		ManagementFilesEditor editor = new ManagementFilesEditor();
		editor.init(EditorSites.site(shell, editor), new ManagementFilesEditorInput(new File[] { a, b }));
		editor.createPartControl(shell);
		shell.layout();
		editor.ShowSortSequencesTab();
		answer("Done", "OK");
		press(shell, "Sort");
		// a is already in header order, so the sorted copy matches it.
		assertEquals(">a1 x\nATGAAATAGCCN\n>a2\nNNNNGG\n", out("a_sorted.fa"));
		editor.ShowSplitFilesTab();
		SplitByBlocksComposite blocks = find(shell, SplitByBlocksComposite.class).get(0);
		// One record per block: a splits into 2 files and b into 1, hence 3 files written, with
		// a_block2 holding a2.
		find(blocks, Spinner.class).get(0).setSelection(1);
		answer("Done", s -> {
			assertTrue(find(s, Label.class).stream().anyMatch(l -> l.getText().startsWith("3 files written")));
			press(s, "OK");
		});
		press(blocks, "Split");
		assertEquals(">a2\nNNNNGG\n", out("a_block2.fa"));
	}

	@Test
	void orfTranslationAndMotifDialogsWriteToTheOutputFolder() throws Exception {
		DBManagerFindORFsFolderDialog orfs = new DBManagerFindORFsFolderDialog(shell);
		answer("Find ORFs in fasta files", s -> {
			fields(s).get(0).setText(dir.toString());
			press(s, "OK");
			// Without input files, OK is refused with this message, and Cancel closes the dialog.
			assertEquals("No input file was chosen.", orfs.getErrorMessage());
			press(s, "Cancel");
		});
		orfs.open();
		run(new DBManagerFindORFsFolderDialog(shell), "Find ORFs in fasta files", "Done",
				s -> find(s, Spinner.class).get(0).setSelection(9));
		assertEquals(">a1 x(1-9) [FRAME_1_PLUS]\nATGAAATAG\n", out("a_orfs.fa"));
		assertEquals(">b1 x(4-12) [FRAME_1_PLUS]\nATGTTTTGA\n", out("b_orfs.fa"));
		run(new DBManagerTranslateToProteinsFolderDialog(shell), "Translate nucleotide sequences in fasta files to proteins",
				"Done", s -> {
				});
		// Codons ATG AAA TAG CCN give M K * X; in a2, NNN and NGG both hold N and give X.
		assertEquals(">a1 x\nMK*X\n>a2\nXX\n", out("a_aa.fa"));
		run(new DBManagerFindMotifFolderDialog(shell), "Find motifs in fasta files", "Done",
				s -> fields(s).get(1).setText("tttt"));
		// Only b1 contains tttt, and its record is written whole.
		assertEquals(">b1 x\nCCCATGTTTTGACC\n", out("b_motifs.fa"));
	}

	@Test
	void curationAndStatisticsDialogs() throws Exception {
		run(new DBManagerCurationMaskRepeatsDialog(shell), "Remove/mask sequences having a designated percentage of nucleotides/repeats",
				"Done", s -> find(s, Spinner.class).get(0).setSelection(50));
		// At 50, a2 (4 Ns in 6 bases) is dropped and a1 (1 N in 12 bases) is kept.
		assertEquals(">a1 x\nATGAAATAGCCN\n", out("a_curated.fa"));
		run(new DBManagerInferSizesFolderDialog(shell), "Infer sequence sizes in fasta files", "Figures", s -> {
		});
		// Each line is a header and a length, separated by a tab: b1 x has 14 bases.
		assertEquals("b1 x\t14\n", out("b_sizes.txt"));
		answer("Figures", s -> {
			// b1 holds 5 C and 2 G in 14 bases, so GC is 7 of 14, or 50 %.
			assertTrue(find(s, Label.class).stream().anyMatch(l -> l.getText().contains("b.fa\nSequences: 1\n")
					&& l.getText().contains("GC: 50 %")));
			press(s, "OK");
		});
		// The "Figures" answer above is registered first, because the metrics dialog also ends in
		// that dialog.
		DBManagerOverallMetricsFolderDialog metrics = new DBManagerOverallMetricsFolderDialog(shell);
		answer("Overall metrics in nucleotide fasta files", s -> {
			find(s, org.eclipse.swt.widgets.List.class).get(0).setItems(a.getPath(), b.getPath());
			press(s, "OK");
		});
		metrics.open();
	}
}
