/*
 * Summarises a FASTA or FASTQ file through a FASTAReader parsed once in the constructor. Record
 * names and lengths come from the parsed records; residues are fetched from the file only by
 * getSequence. Name lookup is a linear scan in which the first match wins. printInfo sums the
 * lengths for a one-line report.
 */
package com.calvetro.utils;

import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.File;
import java.io.IOException;

/**
 * What a FASTA or FASTQ file holds: the format, and the name and length of each record, read in
 * one pass. The residues are read from the file when asked for.
 */
public class SequenceFileInfo {

	private final File inputFile;
	private final FASTAReader reader;

	public SequenceFileInfo(File inputFile) throws IOException {
		this.inputFile = inputFile;
		this.reader = new FASTAReader(inputFile);
		// Parsing in the constructor means a file that cannot be read fails construction with
		// IOException, so every getter can rely on the parsed records.
		reader.parse(false);
	}

	public File getInputFile() {
		return inputFile;
	}

	public boolean isFASTQ() {
		return reader.isFastq();
	}

	public int getSequenceCount() {
		return reader.getFastaRecords().size();
	}

	/**
	 * The header of a record, without its '>' or '@'.
	 */
	public String getName(int index) {
		return reader.getFastaRecords().get(index).getDescriptionSB().toString();
	}

	public long getLength(int index) {
		return reader.getFastaRecords().get(index).length();
	}

	/**
	 * The index of the first record with this name, or -1.
	 */
	public int indexOf(String name) {
		// Linear in the number of records; with duplicate names, later records can be reached only
		// by index.
		for (int i = 0; i < getSequenceCount(); i++) {
			if (getName(i).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public String getSequence(int index) throws IOException {
		// Each call goes back to the file for the residues, so it can fail with IOException long
		// after construction.
		return reader.getFastaRecords().get(index).retrieveResidues();
	}

	/**
	 * The residues of the first record with this name, or an empty text when there is none.
	 */
	public String getSequence(String name) throws IOException {
		int index = indexOf(name);
		// An unknown name gives an empty string rather than an exception, so callers cannot tell
		// it from an empty record.
		return index < 0 ? "" : getSequence(index);
	}

	/**
	 * Prints the file, its format, its number of records and of residues.
	 */
	public void printInfo() {
		// Summed as a long so that large files do not overflow an int.
		long residues = 0;
		for (int i = 0; i < getSequenceCount(); i++) {
			residues += getLength(i);
		}
		System.out.println(inputFile + ": " + (isFASTQ() ? "FASTQ" : "FASTA") + ", " + getSequenceCount()
				+ " sequences, " + residues + " residues");
	}
}
