/*
 * Holds a feature's description, a mutable range and two flags, and converts the range into
 * forward half-open bounds and 1-based positions. The proteinProduct flag decides whether the end
 * marker is extended by one codon, and the order of x and y, not the complement flag, decides the
 * reading direction in every conversion.
 */
package com.calvetro.javabiotoolkit;

import org.eclipse.swt.graphics.Point;

/**
 * A located feature of a sequence, such as an ORF or a motif hit. Its range holds 0-based
 * positions: x is the first residue and y marks the end. For a protein product (an ORF) y is the
 * first base of the last codon, so the feature runs codon length residues past it; for any other
 * feature y is exclusive. A range with x greater than y lies on the complement strand in forward
 * positions, read from x down to y.
 */
public class Annotation {

	private static final int CODON_LENGTH = 3;

	private final StringBuilder descriptionSB;
	private final Point range;
	private boolean complement;
	private final boolean proteinProduct;

	public Annotation(String description, int x, int y, boolean complement, boolean proteinProduct) {
		this.descriptionSB = new StringBuilder(description);
		this.range = new Point(x, y);
		this.complement = complement;
		this.proteinProduct = proteinProduct;
	}

	public String getDescription() {
		return descriptionSB.toString();
	}

	/**
	 * The description itself, not a copy.
	 */
	public StringBuilder getDescriptionSB() {
		return descriptionSB;
	}

	/**
	 * The range itself, not a copy.
	 */
	public Point getRange() {
		return range;
	}

	public void setRange(int x, int y) {
		range.x = x;
		range.y = y;
	}

	public boolean getComplement() {
		return complement;
	}

	public void setComplement(boolean complement) {
		this.complement = complement;
	}

	public boolean getProteinProduct() {
		return proteinProduct;
	}

	/**
	 * The distance between the two ends of the range.
	 */
	public int getLength() {
		// For an ORF the last codon is not added: range 0..6 gives 6, while normalizedEnd minus
		// normalizedStart gives 9.
		return Math.abs(range.y - range.x);
	}

	private int endExtent() {
		return proteinProduct ? CODON_LENGTH : 0;
	}

	/**
	 * The first covered position in forward order; with normalizedEnd a half-open range.
	 */
	public int normalizedStart() {
		// Reverse ORF x=8, y=2: its last codon covers 2, 1 and 0, so the start is 2 - 3 + 1 = 0; a
		// reverse non-ORF range with exclusive y starts at y + 1.
		return range.x <= range.y ? range.x : range.y - endExtent() + 1;
	}

	/**
	 * The position after the last covered one in forward order.
	 */
	public int normalizedEnd() {
		return range.x <= range.y ? range.y + endExtent() : range.x + 1;
	}

	/**
	 * The 1-based position where the feature starts, in its reading direction.
	 */
	public int humanReadableStart() {
		return range.x + 1;
	}

	/**
	 * The 1-based position of the last residue of the feature, in its reading direction.
	 */
	public int humanReadableEnd() {
		// Forward ORF 0..6 ends at 6 + 3 = 9, the 0-based position 8; reverse ORF x=8, y=2 ends at
		// 2 - 3 + 2 = 1, the 0-based position 0.
		return range.x <= range.y ? range.y + endExtent() : range.y - endExtent() + 2;
	}

	@Override
	public String toString() {
		return getDescription() + " " + range;
	}
}
