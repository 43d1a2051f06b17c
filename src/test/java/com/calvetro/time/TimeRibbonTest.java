/*
 * Runs the ribbon's sequence commands (translation, geometry, orientation, ORF and motif finding)
 * through their dialogs. The dialogs are reached either by shortcut or by the ribbon toolbar
 * button. The checks cover the view's lines, the stored sequence and the annotation tabs. The
 * colours of the translated residues are checked by copying the drawn text back from the screen
 * and testing its pixels.
 */
package com.calvetro.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.menutoolbar.file.FileOpenFastaFileAction;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

class TimeRibbonTest extends TimeTestBase {

	private void open(String name, String text) throws Exception {
		new FileOpenFastaFileAction(main).run(fasta(name, text));
		flush();
	}

	private void ribbonButton(String label) {
		for (ToolItem item : find(main, ToolBar.class).get(0).getItems()) {
			if (item.getText().equals(label)) {
				// Every item with the label is notified directly, with no click, so its place on
				// the toolbar does not matter.
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		flush();
	}

	/**
	 * Checks a check box, or chooses a radio button among its siblings, and notifies it.
	 */
	private static void choose(Shell s, String label) {
		for (Button b : find(s, Button.class)) {
			if (label.equals(b.getText())) {
				// setSelection on a radio button does not clear its siblings in SWT, so the whole
				// parent is cleared first. The Selection event then lets the dialog react as if
				// the button had been clicked.
				if ((b.getStyle() & SWT.RADIO) != 0) {
					for (Button sibling : find(b.getParent(), Button.class)) {
						sibling.setSelection(false);
					}
				}
				b.setSelection(true);
				b.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	/**
	 * Whether the character at the offset is drawn in the colour: some pixel of it is the colour
	 * blended with the white background, as anti-aliased text is.
	 */
	private boolean drawnIn(StyledText st, int offset, RGB rgb) {
		// Events are processed for half a second, then redraw and update force a fresh paint, so
		// the copied pixels show the current styles.
		long until = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < until) {
			flush();
		}
		st.redraw();
		st.update();
		// An empty range at the offset gives the box of that one character. Each pixel value goes
		// through the palette to get its RGB.
		Rectangle r = st.getTextBounds(offset, offset);
		Image image = new Image(display, r.width, r.height);
		GC gc = new GC(st);
		gc.copyArea(image, r.x, r.y);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();


		for (int x = 0; x < r.width; x++) {
			for (int y = 0; y < r.height; y++) {
				if (blendOf(data.palette.getRGB(data.getPixel(x, y)), rgb)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tests whether the pixel could be the colour mixed with white. For each channel, s = (p - c)
	 * / (255 - c) is the share of white, and every channel must give the same share within 0.05.
	 * For example, with blue (0,0,255), the pixel (102,102,255) gives 0.4 twice and passes, while
	 * (128,64,255) gives 0.5 and 0.25 and fails.
	 */
	private static boolean blendOf(RGB pixel, RGB colour) {
		int[] p = { pixel.red, pixel.green, pixel.blue };
		int[] c = { colour.red, colour.green, colour.blue };
		double share = -1;
		for (int i = 0; i < 3; i++) {
			// A channel already at 255 in the colour cannot show the share, so that channel only
			// has to stay near white.
			if (c[i] == 255) {
				if (p[i] < 250) {
					return false;
				}
				continue;
			}
			double s = (p[i] - c[i]) / (255.0 - c[i]);
			if (share >= 0 && Math.abs(s - share) > 0.05) {
				return false;
			}
			share = s;
		}
		// A share below 0.8 means that at least a fifth of the pixel is the colour. A colour of
		// pure white leaves the share at -1 and never matches.
		return share >= 0 && share < 0.8;
	}

	private String sequence() {
		return ((BioSequenceSashForm) tab()).getSequence().toString();
	}

	@Test
	void translateShowsFramesInTheChosenCode() throws Exception {
		open("t.fa", ">t\nATGAAATGACCCTAA\n");
		answer("Translate", s -> {
			choose(s, "+1");
			Combo code = find(s, Combo.class).get(0);
			code.select(code.indexOf("Vertebrate mitochondrial"));
			press(s, "OK");
		});
		shortcut('t', SWT.MOD1);
		GeneticSequenceView view = (GeneticSequenceView) ((GeneticSequenceSashForm) tab()).getView();
		StyledText st = sequenceText();
		assertTrue(view.isFrameF1Line(1));
		// In the vertebrate mitochondrial code, ATG AAA TGA CCC TAA reads M K W P *. Each residue
		// letter sits in the middle column of its codon.
		assertEquals(" M  K  W  |P  * ", st.getLine(1));
		RGB blue = new RGB(0, 0, 255);
		// Offset 1 is the M of ATG, which is drawn in blue. Offset 14 is the stop, which is drawn
		// in red. Offset 4, the K, is not drawn in blue.
		assertTrue(drawnIn(st, st.getOffsetAtLine(1) + 1, blue));
		assertTrue(drawnIn(st, st.getOffsetAtLine(1) + 14, new RGB(255, 0, 0)));
		assertFalse(drawnIn(st, st.getOffsetAtLine(1) + 4, blue));
		answer("Translate", s -> press(s, "Cancel"));
		ribbonButton("Translate");
	}

	@Test
	void geometrySwitchesToSingleStrandedRna() throws Exception {
		open("g.fa", ">g\nACGTT\n");
		answer("Sequence geometry", s -> {
			choose(s, "RNA");
			choose(s, "Single stranded");
			press(s, "OK");
		});
		shortcut('g', SWT.MOD1);
		GeneticSequenceView view = (GeneticSequenceView) ((GeneticSequenceSashForm) tab()).getView();
		assertTrue(view.isRnaForwardLine(1));
		assertEquals("ACGUU", sequenceText().getLine(1));
		// Only two lines remain, so no complement line is shown.
		assertEquals(2, sequenceText().getLineCount());
	}

	@Test
	void orientationChangesDnaAndProteins() throws Exception {
		open("o.fa", ">o\nAACGTT\n");
		answer("Sequence orientation", s -> {
			choose(s, "Reverse complement");
			press(s, "OK");
		});
		ribbonButton("Orientation");
		// AACGTT is its own reverse complement, so the first change keeps the sequence as it was.
		assertEquals("AACGTT", sequence());
		answer("Sequence orientation", s -> {
			choose(s, "Complement");
			press(s, "OK");
		});
		shortcut('r', SWT.MOD1);
		assertEquals("TTGCAA", sequence());
		assertTrue(tab().canSave());
		open("p.fa", ">p\nMKWVLE\n");
		answer("Sequence orientation", s -> {
			// A protein can only be reversed, so the dialog offers a single radio button.
			assertEquals(1, find(s, Button.class).stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0).count());
			press(s, "OK");
		});
		shortcut('r', SWT.MOD1);
		assertEquals("ELVWKM", sequence());
	}

	@Test
	void findOrfsAndMotifsOpenAnnotationTabs() throws Exception {
		open("f.fa", ">f\nATGAAATAGCCCTTTCAT\n");
		answer("Find ORFs", s -> {
			find(s, Spinner.class).get(0).setSelection(9);
			press(s, "OK");
		});
		shortcut('f', SWT.MOD1);
		CTabFolder annotations = find(((BioSequenceSashForm) tab()).getAnnotationsComposite(), CTabFolder.class).get(0);
		assertEquals("ORFs >= 9", annotations.getItem(0).getText());
		answer("Find motifs", s -> {
			find(s, Text.class).get(0).setText("aaa\nGGG");
			press(s, "OK");
		});
		ribbonButton("Find motifs");
		// Both motifs of one search go into one annotation tab, next to the ORF tab.
		assertEquals(2, annotations.getItemCount());
		open("p.fa", ">p\nMKWVLKW\n");
		answer("Find motifs", s -> {
			find(s, Text.class).get(0).setText("KW");
			press(s, "OK");
		});
		shortcut('m', SWT.MOD1);
		assertEquals(1, ((BioSequenceSashForm) tab()).getAnnotationsComposite().annotationTabsCount());
		assertFalse(tab().canTranslate() || tab().canFindORFs());
	}
}
