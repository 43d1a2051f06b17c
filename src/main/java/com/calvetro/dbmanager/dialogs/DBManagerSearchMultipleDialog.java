/*
 * Collects sequence names, one a line, and on OK runs a SplitBySequenceNamesRunnable on the
 * editor's selected file, then lists the files it wrote. An IllegalArgumentException from the
 * runnable's constructor becomes the error message and keeps the dialog open, and so does a failed
 * run. Only a successful run closes the dialog.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbmanager.runnables.SplitBySequenceNamesRunnable;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Looks for many records by name, one a line: the records found go to "_selected" beside the
 * file, the others to "_rest".
 */
public class DBManagerSearchMultipleDialog extends TitleAreaDialog {

	private final DBManagerEditor editor;
	private Text names;

	public DBManagerSearchMultipleDialog(Shell parentShell, DBManagerEditor editor) {
		super(parentShell);
		this.editor = editor;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Search multiple");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		setTitle("Search multiple");
		setMessage("Enter the names of the sequences to find, one a line.");
		Composite composite = new Composite(dialogArea, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		names = DBManagerToolComposite.textArea(composite, SWT.NONE);
		return dialogArea;
	}

	@Override
	protected void okPressed() {
		SplitBySequenceNamesRunnable runnable;
		try {
			// No output folder is given, so where the files go is left to the runnable. The names
			// are split on any line break, and trailing empty lines are dropped.
			runnable = new SplitBySequenceNamesRunnable(new File[] { editor.getSelectedFile() }, null,
					Arrays.asList(names.getText().split("\\R")));
		} catch (IllegalArgumentException e) {
			setErrorMessage(e.getMessage());
			return;
		}
		// A failed or cancelled run keeps the dialog open with the names still entered.
		if (DBManagerToolRunner.run(getShell(), runnable)) {
			DBManagerToolRunner.reportFiles(getShell(), runnable.getOutputFiles());
			super.okPressed();
		}
	}
}
