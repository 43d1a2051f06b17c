/*
 * Styles each line of a sequence StyledText for selection drawn from a Multirange rather than from
 * the widget's own selection. lineGetStyle first asks foreground for a per-character colour, then
 * overwrites the selected characters with the selection colours. It then packs runs of equal
 * colours into StyleRanges. Subclasses change only foreground.
 */
package com.calvetro.time.tab_composite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;

/**
 * Paints the selection of a sequence text, which the text keeps in a Multirange rather than in the
 * widget: the selected characters of each line in the selection colours.
 */
public class ProteinSequenceCompositeLineStyleListener implements LineStyleListener {

	private final Multirange selection;
	private final Color selectionForeground;
	private final Color selectionBackground;

	public ProteinSequenceCompositeLineStyleListener(ProteinSequenceSashForm parent,
			ProteinSequenceSashForm.ProteinSequenceStyledTextWrapper wrapper, Color selectionForeground,
			Color selectionBackground) {
		this(wrapper.selectionMultirange(), selectionForeground, selectionBackground);
	}

	/**
	 * Package-private so the genetic subclass can pass its wrapper's Multirange directly.
	 */
	ProteinSequenceCompositeLineStyleListener(Multirange selection, Color selectionForeground,
			Color selectionBackground) {
		this.selection = selection;
		this.selectionForeground = selectionForeground;
		this.selectionBackground = selectionBackground;
	}

	/**
	 * The foreground of a character that is not selected, or null for the widget's own.
	 */
	Color foreground(int lineOffset, char c) {
		return null;
	}

	@Override
	public void lineGetStyle(LineStyleEvent event) {
		int length = event.lineText.length();
		Color[] foregrounds = new Color[length];
		Color[] backgrounds = new Color[length];
		for (int i = 0; i < length; i++) {
			foregrounds[i] = foreground(event.lineOffset, event.lineText.charAt(i));
		}
		for (Point range : selection) {
			// Range bounds are clipped to the line: with line offset 100, line length 60 and range
			// (90, 20), i runs from 0 to 10, covering characters 100 to 109.
			for (int i = Math.max(0, range.x - event.lineOffset); i < Math.min(length, range.x + range.y - event.lineOffset); i++) {
				foregrounds[i] = selectionForeground;
				backgrounds[i] = selectionBackground;
			}
		}
		List<StyleRange> styles = new ArrayList<StyleRange>();
		for (int i = 0; i < length; i++) {
			// Characters with no colour at all get no StyleRange, which splits runs around them.
			if (foregrounds[i] == null && backgrounds[i] == null) {
				continue;
			}
			StyleRange last = styles.isEmpty() ? null : styles.get(styles.size() - 1);
			// A run grows only while positions are contiguous and both colours are the same Color
			// objects, compared by reference.
			if (last != null && last.start + last.length == event.lineOffset + i && last.foreground == foregrounds[i]
					&& last.background == backgrounds[i]) {
				last.length++;
			} else {
				styles.add(new StyleRange(event.lineOffset + i, 1, foregrounds[i], backgrounds[i]));
			}
		}
		event.styles = styles.toArray(new StyleRange[styles.size()]);
	}
}
