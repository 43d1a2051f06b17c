/*
 * Holds a selection as a list of (offset, length) Points sorted by offset, for code that paints or
 * reads the selection. add keeps the order by insertion; ranges are never merged, and overlaps are
 * kept. Callers get the live Points through get and the iterator, so edits change the selection
 * directly.
 */
package com.calvetro.time.tab_composite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Point;

/**
 * A selection made of text ranges, each a Point with the offset in x and the length in y, kept in
 * offset order. The ranges are the live objects, so callers may adjust them in place.
 */
public class Multirange implements Iterable<Point> {

	private final List<Point> ranges = new ArrayList<Point>();

	public void reset() {
		ranges.clear();
	}

	/**
	 * Adds a range, whatever order the ranges come in.
	 */
	public void add(int offset, int length) {
		// The scan skips every range with an offset at or before the new one, so equal offsets
		// keep their insertion order. With ranges at 0 and 10, adding 5 inserts at index 1.
		int i = 0;
		while (i < ranges.size() && ranges.get(i).x <= offset) {
			i++;
		}
		ranges.add(i, new Point(offset, length));
	}

	public int size() {
		return ranges.size();
	}

	public Point get(int index) {
		return ranges.get(index);
	}

	@Override
	public Iterator<Point> iterator() {
		return ranges.iterator();
	}

	/**
	 * The number of characters selected.
	 */
	public int getTotalLength() {
		// Overlapping ranges are counted once for each range.
		int total = 0;
		for (Point range : ranges) {
			total += range.y;
		}
		return total;
	}

	/**
	 * The offset of the first selected character, 0 with no selection.
	 */
	public int getStart() {
		return ranges.isEmpty() ? 0 : ranges.get(0).x;
	}

	/**
	 * The offset of the last selected character, 0 with no selection.
	 */
	public int getEnd() {
		if (ranges.isEmpty()) {
			return 0;
		}
		Point last = ranges.get(ranges.size() - 1);
		// The last range by offset, which need not end furthest. A range (20, 5) ends at 24; an
		// empty last range gives its offset minus one.
		return last.x + last.y - 1;
	}
}
