/*
 * Indexes a FASTA or FASTQ file in one byte-level pass, then serves its records lazily. parse
 * fills a list of FASTAFileRecord entries, each with the byte offsets of its header line, the
 * start of its residues and the end of its last residue line, plus a residue count; it also sets
 * the type flags and resets the shared cursor. Each get*Sequence call opens the file again, reads
 * the record's byte range and drops whitespace, then builds a sequence that checks every residue.
 * Record and type queries need parse to have run first.
 */
package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.RNABase;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.text.LineSeparatorFormat;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Indexes a (multi-)FASTA file: building a reader reads nothing, parse() reads the whole file once
 * and records where each record lies, and the sequences are then read from the file on demand. A
 * file whose first record starts with '@' is read as FASTQ, one sequence line a record.
 */
public class FASTAReader {

	private final File file;
	private final Charset charset;
	private final LineSeparatorFormat lineSeparatorFormat;

	/**
	 * Null until parse() has run.
	 */
	private List<FASTAFileRecord> records;
	/**
	 * Written only by parse; with detectTypes off or an empty file the three type flags stay
	 * false, so getSequence falls back to protein.
	 */
	private boolean dnaFile, rnaFile, proteinFile, fastq;
	/**
	 * Index of the record the next*Sequence methods read next.
	 */
	private int nextRecord;

	public FASTAReader(File file) {
		this(file, Charset.defaultCharset());
	}

	public FASTAReader(File file, Charset charset) {
		this(file, charset, LineSeparatorFormat.SYSTEM_DEFAULT, true);
	}

	/**
	 * The line separator format is the one a FASTAWriter on this reader writes. The last flag is
	 * accepted for the callers that pass it; reading does not depend on it.
	 */
	public FASTAReader(File file, Charset charset, LineSeparatorFormat lineSeparatorFormat, boolean flag) {
		this.file = file;
		this.charset = charset;
		this.lineSeparatorFormat = lineSeparatorFormat;
	}

	public File filePath() {
		return file;
	}

	public Charset charset() {
		return charset;
	}

	LineSeparatorFormat lineSeparatorFormat() {
		return lineSeparatorFormat;
	}

	public void parse() throws IOException {
		parse(true);
	}

	public void parse(boolean detectTypes) throws IOException {
		parse(detectTypes, new NullProgressMonitor());
	}

	/**
	 * Reads the file and indexes its records, reporting one unit of work per byte. With
	 * detectTypes, every residue is also checked against the DNA, RNA and protein alphabets, which
	 * isDnaFile, isRnaFile and isProteinFile then report. Text before the first header is ignored.
	 */
	public void parse(boolean detectTypes, IProgressMonitor monitor) throws IOException {
		// Results are built in locals and stored at the end, so a failed or cancelled parse leaves
		// the previous index in place.
		List<FASTAFileRecord> parsed = new ArrayList<FASTAFileRecord>();
		// Each flag stays true only while every residue seen so far fits its alphabet.
		boolean dna = detectTypes, rna = detectTypes, protein = detectTypes;
		boolean fastq = false;
		// In a FASTQ file, the line of a record being read: 1 its sequence, 2 the '+' line, 3 the
		// qualities, 0 the next header.
		int fastqLine = 0;
		FASTAFileRecord record = null;
		// Bytes of the current line; offset counts bytes read so far and lineStart is where the
		// current line began.
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		long offset = 0;
		long lineStart = 0;
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			int b;
			do {
				b = in.read();
				// A line ends at '\n' or at end of file; a '\r' stays in the line and is later
				// dropped as whitespace or by trim.
				if (b != '\n' && b != -1) {
					line.write(b);
					offset++;
					continue;
				}
				byte[] bytes = line.toByteArray();
				// next is the offset just past the line and its '\n'. For ">a\nACG\n" the header
				// gives headerOffset 0 and sequenceOffset 3, and the residue line sets end to 7.
				long next = b == -1 ? offset : offset + 1;
				// FASTQ is chosen only by an '@' line seen before any record exists; after that
				// the mode is fixed for the file.
				if (record == null && bytes.length > 0 && bytes[0] == '@') {
					fastq = true;
				}
				// In FASTQ mode an '@' line is a header only when a new record is due, so a
				// quality line starting with '@' is not taken for one.
				if (fastq ? fastqLine == 0 && bytes.length > 0 && bytes[0] == '@' : bytes.length > 0 && bytes[0] == '>') {
					record = new FASTAFileRecord(lineStart, next,
							new String(bytes, 1, bytes.length - 1, charset).trim());
					parsed.add(record);
					fastqLine = 1;
				} else if (record != null && (!fastq || fastqLine == 1)) {
					for (byte residue : bytes) {
						char c = (char) residue;
						if (!Character.isWhitespace(c)) {
							record.length++;
							if (detectTypes) {
								dna &= DNABase.valueOf(c) != null;
								rna &= RNABase.valueOf(c) != null;
								protein &= AminoAcid.valueOf(c) != null;
							}
						}
					}
					// end moves past each residue line, so the record's residue bytes run from
					// sequenceOffset to end.
					record.end = next;
					fastqLine = 2;
				} else if (fastqLine > 1) {
					// After the sequence line, 2 (the '+' line) becomes 3 and 3 (the qualities)
					// becomes 0, so the next line is read as a header.
					fastqLine = (fastqLine + 1) % 4;
				}
				// One unit per byte of the line plus one for its '\n'.
				monitor.worked(bytes.length + 1);
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				line.reset();
				offset = next;
				lineStart = next;
			} while (b != -1);
		} finally {
			in.close();
		}
		records = parsed;
		this.fastq = fastq;
		// A file with no records is never reported as any type.
		dnaFile = dna && !parsed.isEmpty();
		rnaFile = rna && !parsed.isEmpty();
		proteinFile = protein && !parsed.isEmpty();
		// A new parse restarts the next*Sequence cursor at the first record.
		nextRecord = 0;
	}

	/**
	 * The records in file order; the list and its records stay the same until the next parse.
	 */
	public List<FASTAFileRecord> getFastaRecords() {
		if (records == null) {
			throw new FastaReaderNotParsedException("The file " + file + " has not been parsed");
		}
		return records;
	}

	/**
	 * Whether parse() read the file as FASTQ.
	 */
	public boolean isFastq() {
		// Called for its check: it throws FastaReaderNotParsedException before parse has run.
		getFastaRecords();
		return fastq;
	}

	public boolean isDnaFile() {
		getFastaRecords();
		return dnaFile;
	}

	public boolean isRnaFile() {
		getFastaRecords();
		return rnaFile;
	}

	public boolean isProteinFile() {
		getFastaRecords();
		return proteinFile;
	}

	/**
	 * The next record as DNA, or null after the last one. The flag is accepted for the callers
	 * that pass it; reading does not depend on it.
	 */
	public DNASequence nextDnaSequence(boolean flag) throws IOException {
		// The three next*Sequence methods share nextRecord, so mixing them walks one run of
		// records, each read as the type asked for.
		return nextRecord < getFastaRecords().size() ? getDnaSequence(nextRecord++) : null;
	}

	/**
	 * The next record as RNA, or null after the last one. The flag is accepted for the callers
	 * that pass it; reading does not depend on it.
	 */
	public RNASequence nextRnaSequence(boolean flag) throws IOException {
		return nextRecord < getFastaRecords().size() ? getRnaSequence(nextRecord++) : null;
	}

	public ProteinSequence nextProteinSequence() throws IOException {
		return nextRecord < getFastaRecords().size() ? getProteinSequence(nextRecord++) : null;
	}

	public DNASequence getDnaSequence(int index) throws IOException {
		FASTAFileRecord record = getFastaRecords().get(index);
		return new DNASequence(record.getDescriptionSB().toString(), NucleotideSequenceDirectionality.C5_C3,
				record.retrieveResidues());
	}

	public RNASequence getRnaSequence(int index) throws IOException {
		FASTAFileRecord record = getFastaRecords().get(index);
		return new RNASequence(record.getDescriptionSB().toString(), record.retrieveResidues());
	}

	public ProteinSequence getProteinSequence(int index) throws IOException {
		FASTAFileRecord record = getFastaRecords().get(index);
		return new ProteinSequence(record.getDescriptionSB().toString(), PeptideSequenceDirectionality.N_C,
				record.retrieveResidues());
	}

	/**
	 * The record as the type the file was detected as: DNA, else RNA, else protein.
	 */
	public BioSequence getSequence(int index) throws IOException {
		// The order matters: every DNA symbol is also an amino acid symbol, and a file of only A,
		// C, G and N fits both DNA and RNA, so the narrower types are tried first.
		if (isDnaFile()) {
			return getDnaSequence(index);
		} else if (isRnaFile()) {
			return getRnaSequence(index);
		}
		return getProteinSequence(index);
	}

	/**
	 * One record of the index: where its header and residues lie in the file, its description and
	 * its number of residues.
	 */
	public class FASTAFileRecord {
		/**
		 * Byte positions in the file: where the header line starts, the first byte after it, and
		 * the byte after the last residue line. As an inner class the record reads the outer
		 * reader's file and charset.
		 */
		final long headerOffset;
		final long sequenceOffset;
		long end;
		private long length;
		private final StringBuilder descriptionSB;

		FASTAFileRecord(long headerOffset, long sequenceOffset, String description) {
			this.headerOffset = headerOffset;
			this.sequenceOffset = sequenceOffset;
			this.descriptionSB = new StringBuilder(description);
			// end starts at sequenceOffset, so a header with no residue lines reads as empty.
			this.end = sequenceOffset;
		}

		/**
		 * The description read by parse(), without the leading '>'.
		 */
		public StringBuilder getDescriptionSB() {
			return descriptionSB;
		}

		/**
		 * Reads the description again from the header line in the file.
		 */
		public StringBuilder retrieveDescriptionSB() throws IOException {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				// The bytes hold the leading '>' or '@', skipped by starting at 1, and the line
				// end, removed by trim.
				byte[] bytes = new byte[(int) (sequenceOffset - headerOffset)];
				raf.seek(headerOffset);
				raf.readFully(bytes);
				return new StringBuilder(new String(bytes, 1, bytes.length - 1, charset).trim());
			} finally {
				raf.close();
			}
		}

		/**
		 * The number of residues.
		 */
		public long length() {
			return length;
		}

		/**
		 * Reads the residues from the file.
		 */
		public String retrieveResidues() throws IOException {
			// A StringBuilder holds at most Integer.MAX_VALUE chars, so a longer record cannot be
			// returned as one String.
			if (length > Integer.MAX_VALUE) {
				throw new SequenceTooLongException("The record " + descriptionSB + " holds " + length + " residues");
			}
			StringBuilder residues = new StringBuilder((int) length);
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				// The range also holds line ends and blanks, which the loop below drops.
				byte[] bytes = new byte[(int) (end - sequenceOffset)];
				raf.seek(sequenceOffset);
				raf.readFully(bytes);
				for (byte b : bytes) {
					if (!Character.isWhitespace((char) b)) {
						residues.append((char) b);
					}
				}
			} finally {
				raf.close();
			}
			return residues.toString();
		}
	}
}
