/*
 * Accumulates the lengths and residue counts of a file's records, one sequence at a time through
 * add. The getters and report derive their figures from these, and each of them returns 0 when
 * nothing was added.
 */
package com.calvetro.dbmanager.runnables;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Figures of the records of one file: their number and lengths, N50 and the base composition.
 */
public class SequenceMetrics {

	/**
	 * A letter's index here is its slot in counts; U is mapped to T before the lookup, and
	 * anything not found goes to slot 5.
	 */
	private static final String BASES = "ACGTN";

	private final List<Integer> lengths = new ArrayList<Integer>();
	private long totalLength;
	/**
	 * Counts of A, C, G, T or U, N, and any other residue.
	 */
	private final long[] counts = new long[6];

	void add(String residues) {
		lengths.add(residues.length());
		totalLength += residues.length();
		for (int i = 0; i < residues.length(); i++) {
			char c = Character.toUpperCase(residues.charAt(i));
			int b = BASES.indexOf(c == 'U' ? 'T' : c);
			// For "acgUX": a goes to slot 0, c to 1, g to 2, U as T to 3, and X to 5.
			counts[b < 0 ? 5 : b]++;
		}
	}

	public int getSequenceCount() {
		return lengths.size();
	}

	public int getMinimumLength() {
		return lengths.isEmpty() ? 0 : Collections.min(lengths);
	}

	public int getMaximumLength() {
		return lengths.isEmpty() ? 0 : Collections.max(lengths);
	}

	public double getMeanLength() {
		return lengths.isEmpty() ? 0 : (double) totalLength / lengths.size();
	}

	/**
	 * The length L such that the records of length L or more hold at least half the residues.
	 */
	public int getN50() {
		List<Integer> sorted = new ArrayList<Integer>(lengths);
		sorted.sort(Collections.reverseOrder());
		long sum = 0;
		for (int length : sorted) {
			sum += length;
			// Lengths 5, 4, 3, 2, 1 total 15: after 5 the sum is 10, and twice that is under 15;
			// after 4 it is 18, so N50 is 4. With no records the loop is skipped.
			if (2 * sum >= totalLength) {
				return length;
			}
		}
		return 0;
	}

	public double getGcPercent() {
		// N and other residues are in the total, so they lower the GC figure.
		return totalLength == 0 ? 0 : 100.0 * (counts[1] + counts[2]) / totalLength;
	}

	/**
	 * The figures as text, one a line; with composition also N50, GC and the base counts.
	 */
	public String report(boolean composition) {
		// The default locale is used, so grouping and decimal marks follow the user's settings.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		StringBuilder sb = new StringBuilder();
		sb.append("Sequences: ").append(nf.format(getSequenceCount())).append("\n");
		sb.append("Total length: ").append(nf.format(totalLength)).append("\n");
		sb.append("Minimum length: ").append(nf.format(getMinimumLength())).append("\n");
		sb.append("Maximum length: ").append(nf.format(getMaximumLength())).append("\n");
		sb.append("Mean length: ").append(nf.format(getMeanLength())).append("\n");
		if (composition) {
			sb.append("N50: ").append(nf.format(getN50())).append("\n");
			sb.append("GC: ").append(nf.format(getGcPercent())).append(" %\n");
			String[] names = { "A", "C", "G", "T/U", "N", "Other" };
			for (int i = 0; i < names.length; i++) {
				sb.append(names[i]).append(": ").append(nf.format(counts[i])).append("\n");
			}
		}
		return sb.toString();
	}
}
