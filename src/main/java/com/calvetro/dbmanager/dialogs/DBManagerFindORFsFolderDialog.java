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
	private static final int[] FRAMES = { 1, 2, 3, -1, -2, -3 };
	private Combo geneticCode;
	private Spinner minimumLength;
	private final Button[] frames = new Button[6];
	private Button translate;
	private File[] inputFiles;
	private File outputFolder;

	public DBManagerFindORFsFolderDialog(Shell parentShell) {
		super(parentShell, "Find ORFs in fasta files", true);
	}

	@Override
	protected void createOptions(Composite composite) {
		geneticCode = DBManagerToolComposite.geneticCodeCombo(composite);
		minimumLength = DBManagerToolComposite.spinner(composite, "Minimum length:", 0, 300);
		for (int i = 0; i < frames.length; i++) {
			frames[i] = DBManagerToolComposite.button(composite, "Frame " + (FRAMES[i] > 0 ? "+" : "") + FRAMES[i], SWT.CHECK);
			frames[i].setSelection(true);
		}
		translate = DBManagerToolComposite.button(composite, "Translate the ORFs", SWT.CHECK);
	}

	@Override
	protected IRunnableWithProgress createRunnable(File[] inputFiles, File outputFolder) {
		List<Integer> chosen = new ArrayList<Integer>();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].getSelection()) {
				chosen.add(FRAMES[i]);
			}
		}
		if (chosen.isEmpty()) {
			throw new IllegalArgumentException("No frame was chosen.");
		}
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
