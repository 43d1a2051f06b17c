/*
 * Collects the input files, an optional output folder and the options each subclass adds, then on
 * OK checks them, builds the tool through createRunnable and runs it. Subclasses add their widgets
 * in createOptions, which runs last in createDialogArea. They read those widgets back in
 * createRunnable, which okPressed calls only after the file and folder checks pass. A bad value,
 * from those checks or thrown by createRunnable as an IllegalArgumentException, becomes the
 * dialog's error message. The dialog closes only when the run succeeds and showResult has reported
 * it.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.FastaFilesRunnable;

import java.io.File;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the dialogs that run a file tool on many FASTA files: the input files, the output folder
 * when the tool writes files, and the tool's options. OK runs the tool; a bad value is shown and
 * the dialog stays open.
 */
public abstract class DBManagerFilesDialog extends TitleAreaDialog {

	private final String title;
	/**
	 * When false there is no output folder row, outputFolder stays null and createRunnable is
	 * given null for the folder.
	 */
	private final boolean writesFiles;
	private List fileList;
	private Text outputFolder;

	protected DBManagerFilesDialog(Shell parentShell, String title, boolean writesFiles) {
		super(parentShell);
		this.title = title;
		this.writesFiles = writesFiles;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		setTitle(title);
		setMessage("Choose the FASTA files" + (writesFiles ? " and the folder to write to." : "."));
		Composite composite = new Composite(dialogArea, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// The list spans both columns of the grid, above the folder row and the options.
		listData.heightHint = 80;
		listData.widthHint = 400;
		fileList = DBManagerToolComposite.fileList(composite, listData);
		if (writesFiles) {
			DBManagerToolComposite.label(composite, "Output folder:");
			// The empty label fills the second column, so the text field and the Browse button
			// start a new row.
			DBManagerToolComposite.label(composite, "");
			outputFolder = new Text(composite, SWT.BORDER);
			outputFolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			DBManagerToolComposite.button(composite, "Browse...", SWT.PUSH).addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					String folder = new DirectoryDialog(getShell()).open();
					// A cancelled directory dialog returns null, which leaves the typed folder as
					// it was.
					if (folder != null) {
						outputFolder.setText(folder);
					}
				}
			});
		}
		createOptions(composite);
		return dialogArea;
	}

	/**
	 * Adds the tool's options to a two-column composite.
	 */
	protected abstract void createOptions(Composite composite);

	/**
	 * The tool as the options stand.
	 * 
	 * @throws IllegalArgumentException when an option holds a bad value
	 */
	protected abstract IRunnableWithProgress createRunnable(File[] inputFiles, File outputFolder);

	/**
	 * Shows what a finished run gave; by default the files it wrote.
	 */
	protected void showResult(IRunnableWithProgress runnable) {
		// Assumes the runnable is a FastaFilesRunnable; a subclass whose tool is not one overrides
		// this method.
		DBManagerToolRunner.reportFiles(getShell(), ((FastaFilesRunnable) runnable).getOutputFiles());
	}

	@Override
	protected void okPressed() {
		File[] inputFiles = DBManagerToolComposite.listedFiles(fileList);
		IRunnableWithProgress runnable;
		try {
			// The checks run in this order, so with no files and no folder only the missing files
			// are reported.
			if (inputFiles.length == 0) {
				throw new IllegalArgumentException("No input file was chosen.");
			}
			if (writesFiles && outputFolder.getText().trim().isEmpty()) {
				throw new IllegalArgumentException("No output folder was chosen.");
			}
			// The folder text is trimmed here as in the check above, so surrounding spaces never
			// become part of the path.
			runnable = createRunnable(inputFiles, writesFiles ? new File(outputFolder.getText().trim()) : null);
		} catch (IllegalArgumentException e) {
			setErrorMessage(e.getMessage());
			return;
		}
		// A failed or cancelled run leaves the dialog open with its values as they were.
		if (DBManagerToolRunner.run(getShell(), runnable)) {
			showResult(runnable);
			super.okPressed();
		}
	}
}
