/*
 * Dialog that edits one record of the file open in a DBManagerEditor. createDialogArea takes the
 * name selected in the editor's list, puts it in the header field, and reads that record's
 * residues from the editor's SequenceFileInfo. okPressed builds an EditSequenceRunnable from the
 * old name and the new texts, runs it, reports the written files, and closes the dialog only after
 * a successful run.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbmanager.runnables.EditSequenceRunnable;

import java.io.IOException;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the header and the residues of the record selected in the list, into a copy of the file,
 * "_edited", beside it.
 */
public class DBManagerEditDialog extends TitleAreaDialog {

	private final DBManagerEditor editor;
	/**
	 * Null when nothing was selected; okPressed then returns at once, so the dialog stays open
	 * until it is cancelled.
	 */
	private String name;
	private Text header;
	private Text residues;

	public DBManagerEditDialog(Shell parentShell, DBManagerEditor editor) {
		super(parentShell);
		this.editor = editor;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Edit sequence");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		setTitle("Edit sequence");
		Composite composite = new Composite(dialogArea, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));
		DBManagerToolComposite.label(composite, "Header:");
		header = new Text(composite, SWT.BORDER);
		header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		residues = DBManagerToolComposite.textArea(composite, SWT.WRAP);
		// The selection is read once, while the dialog area is built.
		name = editor.getListComposite().getSelectedName();
		if (name == null) {
			setErrorMessage("Select a sequence in the list first.");
			// Returns with empty fields and only the error message showing.
			return dialogArea;
		}
		setMessage("The edited file is written beside " + editor.getSelectedFile().getName());
		header.setText(name);
		try {
			residues.setText(editor.getSequenceFileInfo().getSequence(name));
		} catch (IOException e) {
			// A read failure leaves the residues field empty and shows the message.
			setErrorMessage(e.getMessage());
		}
		return dialogArea;
	}

	@Override
	protected void okPressed() {
		if (name == null) {
			return;
		}
		EditSequenceRunnable runnable;
		// The runnable's constructor rejects bad input with IllegalArgumentException. Its message
		// is shown and the dialog stays open so the fields can be corrected.
		try {
			runnable = new EditSequenceRunnable(editor.getSelectedFile(), name, header.getText(), residues.getText());
		} catch (IllegalArgumentException e) {
			setErrorMessage(e.getMessage());
			return;
		}
		// super.okPressed closes the dialog, so it is reached only after a successful run; a
		// failed run keeps the edits in the dialog.
		if (DBManagerToolRunner.run(getShell(), runnable)) {
			DBManagerToolRunner.reportFiles(getShell(), runnable.getOutputFiles());
			super.okPressed();
		}
	}
}
