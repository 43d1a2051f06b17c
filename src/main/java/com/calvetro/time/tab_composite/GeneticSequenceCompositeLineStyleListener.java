/*
 * Extends the protein listener's selection painting with a foreground rule for genetic sequence
 * views. On lines the view reports as reading frame lines, 'M' gets the start colour and '*' the
 * stop colour; all other characters keep the widget default. Selection colours, applied by the
 * superclass, still override these.
 */
package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.views.GeneticSequenceView;

import org.eclipse.swt.graphics.Color;

/**
 * Paints the selection of a DNA text and, on the reading frame lines, the amino acids of start
 * codons (M) and of stop codons (*) in their colours.
 */
public class GeneticSequenceCompositeLineStyleListener extends ProteinSequenceCompositeLineStyleListener {

	private final GeneticSequenceSashForm parent;
	private Color startAminosColor;
	private Color stopAminosColor;

	public GeneticSequenceCompositeLineStyleListener(GeneticSequenceSashForm parent,
			GeneticSequenceSashForm.GeneticSequenceStyledTextWrapper wrapper, Color selectionForeground,
			Color selectionBackground, Color startAminosColor, Color stopAminosColor) {
		// Shares the wrapper's live selection, so changes to the selection show on the next
		// repaint.
		super(wrapper.selectionMultirange(), selectionForeground, selectionBackground);
		this.parent = parent;
		this.startAminosColor = startAminosColor;
		this.stopAminosColor = stopAminosColor;
	}

	/**
	 * The new colour takes effect on the next painting. The listener never disposes its colours;
	 * whoever created them must keep them alive.
	 */
	public void setStartAminosColor(Color color) {
		startAminosColor = color;
	}

	public void setStopAminosColor(Color color) {
		stopAminosColor = color;
	}

	@Override
	Color foreground(int lineOffset, char c) {
		GeneticSequenceView view = (GeneticSequenceView) parent.getView();
		// Every character of a line shares its line offset, so the line is found once per
		// character from that offset.
		int line = view.getLineAtOffset(lineOffset);
		if (view.isFrameF1Line(line) || view.isFrameF2Line(line) || view.isFrameF3Line(line) || view.isFrameR1Line(line)
				|| view.isFrameR2Line(line) || view.isFrameR3Line(line)) {
			// A null foreground leaves the widget's own colour.
			return c == 'M' ? startAminosColor : c == '*' ? stopAminosColor : null;
		}
		return null;
	}
}
