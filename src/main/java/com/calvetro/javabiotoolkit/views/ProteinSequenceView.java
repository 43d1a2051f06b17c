/*
 * Lays a protein out as pairs of a pad line and a residue line for a StyledText, and maps offsets
 * to residue indexes and back. setSequence and setSymbolsPerLine only store values.
 * updateAndTextSet rebuilds the text through the shared appendSymbol and setLines, then notifies
 * the listeners itself. The offset methods match the text only once it has run after a change.
 */
package com.calvetro.javabiotoolkit.views;

import com.calvetro.javabiotoolkit.ProteinSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * The formatted text of a protein: each row group is a pad line and a line of
 * getSymbolsPerLine() residues. Positions are 0-based residue indexes.
 */
public class ProteinSequenceView extends SequenceTextContent {

	private static final int DEFAULT_SYMBOLS_PER_LINE = 50;

	private ProteinSequence ps;
	private int symbolsPerLine;

	public ProteinSequenceView(ProteinSequence ps) {
		this(ps, DEFAULT_SYMBOLS_PER_LINE);
	}

	public ProteinSequenceView(ProteinSequence ps, int symbolsPerLine) {
		this.ps = ps;
		setSymbolsPerLine(symbolsPerLine);
	}

	/**
	 * Replaces the sequence shown; updateAndTextSet lays it out.
	 */
	public void setSequence(ProteinSequence ps) {
		this.ps = ps;
	}

	/**
	 * Rebuilds the text and tells the listeners; call it on the UI thread.
	 */
	public void updateAndTextSet() {
		StringBuilder residues = ps.getSequenceStringBuilder();
		// There is at least one group, so an empty protein still yields a pad line and an empty
		// residue line.
		int groups = Math.max(1, (residues.length() + symbolsPerLine - 1) / symbolsPerLine);
		List<String> lines = new ArrayList<String>(groups * getLineSkip());
		for (int g = 0; g < groups; g++) {
			StringBuilder line = new StringBuilder();
			for (int i = g * symbolsPerLine; i < Math.min(residues.length(), (g + 1) * symbolsPerLine); i++) {
				appendSymbol(line, i - g * symbolsPerLine, residues.charAt(i));
			}
			// The pad line goes first, so isProteinLine, which tests line % 2 >= 1, finds the
			// residue lines.
			lines.add("");
			lines.add(line.toString());
		}
		setLines(lines);
		notifyListenersAfter();
	}

	@Override
	public int getLineSkip() {
		return TOP_PAD_LINES + 1;
	}

	public int getTopPadLines() {
		return TOP_PAD_LINES;
	}

	public int getSymbolsPerLine() {
		return symbolsPerLine;
	}

	/**
	 * Sets the residues a line holds, rounded down to whole blocks.
	 */
	public void setSymbolsPerLine(int symbolsPerLine) {
		this.symbolsPerLine = wholeBlocks(symbolsPerLine);
	}

	public boolean isProteinLine(int line) {
		return line >= 0 && line < getLineCount() && line % getLineSkip() >= TOP_PAD_LINES;
	}

	public int lineAtOffset(int offset) {
		return getLineAtOffset(offset);
	}

	/**
	 * The residue under an offset of a protein line; a delimiter or the end of a line gives the
	 * residue after it, and any other line the first residue of its row group. Never throws for
	 * an offset of the text.
	 */
	public int positionInProteinAtOffset(int offset) {
		int line = getLineAtOffset(offset);
		int from = line / getLineSkip() * symbolsPerLine;
		// Clamping k to symbolsPerLine maps the end of a full line, column 55 for 50 residues, to
		// the first residue of the next group.
		int k = isProteinLine(line) ? residueAtColumn(offset - getOffsetAtLine(line)) : 0;
		return Math.max(0, Math.min(from + Math.min(k, symbolsPerLine), ps.getLength()));
	}

	/**
	 * The offset of a residue (0 to the length, the length being right after the last one).
	 */
	public int offsetInProteinAtPosition(int position) {
		if (position < 0 || position > ps.getLength()) {
			throw new IndexOutOfBoundsException("Position " + position + " is outside the protein");
		}
		return offsetOfPosition(position, ps.getLength(), symbolsPerLine, TOP_PAD_LINES);
	}
}
