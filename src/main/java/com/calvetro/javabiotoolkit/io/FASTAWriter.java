/*
 * Adds or swaps FASTA records in the file that a FASTAReader points at, using that reader's
 * charset and line separator. append writes at the end of the file, first adding a separator when
 * the file does not already end in a newline. replace finds the single parsed record whose
 * description matches the sequence's. It copies the file into a temporary file around that
 * record's byte range, with the new record in its place, then moves the copy over the original.
 * Both paths write the record through writeRecord, which puts the header line before the wrapped
 * residue lines.
 */
package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.io.FASTAReader.FASTAFileRecord;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes records into the file of a FASTAReader, with its charset and line separator.
 */
public class FASTAWriter {

	/**
	 * Residues per line when the caller gives no width.
	 */
	private static final int DEFAULT_WRAP = 60;

	private final FASTAReader reader;

	public FASTAWriter(FASTAReader reader) {
		this.reader = reader;
	}

	/**
	 * Appends the sequence as a new record at the end of the file, DEFAULT_WRAP residues a line.
	 */
	public void append(BioSequence bs, IProgressMonitor monitor) throws IOException {
		append(bs, DEFAULT_WRAP, monitor);
	}

	/**
	 * Appends the sequence as a new record at the end of the file, wrap residues a line. The
	 * reader need not be parsed. One unit of work is reported per character written.
	 */
	public void append(BioSequence bs, int wrap, IProgressMonitor monitor) throws IOException {
		File file = reader.filePath();
		boolean separatorFirst = false;
		if (file.length() > 0) {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				raf.seek(file.length() - 1);
				// A separator is added only when the last byte is not '\n', so the new header
				// always starts on a line of its own; an empty file gets none.
				separatorFirst = raf.read() != '\n';
			} finally {
				raf.close();
			}
		}
		// The stream is opened in append mode, and it creates a missing file, whose length of 0
		// skipped the check above.
		Writer writer = writer(new FileOutputStream(file, true));
		try {
			if (separatorFirst) {
				writer.write(reader.lineSeparatorFormat().getSeparator());
			}
			writeRecord(writer, bs, wrap, monitor);
		} finally {
			writer.close();
		}
	}

	/**
	 * Overwrites the record whose description is the sequence's; the reader must be parsed. With
	 * no such record the sequence is appended, and with several of them nothing is written.
	 */
	public void replace(BioSequence bs, IProgressMonitor monitor) throws IOException {
		List<FASTAFileRecord> matches = new ArrayList<FASTAFileRecord>();
		for (FASTAFileRecord record : reader.getFastaRecords()) {
			// The parsed description is compared with the trimmed description of the sequence, so
			// surrounding spaces in the sequence's description do not prevent a match.
			if (record.getDescriptionSB().toString().equals(bs.getDescription().trim())) {
				matches.add(record);
			}
		}
		if (matches.size() > 1) {
			throw new FastaWriterMultipleSequenceException("The file " + reader.filePath().getName() + " holds "
					+ matches.size() + " records described as \"" + bs.getDescription().trim()
					+ "\", so the one to replace cannot be told apart.");
		}
		if (matches.isEmpty()) {
			append(bs, monitor);
			return;
		}
		FASTAFileRecord record = matches.get(0);
		File file = reader.filePath();
		// The temporary file is created in the same folder as the target, so the final move stays
		// within one folder.
		File temp = File.createTempFile(file.getName(), ".tmp", file.getAbsoluteFile().getParentFile());
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			OutputStream out = new FileOutputStream(temp);
			try {
				// Bytes from 0 up to, but not including, headerOffset are the records before the
				// one being replaced.
				copy(in, 0, record.headerOffset, out);
				Writer writer = writer(out);
				writeRecord(writer, bs, DEFAULT_WRAP, monitor);
				// The BufferedWriter must be flushed before raw bytes go to out, or the new record
				// would land after the copied tail.
				writer.flush();
				// Copying restarts at record.end, so the old record's bytes from headerOffset to
				// end - 1 are dropped.
				copy(in, record.end, file.length(), out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private Writer writer(OutputStream out) {
		return new BufferedWriter(new OutputStreamWriter(out, reader.charset()));
	}

	private void writeRecord(Writer writer, BioSequence bs, int wrap, IProgressMonitor monitor) throws IOException {
		if (wrap < 1) {
			throw new FastaWriterIllegalWrapException("Lines cannot be wrapped at " + wrap + " residues");
		}
		String separator = reader.lineSeparatorFormat().getSeparator();
		// The header is written exactly as the sequence's description, and is followed by the
		// reader's separator.
		writer.write(">" + bs.getDescription() + separator);
		monitor.worked(bs.getDescription().length());
		StringBuilder residues = bs.getSequenceStringBuilder();
		// Residues are written in slices of wrap, each ending with a separator: 130 residues at 60
		// give lines of 60, 60 and 10, and an empty sequence gives only the header.
		for (int i = 0; i < residues.length(); i += wrap) {
			int end = Math.min(residues.length(), i + wrap);
			writer.append(residues, i, end).write(separator);
			monitor.worked(end - i);
		}
	}

	private static void copy(RandomAccessFile in, long from, long to, OutputStream out) throws IOException {
		byte[] buffer = new byte[65536];
		in.seek(from);
		// The buffer is at most 64 KiB per read, and a range with to <= from writes nothing.
		for (long left = to - from; left > 0;) {
			int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
			out.write(buffer, 0, n);
			left -= n;
		}
	}
}
