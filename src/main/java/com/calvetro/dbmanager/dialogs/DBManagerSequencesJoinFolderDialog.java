/*
 * A folder dialog whose options build a JoinSequencesRunnable: a header text, read as a regular
 * expression when the check is on, a minimum and a maximum length, and an optional output file.
 * The options are read only when createRunnable is called, so the runnable holds the values as
 * they stand at that moment.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.JoinSequencesRunnable;

import java.io.File;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Joins into one output file the records of FASTA files whose header holds a text, or matches a
 * regular expression, and whose length lies within both bounds.
 */
public class DBManagerSequencesJoinFolderDialog extends DBManagerFilesDialog {
	private Text header;
	private Button regularExpression;
	private Spinner minimum;
	private Spinner maximum;
	private Text outputFile;

	public DBManagerSequencesJoinFolderDialog(Shell parentShell) {
		super(parentShell, "Filter sequences in fasta files", false);
	}

	@Override
	protected void createOptions(Composite composite) {
		DBManagerToolComposite.label(composite, "Header holds:");
		header = new Text(composite, SWT.BORDER);
		header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		regularExpression = DBManagerToolComposite.button(composite, "Regular expression", SWT.CHECK);
		DBManagerToolComposite.label(composite, "");
		// Both spinners accept 0 up to Integer.MAX_VALUE. The minimum starts at 0 and the maximum
		// at 100000, so by default records of 0 to 100000 residues lie within the bounds.
		minimum = DBManagerToolComposite.spinner(composite, "Minimum length:", 0, 0);
		maximum = DBManagerToolComposite.spinner(composite, "Maximum length:", 0, 100000);
		DBManagerToolComposite.label(composite, "Output file:");
		DBManagerToolComposite.label(composite, "");
		outputFile = new Text(composite, SWT.BORDER);
		outputFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		DBManagerToolComposite.button(composite, "Browse...", SWT.PUSH).addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SAVE lets the user name a file that does not exist yet. A cancelled dialog
				// returns null and leaves the field as it was.
				String file = new FileDialog(getShell(), SWT.SAVE).open();
				if (file != null) {
					outputFile.setText(file);
				}
			}
		});
	}

	@Override
	protected IRunnableWithProgress createRunnable(File[] inputFiles, File outputFolder) {
		// The trimmed path decides the output. A blank or all-space field gives a null output
		// file, while " out.fa " gives the file out.fa. The header text is passed untrimmed.
		return new JoinSequencesRunnable(inputFiles, outputFile.getText().trim().isEmpty() ? null : new File(outputFile.getText().trim()),
				header.getText(), regularExpression.getSelection(), minimum.getSelection(), maximum.getSelection());
	}
}
