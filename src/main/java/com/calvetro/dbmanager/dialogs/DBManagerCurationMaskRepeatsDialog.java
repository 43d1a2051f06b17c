/*
 * Options page of a files dialog. createOptions builds the controls, and createRunnable reads them
 * when the tool runs, building a CurationMaskRunnable for the input files and output folder.
 * Counting letters passes the trimmed letters, while counting lower-case residues passes null in
 * their place. The percentage spinner's maximum is set to 100.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.CurationMaskRunnable;

import java.io.File;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Removes or masks the records of FASTA files in which given letters, or the lower-case residues
 * of soft-masked repeats, reach a percentage.
 */
public class DBManagerCurationMaskRepeatsDialog extends DBManagerFilesDialog {
	/**
	 * Index 0 counts the letters typed in the text field; index 1 counts lower-case residues.
	 */
	private Button[] counted;
	private Text letters;
	private Spinner percentage;
	/**
	 * Index 0 removes the sequences and index 1 masks them; only index 1 passes true to the
	 * runnable.
	 */
	private Button[] actions;

	public DBManagerCurationMaskRepeatsDialog(Shell parentShell) {
		super(parentShell, "Remove/mask sequences having a designated percentage of nucleotides/repeats", true);
	}

	@Override
	protected void createOptions(Composite composite) {
		counted = DBManagerToolComposite.radios(composite, "Count these letters:", "Count lower-case residues (soft-masked repeats)");
		letters = new Text(composite, SWT.BORDER);
		letters.setText("N");
		letters.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		percentage = DBManagerToolComposite.spinner(composite, "Percentage:", 0, 50);
		percentage.setMaximum(100);
		actions = DBManagerToolComposite.radios(composite, "Remove the sequences", "Mask the sequences with N");
	}

	@Override
	protected IRunnableWithProgress createRunnable(File[] inputFiles, File outputFolder) {
		// Checked before the runnable is made, so with the first radio a blank field such as "  "
		// is refused. With the second radio the field is ignored and may be empty.
		if (DBManagerToolComposite.selected(counted) == 0 && letters.getText().trim().isEmpty()) {
			throw new IllegalArgumentException("No letter to count was given.");
		}
		return new CurationMaskRunnable(inputFiles, outputFolder,
				DBManagerToolComposite.selected(counted) == 0 ? letters.getText().trim() : null, percentage.getSelection(),
				DBManagerToolComposite.selected(actions) == 1);
	}
}
