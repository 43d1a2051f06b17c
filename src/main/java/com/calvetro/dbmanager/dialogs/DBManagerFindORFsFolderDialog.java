/*
 * Adds genetic code, minimum length, frame and translation options to the shared file dialog and
 * runs a FindOrfsInFolderTimeRunnable over the chosen files. createRunnable keeps the files and
 * folder it was given. showResult runs after the run and rebuilds the list of written files from
 * those and the translate check, without asking the runnable.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.FindOrfsInFolderTimeRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Finds the ORFs of FASTA files in the frames chosen and writes their regions, and their
 * translations when asked, to the output folder.
 */
public class DBManagerFindORFsFolderDialog extends DBManagerFilesDialog {
	private Combo geneticCode;
	private Spinner minimumLength;
	private Button[] frames;
	private Button translate;
	/**
	 * Set in createRunnable and read by showResult; null until OK has passed the file and folder
	 * checks.
	 */
	private File[] inputFiles;
	private File outputFolder;

	public DBManagerFindORFsFolderDialog(Shell parentShell) {
		super(parentShell, "Find ORFs in fasta files", true);
	}

	@Override
	protected void createOptions(Composite composite) {
		geneticCode = DBManagerToolComposite.geneticCodeCombo(composite);
		minimumLength = DBManagerToolComposite.spinner(composite, "Minimum length:", 0, 300);
		frames = DBManagerToolComposite.frameChecks(composite);
		translate = DBManagerToolComposite.button(composite, "Translate the ORFs", SWT.CHECK);
	}

	@Override
	protected IRunnableWithProgress createRunnable(File[] inputFiles, File outputFolder) {
		// Frames are read before the fields are set, so a throw here leaves the earlier files and
		// folder in place.
		List<Integer> chosen = DBManagerToolComposite.chosenFrames(frames);
		this.inputFiles = inputFiles;
		this.outputFolder = outputFolder;
		return new FindOrfsInFolderTimeRunnable(DBManagerToolComposite.geneticCode(geneticCode), minimumLength.getSelection(),
				translate.getSelection(), chosen, inputFiles, outputFolder);
	}

	/**
	 * Names the files the runnable writes, as it names them.
	 */
	@Override
	protected void showResult(IRunnableWithProgress runnable) {
		List<File> written = new ArrayList<File>();
		for (File input : inputFiles) {
			// For reads.fasta this gives reads_orfs.fasta and, when translating,
			// reads_orfs_aa.fasta in the output folder.
			String base = FilenameUtils.getBaseName(input.getName()) + "_orfs";
			String extension = "." + FilenameUtils.getExtension(input.getName());
			written.add(new File(outputFolder, base + extension));
			if (translate.getSelection()) {
				written.add(new File(outputFolder, base + "_aa" + extension));
			}
		}
		DBManagerToolRunner.reportFiles(getShell(), written);
	}
}
