/*
 * Gives the shared file dialog a motif text area, a regular-expression check and one radio for
 * each export choice. It turns them into a FindMotifsRunnable that writes to the chosen folder.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.FindMotifsRunnable;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Finds motifs, one a line, in FASTA files and exports the hits of each file to the output
 * folder: whole records, hit regions or a report.
 */
public class DBManagerFindMotifFolderDialog extends DBManagerFilesDialog {
	private Text motifs;
	private Button regularExpression;
	private Button[] exportModes;

	public DBManagerFindMotifFolderDialog(Shell parentShell) {
		super(parentShell, "Find motifs in fasta files", true);
	}

	@Override
	protected void createOptions(Composite composite) {
		DBManagerToolComposite.label(composite, "Motifs, one a line:");
		DBManagerToolComposite.label(composite, "");
		motifs = DBManagerToolComposite.textArea(composite, SWT.NONE);
		regularExpression = DBManagerToolComposite.button(composite, "Regular expressions", SWT.CHECK);
		// The empty label fills the second column, so the export radios start on their own row.
		DBManagerToolComposite.label(composite, "");
		exportModes = DBManagerToolComposite.radios(composite, FindMotifsRunnable.EXPORT_CHOICES);
	}

	@Override
	protected IRunnableWithProgress createRunnable(File[] inputFiles, File outputFolder) {
		// The pattern \\R splits on any line break, so pasted text with either line ending gives
		// one motif a line. The radio index is shifted by one to match the mode that the
		// single-file composite's first export button passes.
		return new FindMotifsRunnable(inputFiles, outputFolder, Arrays.asList(motifs.getText().split("\\R")),
				regularExpression.getSelection(), false, DBManagerToolComposite.selected(exportModes) + 1);
	}
}
