/*
 * Holds one motif hit as an immutable value: the sequence name, the motif text as given, and a
 * 0-based start with an exclusive end, so end minus start is the length of the hit.
 */
package com.calvetro.dbmanager.runnables;

/**
 * One hit of a motif in a sequence: 0-based start, end excluded.
 */
public class MotifRange {

	private final String sequenceName;
	private final String motif;
	private final int start;
	private final int end;

	public MotifRange(String sequenceName, String motif, int start, int end) {
		this.sequenceName = sequenceName;
		this.motif = motif;
		this.start = start;
		this.end = end;
	}

	public String getSequenceName() {
		return sequenceName;
	}

	public String getMotif() {
		return motif;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
