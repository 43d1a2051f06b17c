/*
 * Holds the built text as one string plus the start offset of each line, and answers the
 * StyledTextContent queries from them. A view builds its lines with appendSymbol, installs them
 * with setLines, then calls notifyListenersAfter. column, residueAtColumn and offsetOfPosition
 * convert between residue indexes and columns under the delimiter layout that appendSymbol
 * produces, and each view supplies getLineSkip for its own group height.
 */
package com.calvetro.javabiotoolkit.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;

/**
 * The text plumbing both views share: the lines, their offsets, the listeners, and the columns of
 * a content line. The text is never edited through StyledTextContent; a view rebuilds it.
 */
abstract class SequenceTextContent implements ISequenceView {

	static final int BLOCK_SIZE = 10;
	static final String DELIMITER = "|";
	static final int TOP_PAD_LINES = 1;

	private String text = "";
	private int[] lineStarts = { 0 };
	private final List<TextChangeListener> listeners = new ArrayList<TextChangeListener>();

	/**
	 * Rounds a requested line width down to whole blocks, one block at least.
	 */
	static int wholeBlocks(int symbols) {
		// A request of 25 gives 20, while 5, 0 or a negative value gives 10.
		return Math.max(BLOCK_SIZE, symbols - symbols % BLOCK_SIZE);
	}

	/**
	 * The column of the k-th residue of a content line: one delimiter follows each block.
	 */
	static int column(int k) {
		// Residue 10 sits at column 11, after the first delimiter, and residue 25 at column 27.
		return k + k / BLOCK_SIZE;
	}

	/**
	 * The residue index for a column; a delimiter column gives the residue after it.
	 */
	static int residueAtColumn(int column) {
		// Columns 21 (the second delimiter) and 22 both give residue 20, since 21 / 11 * 10 +
		// min(10, 10) = 20 and 22 / 11 * 10 + 0 = 20.
		return column / (BLOCK_SIZE + 1) * BLOCK_SIZE + Math.min(column % (BLOCK_SIZE + 1), BLOCK_SIZE);
	}

	/**
	 * The offset of a residue position on a line of its row group, lineSymbols residues a line;
	 * the length itself gives the offset right after the last residue, on the last line.
	 */
	int offsetOfPosition(int position, int length, int lineSymbols, int lineInGroup) {
		int group = position / lineSymbols;
		int k = position % lineSymbols;
		// When the end of the sequence falls exactly on a line boundary, the offset stays at the
		// end of that last line instead of moving to a group that does not exist.
		if (position == length && k == 0 && position > 0) {
			group--;
			k = lineSymbols;
		}
		return getOffsetAtLine(group * getLineSkip() + lineInGroup) + column(k);
	}

	/**
	 * Appends residues to a content line, with a delimiter after every whole block.
	 */
	static void appendSymbol(StringBuilder line, int k, char symbol) {
		line.append(symbol);
		// The delimiter follows residues 9, 19 and so on, so a full line ends with a delimiter.
		if ((k + 1) % BLOCK_SIZE == 0) {
			line.append(DELIMITER);
		}
	}

	/**
	 * Installs a new text made of the given lines, joined by the line delimiter.
	 */
	void setLines(List<String> lines) {
		StringBuilder sb = new StringBuilder();
		int[] starts = new int[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			if (i > 0) {
				sb.append(getLineDelimiter());
			}
			// Each one-character delimiter makes the starts strictly increasing, which the binary
			// search in getLineAtOffset depends on.
			starts[i] = sb.length();
			sb.append(lines.get(i));
		}
		text = sb.toString();
		lineStarts = starts;
	}

	abstract int getLineSkip();

	/**
	 * True for the pad line of the first row group. Any other index, -1 included, gives false.
	 */
	public boolean isTopLine(int line) {
		return line >= 0 && line < TOP_PAD_LINES;
	}

	/**
	 * True for the pad line of every row group after the first.
	 */
	public boolean isSkipLine(int line) {
		return line >= TOP_PAD_LINES && line < getLineCount() && line % getLineSkip() < TOP_PAD_LINES;
	}

	public String getDelimiterString() {
		return DELIMITER;
	}

	/**
	 * Tells the listeners, a StyledText among them, that the whole text was replaced. Call it on
	 * the UI thread once the text is rebuilt.
	 */
	public void notifyListenersAfter() {
		// Listeners are notified from a copy of the list, so a listener may add or remove
		// listeners while being notified.
		for (TextChangeListener listener : new ArrayList<TextChangeListener>(listeners)) {
			listener.textSet(new TextChangedEvent(this));
		}
	}

	@Override
	public void addTextChangeListener(TextChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeTextChangeListener(TextChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public int getCharCount() {
		return text.length();
	}

	@Override
	public String getLine(int lineIndex) {
		// The line's end stops before the next line's delimiter, so the returned line never
		// contains it.
		int end = lineIndex + 1 < lineStarts.length ? lineStarts[lineIndex + 1] - getLineDelimiter().length() : text.length();
		return text.substring(lineStarts[lineIndex], end);
	}

	@Override
	public int getLineAtOffset(int offset) {
		int i = Arrays.binarySearch(lineStarts, offset);
		return i >= 0 ? i : -i - 2;
	}

	@Override
	public int getLineCount() {
		return lineStarts.length;
	}

	@Override
	public String getLineDelimiter() {
		return "\n";
	}

	@Override
	public int getOffsetAtLine(int lineIndex) {
		return lineStarts[lineIndex];
	}

	@Override
	public String getTextRange(int start, int length) {
		return text.substring(start, start + length);
	}

	/**
	 * The text is read only: edits go to the sequence, and the view is rebuilt from it.
	 */
	@Override
	public void replaceTextRange(int start, int replaceLength, String newText) {
	}

	/**
	 * The text is read only: edits go to the sequence, and the view is rebuilt from it.
	 */
	@Override
	public void setText(String newText) {
	}
}
