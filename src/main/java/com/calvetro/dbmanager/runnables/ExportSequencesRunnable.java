/*
 * run delegates to export, which reads the input's names and residues through SequenceFileInfo and
 * walks the records in file order, looking up each name in the map of hits. Records with no hits
 * write nothing, and the mode decides what a record with hits writes. Progress counts one unit per
 * record.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.utils.SequenceFileInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Exports the motif hits of a FASTA or FASTQ file: the whole records with a hit (FULL), each hit
 * region as a record of its own (TRIM), or a text report of the hits, 1-based (REPORT). The
 * modes are those of DBManagerEditor.MOTIF_EXPORT_*.
 */
public class ExportSequencesRunnable implements IRunnableWithProgress {

	private final File inputFile;
	private final Map<String, List<MotifRange>> motifRanges;
	private final File outputFile;
	private final int exportMode;

	public ExportSequencesRunnable(File inputFile, Map<String, List<MotifRange>> motifRanges, File outputFile,
			int exportMode) {
		this.inputFile = inputFile;
		this.motifRanges = motifRanges;
		this.outputFile = outputFile;
		this.exportMode = exportMode;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			export(monitor);
		} catch (IOException e) {
			// Wraps the IOException so that the caller of run receives it as the failure, with its
			// message.
			throw new InvocationTargetException(e, e.getMessage());
		}
	}

	void export(IProgressMonitor monitor) throws IOException {
		SequenceFileInfo info = new SequenceFileInfo(inputFile);
		monitor.beginTask("Exporting motifs", info.getSequenceCount());
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		try {
			if (exportMode == DBManagerEditor.MOTIF_EXPORT_REPORT) {
				// The report starts with a tab-separated header row.
				writer.append("sequence\tmotif\tstart\tend\n");
			}
			for (int i = 0; i < info.getSequenceCount(); i++) {
				// The lookup is by name, so records that share a name all use the same list of
				// hits.
				List<MotifRange> ranges = motifRanges.get(info.getName(i));
				if (ranges != null && !ranges.isEmpty()) {
					String residues = info.getSequence(i);
					if (exportMode == DBManagerEditor.MOTIF_EXPORT_FULL) {
						// FULL writes the record once, however many hits it has.
						writer.append(">").append(info.getName(i)).append("\n").append(residues).append("\n");
					}
					for (MotifRange r : ranges) {
						if (exportMode == DBManagerEditor.MOTIF_EXPORT_TRIM) {
							// For start 4, end 9 and motif M, this writes the header ">name M 5-9"
							// followed by the residues at indexes 4 to 8.
							writer.append(">").append(info.getName(i)).append(" ").append(r.getMotif()).append(" ")
									.append(String.valueOf(r.getStart() + 1)).append("-").append(String.valueOf(r.getEnd()))
									.append("\n").append(residues, r.getStart(), r.getEnd()).append("\n");
						} else if (exportMode == DBManagerEditor.MOTIF_EXPORT_REPORT) {
							writer.append(info.getName(i)).append("\t").append(r.getMotif()).append("\t")
									.append(String.valueOf(r.getStart() + 1)).append("\t").append(String.valueOf(r.getEnd()))
									.append("\n");
						}
					}
				}
				// Counted for every record, with or without hits, so progress reaches the total
				// set by beginTask.
				monitor.worked(1);
			}
		} finally {
			// The writer is closed even when a write fails, but done is not called in that case.
			writer.close();
		}
		monitor.done();
	}
}
