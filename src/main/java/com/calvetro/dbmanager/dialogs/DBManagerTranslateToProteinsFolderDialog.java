/*
 * A folder dialog whose options are a genetic-code combo and one radio for each reading frame.
 * createRunnable reads both and builds a TranslateToProteinsRunnable for the files and output
 * folder the dialog gives.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.TranslateToProteinsRunnable;

import java.io.File;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Translates the records of nucleotide FASTA files in one frame into protein files.
 */
public class DBManagerTranslateToProteinsFolderDialog extends DBManagerFilesDialog {
	private Combo geneticCode;
	private Button[] frames;

	public DBManagerTranslateToProteinsFolderDialog(Shell parentShell) {
		super(parentShell, "Translate nucleotide sequences in fasta files to proteins", true);
	}

	@Override
	protected void createOptions(Composite composite) {
		geneticCode = DBManagerToolComposite.geneticCodeCombo(composite);
		frames = DBManagerToolComposite.radios(composite, DBManagerToolComposite.FRAME_NAMES);
	}

	@Override
	protected IRunnableWithProgress createRunnable(File[] inputFiles, File outputFolder) {
		// The radio index picks the frame from FRAMES: the fifth radio, "Frame -2", is index 4 and
		// frame -2.
		return new TranslateToProteinsRunnable(inputFiles, outputFolder, DBManagerToolComposite.geneticCode(geneticCode),
				DBManagerToolComposite.FRAMES[DBManagerToolComposite.selected(frames)]);
	}
}
