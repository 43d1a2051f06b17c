/*
 * Lays a DNA sequence out as the row-grouped text that a StyledText reads, and maps between text
 * offsets and base or codon positions. updateView copies the row flags into rows, in Row order. It
 * then builds every group line by line through symbol, which picks the base, its RNA form, its
 * complement or a translated codon, and setLines installs the result. The offset mappings read
 * rows and lineSymbolCount, so after a flag or width change, call updateView before mapping
 * offsets again.
 */
package com.calvetro.javabiotoolkit.views;

import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * The formatted text of a DNA sequence. Each row group shows getLineSymbolCount() bases, on up to
 * nine rows from top to bottom: frames +3, +2, +1, the forward strand (as DNA or RNA), the
 * complement strand, frames -1, -2, -3. A frame row shows each amino acid under the middle base
 * of its codon. Strand and frame positions are 0-based and count from the left, the 5' end of
 * the forward strand, on every row: position p of the complement strand is the base paired with
 * forward base p, and codon i of a reverse frame is its i-th codon from the left.
 */
public class GeneticSequenceView extends SequenceTextContent {

	/**
	 * The declaration order is the top-to-bottom order, and updateView relies on it matching the
	 * flags array index for index.
	 */
	private enum Row {
		F3, F2, F1, DNA_FORWARD, RNA_FORWARD, DNA_COMPLEMENT, RNA_COMPLEMENT, R1, R2, R3
	}

	private DNASequence dna;
	private GeneticCode gcode;
	private int lineSymbolCount;
	/**
	 * These flags decide which rows updateView includes; they change nothing until it runs again,
	 * and by default only the two DNA strand rows are shown.
	 */
	private boolean frameF3Enabled, frameF2Enabled, frameF1Enabled;
	private boolean dnaForwardEnabled = true, rnaForwardEnabled;
	private boolean dnaComplementEnabled = true, rnaComplementEnabled;
	private boolean frameR1Enabled, frameR2Enabled, frameR3Enabled;
	/**
	 * The rows the text was last built with, from top to bottom.
	 */
	private List<Row> rows = new ArrayList<Row>();

	/**
	 * Builds the text, one unit of work per base; safe to run outside the UI thread.
	 */
	public GeneticSequenceView(DNASequence dna, GeneticCode gcode, int lineSymbolCount, IProgressMonitor monitor) {
		// The width must be set first, since updateView divides by it; wholeBlocks keeps it at 10
		// or more.
		setLineSymbolCount(lineSymbolCount);
		updateView(dna, gcode, monitor);
	}

	/**
	 * Rebuilds the text from the sequence, the code, the line width and the rows enabled, one unit
	 * of work per base. The listeners are not told: call notifyListenersAfter on the UI thread.
	 * 
	 * @throws OperationCanceledException when the monitor is cancelled
	 */
	public void updateView(DNASequence dna, GeneticCode gcode, IProgressMonitor monitor) {
		this.dna = dna;
		this.gcode = gcode;
		List<Row> enabled = new ArrayList<Row>();
		boolean[] flags = { frameF3Enabled, frameF2Enabled, frameF1Enabled, dnaForwardEnabled, rnaForwardEnabled,
				dnaComplementEnabled, rnaComplementEnabled, frameR1Enabled, frameR2Enabled, frameR3Enabled };
		for (Row row : Row.values()) {
			if (flags[row.ordinal()]) {
				enabled.add(row);
			}
		}
		StringBuilder bases = dna.getSequenceStringBuilder();
		int length = bases.length();
		// There is at least one group, so an empty sequence still yields a pad line and one empty
		// line per row; 45 bases at 20 a line give (45 + 19) / 20 = 3 groups, the last holding 5.
		int groups = Math.max(1, (length + lineSymbolCount - 1) / lineSymbolCount);
		List<String> lines = new ArrayList<String>(groups * (enabled.size() + TOP_PAD_LINES));
		for (int g = 0; g < groups; g++) {
			int from = g * lineSymbolCount;
			int to = Math.min(length, from + lineSymbolCount);
			// The pad line comes first in each group, which is where rowOfLine, isSkipLine and the
			// offset mappings expect it.
			lines.add("");
			for (Row row : enabled) {
				StringBuilder line = new StringBuilder();
				for (int i = from; i < to; i++) {
					appendSymbol(line, i - from, symbol(row, bases, i));
				}
				lines.add(line.toString());
			}
			monitor.worked(to - from);
			// Cancellation is checked once per group; throwing here leaves rows and the text as
			// they were, since both are only replaced below.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
		// rows and the text change together, so the line lookups and offsets match the text last
		// installed.
		this.rows = enabled;
		setLines(lines);
	}

	/**
	 * The character shown at base i on a row; a frame row prints only under the middle base of a
	 * whole codon of that frame, and everything else is a space.
	 */
	private char symbol(Row row, StringBuilder bases, int i) {
		char base = bases.charAt(i);
		switch (row) {
		case DNA_FORWARD:
			return base;
		case RNA_FORWARD:
			return toRna(base);
		case DNA_COMPLEMENT:
			return DNABase.complement(base);
		case RNA_COMPLEMENT:
			return toRna(DNABase.complement(base));
		default:
			int start = frameStart(row);
			// The symbol sits under the middle base, so the codon starts one base to the left: for
			// +1, i = 1 gives codon 0, i = 4 gives codon 1, and i = 2 gives a space.
			int codonStart = i - 1;
			if (codonStart < start || (codonStart - start) % 3 != 0 || codonStart + 3 > bases.length()) {
				return ' ';
			}
			if (row == Row.F1 || row == Row.F2 || row == Row.F3) {
				return gcode.translate(bases, codonStart).getSymbol();
			}
			// A reverse frame reads the complement strand against the forward direction, so the
			// codon is the complements of bases codonStart + 2, i and codonStart, in that order.
			char[] codon = { DNABase.complement(bases.charAt(codonStart + 2)), DNABase.complement(base),
					DNABase.complement(bases.charAt(codonStart)) };
			return gcode.translate(new String(codon), 0).getSymbol();
		}
	}

	private static char toRna(char base) {
		// Only T and t change, and case is kept.
		return base == 'T' ? 'U' : base == 't' ? 'u' : base;
	}

	/**
	 * The forward index of the first base of codon 0 of a frame. A reverse frame is read on the
	 * complement from the 3' end of the forward strand, so its leftmost whole codon starts after
	 * the bases that frame leaves over: length % 3 for -1, (length + 2) % 3 for -2 and
	 * (length + 1) % 3 for -3.
	 */
	private int frameStart(Row row) {
		int length = dna.getLength();
		switch (row) {
		case F1:
			return 0;
		case F2:
			return 1;
		case F3:
			return 2;
		case R1:
			// With 10 bases, -1 starts at 1 (codons 1-3, 4-6, 7-9, the last ending on the final
			// base), -2 starts at 0 and -3 starts at 2.
			return length % 3;
		case R2:
			return (length + 2) % 3;
		default:
			return (length + 1) % 3;
		}
	}

	/**
	 * The number of whole codons in a frame, never negative; 10 bases give 3 for +1, 3 for +2
	 * (bases 1-9) and 2 for +3 (bases 2-7).
	 */
	private int codonCount(Row row) {
		return Math.max(0, (dna.getLength() - frameStart(row)) / 3);
	}

	/**
	 * Returns null for a pad line or an index outside the text; otherwise the line's place in its
	 * group, minus the pad lines, indexes rows.
	 */
	private Row rowOfLine(int line) {
		if (line < 0 || line >= getLineCount() || line % getLineSkip() < TOP_PAD_LINES) {
			return null;
		}
		return rows.get(line % getLineSkip() - TOP_PAD_LINES);
	}

	/**
	 * The text offset of base position (0 to the length) on the first of the given rows shown.
	 * The length itself gives the offset right after the last base.
	 */
	private int offsetAt(int position, Row... candidates) {
		if (position < 0 || position > dna.getLength()) {
			throw new IndexOutOfBoundsException("Position " + position + " is outside the sequence");
		}
		// The first candidate present in rows wins, so a forward position maps to the DNA row when
		// both the DNA and RNA rows are shown.
		for (Row row : candidates) {
			int r = rows.indexOf(row);
			if (r >= 0) {
				// TOP_PAD_LINES + r is the row's line within its group.
				return offsetOfPosition(position, dna.getLength(), lineSymbolCount, TOP_PAD_LINES + r);
			}
		}
		throw new IndexOutOfBoundsException("No row shows position " + position);
	}

	/**
	 * The forward index of the base under an offset on any row; an offset on a delimiter or
	 * after the last base of a line gives the base after it.
	 */
	public int nucleotideColumnAtOffset(int offset) {
		int line = getLineAtOffset(offset);
		int group = line / getLineSkip();
		int from = group * lineSymbolCount;
		// This counts the bases on the group's line, 0 for an empty sequence. Clamping to it sends
		// an offset past the line's end to the base after its last one. At 20 a line, column 10
		// (the delimiter) and column 11 both give from + 10.
		int onLine = Math.min(lineSymbolCount, dna.getLength() - from);
		return from + Math.min(residueAtColumn(offset - getOffsetAtLine(line)), Math.max(0, onLine));
	}

	/**
	 * The position of the base under an offset of a strand row, counted from the left on both
	 * strands (see the class comment).
	 */
	public int getNucleotidePositionAtOffset(int offset) {
		// Both strands are counted from the left, so the base column is the position on either
		// strand row.
		return nucleotideColumnAtOffset(offset);
	}

	public int getOffsetAtNucleotideForwardPosition(int position) {
		return offsetAt(position, Row.DNA_FORWARD, Row.RNA_FORWARD);
	}

	public int getOffsetAtNucleotideReverseComplementPosition(int position) {
		return offsetAt(position, Row.DNA_COMPLEMENT, Row.RNA_COMPLEMENT);
	}

	private int codonAtOffset(Row row, int offset) {
		int count = codonCount(row);
		if (count == 0) {
			throw new IndexOutOfBoundsException("Frame " + row + " holds no codon");
		}
		// floorDiv keeps bases left of the frame start negative so they clamp to codon 0: for +2,
		// base 0 gives floorDiv(-1, 3) = -1 and then 0.
		int codon = Math.floorDiv(nucleotideColumnAtOffset(offset) - frameStart(row), 3);
		return Math.max(0, Math.min(count - 1, codon));
	}

	private int offsetAtCodon(Row row, int codon) {
		if (codon < 0 || codon >= codonCount(row)) {
			throw new IndexOutOfBoundsException("Codon " + codon + " is outside frame " + row);
		}
		// This points at the codon's middle base, where its amino acid is drawn: codon 2 of +1 is
		// base 7.
		return offsetAt(frameStart(row) + 3 * codon + 1, row);
	}

	public int getFrameF1PositionAtOffset(int offset) {
		return codonAtOffset(Row.F1, offset);
	}

	public int getFrameF2PositionAtOffset(int offset) {
		return codonAtOffset(Row.F2, offset);
	}

	public int getFrameF3PositionAtOffset(int offset) {
		return codonAtOffset(Row.F3, offset);
	}

	public int getFrameR1PositionAtOffset(int offset) {
		return codonAtOffset(Row.R1, offset);
	}

	public int getFrameR2PositionAtOffset(int offset) {
		return codonAtOffset(Row.R2, offset);
	}

	public int getFrameR3PositionAtOffset(int offset) {
		return codonAtOffset(Row.R3, offset);
	}

	public int getOffsetAtFrameF1Position(int codon) {
		return offsetAtCodon(Row.F1, codon);
	}

	public int getOffsetAtFrameF2Position(int codon) {
		return offsetAtCodon(Row.F2, codon);
	}

	public int getOffsetAtFrameF3Position(int codon) {
		return offsetAtCodon(Row.F3, codon);
	}

	public int getOffsetAtFrameR1Position(int codon) {
		return offsetAtCodon(Row.R1, codon);
	}

	public int getOffsetAtFrameR2Position(int codon) {
		return offsetAtCodon(Row.R2, codon);
	}

	public int getOffsetAtFrameR3Position(int codon) {
		return offsetAtCodon(Row.R3, codon);
	}

	public boolean isDnaForwardLine(int line) {
		return rowOfLine(line) == Row.DNA_FORWARD;
	}

	public boolean isRnaForwardLine(int line) {
		return rowOfLine(line) == Row.RNA_FORWARD;
	}

	public boolean isDnaComplementLine(int line) {
		return rowOfLine(line) == Row.DNA_COMPLEMENT;
	}

	public boolean isRnaComplementLine(int line) {
		return rowOfLine(line) == Row.RNA_COMPLEMENT;
	}

	public boolean isFrameF1Line(int line) {
		return rowOfLine(line) == Row.F1;
	}

	public boolean isFrameF2Line(int line) {
		return rowOfLine(line) == Row.F2;
	}

	public boolean isFrameF3Line(int line) {
		return rowOfLine(line) == Row.F3;
	}

	public boolean isFrameR1Line(int line) {
		return rowOfLine(line) == Row.R1;
	}

	public boolean isFrameR2Line(int line) {
		return rowOfLine(line) == Row.R2;
	}

	public boolean isFrameR3Line(int line) {
		return rowOfLine(line) == Row.R3;
	}

	@Override
	public int getLineSkip() {
		// One pad line plus one line per row shown at the last build; with no rows enabled, every
		// line is a pad line.
		return TOP_PAD_LINES + rows.size();
	}

	public int getTopPadLineCount() {
		return TOP_PAD_LINES;
	}

	public int getBlockSize() {
		return BLOCK_SIZE;
	}

	public int getLineSymbolCount() {
		return lineSymbolCount;
	}

	/**
	 * Sets the bases a line holds, rounded down to whole blocks; updateView lays the text out
	 * again.
	 */
	public void setLineSymbolCount(int lineSymbolCount) {
		this.lineSymbolCount = wholeBlocks(lineSymbolCount);
	}

	public boolean isDnaForwardEnabled() {
		return dnaForwardEnabled;
	}

	public void setDnaDirectEnabled(boolean enabled) {
		dnaForwardEnabled = enabled;
	}

	public boolean isRnaForwardEnabled() {
		return rnaForwardEnabled;
	}

	public void setRnaForwardEnabled(boolean enabled) {
		rnaForwardEnabled = enabled;
	}

	public boolean isDnaComplementEnabled() {
		return dnaComplementEnabled;
	}

	public void setDnaComplementEnabled(boolean enabled) {
		dnaComplementEnabled = enabled;
	}

	public boolean isRnaComplementEnabled() {
		return rnaComplementEnabled;
	}

	public void setRnaComplementEnabled(boolean enabled) {
		rnaComplementEnabled = enabled;
	}

	public boolean isFrameF1Enabled() {
		return frameF1Enabled;
	}

	public void setFrameF1Enabled(boolean enabled) {
		frameF1Enabled = enabled;
	}

	public boolean isFrameF2Enabled() {
		return frameF2Enabled;
	}

	public void setFrameF2Enabled(boolean enabled) {
		frameF2Enabled = enabled;
	}

	public boolean isFrameF3Enabled() {
		return frameF3Enabled;
	}

	public void setFrameF3Enabled(boolean enabled) {
		frameF3Enabled = enabled;
	}

	public boolean isFrameR1Enabled() {
		return frameR1Enabled;
	}

	public void setFrameR1Enabled(boolean enabled) {
		frameR1Enabled = enabled;
	}

	public boolean isFrameR2Enabled() {
		return frameR2Enabled;
	}

	public void setFrameR2Enabled(boolean enabled) {
		frameR2Enabled = enabled;
	}

	public boolean isFrameR3Enabled() {
		return frameR3Enabled;
	}

	public void setFrameR3Enabled(boolean enabled) {
		frameR3Enabled = enabled;
	}
}
