/*
 * Shared frame for the FASTA tools: run walks the input files in order and hands each one to the
 * subclass's processFile. That method usually reads every record with readRecords, transforms the
 * records and saves them with write or writeText under a name built by outputFile. Every
 * successful write is added to one list that callers read after run returns. A subclass that
 * writes a file by other means must add it to that list itself.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * The frame of the file tools: runs the tool on each input file, one unit of progress a file,
 * cancellable between files, and keeps the files it wrote. Outputs go to the output folder, or
 * beside their input when there is none, named as the FindOrfs runnables name theirs:
 * "reads.fa" gives "reads_sorted.fa". Each record is written as its header line and its sequence
 * on one line.
 */
public abstract class FastaFilesRunnable implements IRunnableWithProgress {

	/**
	 * Never null or empty; the constructor refuses both.
	 */
	protected final File[] inputFiles;
	/**
	 * May be null; outputFile then places each output in the folder of its input.
	 */
	protected final File outputFolder;
	private final String taskName;
	/**
	 * Filled by write and writeText, and by subclasses through getOutputFiles, which hands out
	 * this same list.
	 */
	private final List<File> outputFiles = new ArrayList<File>();

	protected FastaFilesRunnable(String taskName, File[] inputFiles, File outputFolder) {
		if (inputFiles == null || inputFiles.length == 0) {
			throw new IllegalArgumentException("No input file was chosen.");
		}
		this.taskName = taskName;
		this.inputFiles = inputFiles;
		this.outputFolder = outputFolder;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// One unit per file, matched by the single worked(1) after each file.
		monitor.beginTask(taskName, inputFiles.length);
		for (File input : inputFiles) {
			monitor.subTask(input.getName());
			// Any failure stops the whole run at this file, and the file name is put in front of
			// the message, so "reads.fa: The file holds no FASTA record." reaches the user. Files
			// already written stay on disk and in the output list.
			try {
				processFile(input);
			} catch (IOException | RuntimeException e) {
				throw new InvocationTargetException(e, input.getName() + ": " + e.getMessage());
			}
			monitor.worked(1);
			// Cancellation is only seen between files, so the file in hand is always finished
			// first.
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
		}
		monitor.done();
	}

	protected abstract void processFile(File input) throws IOException;

	/**
	 * The files written so far, in the order they were written.
	 */
	public List<File> getOutputFiles() {
		return outputFiles;
	}

	/**
	 * Every record of a FASTA file; a file with none is refused.
	 */
	protected static List<FastaSequence> readRecords(File input) throws IOException {
		List<FastaSequence> records = new ArrayList<FastaSequence>();
		FastaFileSequenceReader reader = new FastaFileSequenceReader(input);
		// The finally closes the reader even when a read fails, and the empty check comes after it
		// so the reader is closed on that path too.
		try {
			FastaSequence record;
			while ((record = reader.readSequence()) != null) {
				records.add(record);
			}
		} finally {
			reader.close();
		}
		if (records.isEmpty()) {
			throw new IOException("The file holds no FASTA record.");
		}
		return records;
	}

	/**
	 * The name of a record: its header without the '>'.
	 */
	protected static String nameOf(FastaSequence record) {
		// Assumes the header still carries its leading '>', as getName returns it here; the result
		// is trimmed so that names compare without stray spaces.
		return record.getName().substring(1).trim();
	}

	/**
	 * The output file for an input and a suffix, in the output folder or beside the input.
	 */
	protected File outputFile(File input, String suffix, String extension) {
		// getAbsoluteFile comes first, so a bare relative name such as "reads.fa" still has a
		// parent folder.
		File folder = outputFolder != null ? outputFolder : input.getAbsoluteFile().getParentFile();
		// Only the last extension is dropped: "x.v1.fa" with suffix "sorted" and extension "fa"
		// gives "x.v1_sorted.fa".
		return new File(folder, FilenameUtils.getBaseName(input.getName()) + "_" + suffix + "." + extension);
	}

	/**
	 * Keeps the input's own extension, so a ".fasta" input gives a ".fasta" output.
	 */
	protected File outputFile(File input, String suffix) {
		return outputFile(input, suffix, FilenameUtils.getExtension(input.getName()));
	}

	/**
	 * Writes the records to the file and records it among the outputs.
	 */
	protected void write(File output, List<FastaSequence> records) throws IOException {
		// Overwrites any file of that name.
		BufferedWriter writer = new BufferedWriter(new FileWriter(output));
		try {
			for (FastaSequence record : records) {
				// The name goes out as the reader gave it, '>' included, and the whole sequence
				// goes on a single line.
				writer.append(record.getName()).append("\n").append(record.getSequence()).append("\n");
			}
		} finally {
			writer.close();
		}
		// Reached only when every record was written and the writer closed, so a file that failed
		// is not listed.
		outputFiles.add(output);
	}

	/**
	 * Writes lines of text to the file and records it among the outputs.
	 */
	protected void writeText(File output, List<String> lines) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(output));
		try {
			for (String line : lines) {
				writer.append(line).append("\n");
			}
		} finally {
			writer.close();
		}
		outputFiles.add(output);
	}
}
