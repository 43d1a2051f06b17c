/*
 * Exports the checked annotation rows of the open sequence's selected annotations tab as FASTA
 * records, after asking for a file name in a save dialog. Each checked row becomes one record: a
 * header built from the sequence and row descriptions, then one line of residues. DNA sequences
 * hand the whole row to getAnnotationSubsequence. Other sequences have each annotation's range
 * copied straight from the residue text. The user is told how many records were written, or shown
 * the I/O error.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.file_dialogs.FileDialogFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Writes the checked annotations of the selected annotations tab to a FASTA file: one record a
 * row, headed "sequence description|row description", holding the residues the row covers. On a
 * nucleotide sequence a row of the complement strand is written as read there.
 */
public class SequenceAnnotationsExportFastaAction extends Action {
	/**
	 * Shared by every instance; it only formats the record count in the final message with the
	 * default locale's grouping.
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance();
	private BioSequenceSashForm bssf;

	public SequenceAnnotationsExportFastaAction(BioSequenceSashForm bssf) {
		super("Export FASTA...", AS_PUSH_BUTTON);
		this.bssf = bssf;
		setToolTipText("Save results as a FASTA file");
	}

	@Override
	public void run() {
		int exportedRecordsCount = 0;
		BioSequence bs = bssf.getSequence();
		// The sequence's own file, when it has one, lets the dialog open in that file's folder; an
		// unsaved sequence passes an empty path.
		String filePathFilter = (bssf.getFile() != null ? bssf.getFile().getPath() : "");
		FileDialog exportFastaDialog = FileDialogFactory.getNucleicAcidFastaFileDialog(bssf.getShell(), SWT.SAVE,
				filePathFilter, bs.getDescription().trim());
		String fileName = exportFastaDialog.open();
		// A null name means the dialog was cancelled; nothing is written and no message appears.
		if (fileName == null || fileName.isEmpty()) {
			return;
		}
		try {
			// FileWriter truncates an existing file. The save dialog from FileDialogFactory has
			// already asked before overwriting.
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(fileName)));
			try {
				for (ExtendedAnnotationList ea : bssf.getAnnotationsComposite().getSelectedAnnotationsTab().getCheckedAnnotations()) {
					writer.append(">").append(bs.getDescription()).append("|").append(ea.getDescription());
					writer.newLine();
					// Each record always gets exactly one residue line, even when the row has
					// several annotations.
					if (bs instanceof DNASequence) {
						writer.append(((DNASequence) bs).getAnnotationSubsequence(ea.getAnnotations()));
					} else {
						for (Annotation a : ea.getAnnotations()) {
							// Writer.append copies the characters from normalizedStart up to but
							// not including normalizedEnd. The pieces of several annotations in
							// one row are joined with nothing between them.
							writer.append(bs.getSequenceStringBuilder(), a.normalizedStart(), a.normalizedEnd());
						}
					}
					writer.newLine();
					exportedRecordsCount++;
				}
			} finally {
				// Closing in finally releases the file even when a write fails. A failure while
				// closing also reaches the catch below.
				writer.close();
			}
		} catch (IOException exception) {
			MessageDialog.openError(bssf.getShell(), "Error: " + exception.getClass().getName(),
					"I/O exception when exporting to FASTA file.\n" + exception.getMessage());
			return;
		}
		// The count covers only records finished before any error, but this message is reached
		// only when no IOException happened.
		MessageDialog.openInformation(bssf.getShell(), "File saved sucessfully", numberFormat.format(exportedRecordsCount)
				+ (exportedRecordsCount == 1 ? " FASTA record exported." : " FASTA records exported."));
	}
}
