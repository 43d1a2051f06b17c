/*
 * A dialog that sorts the file the editor has selected, using the same radio choices as the sort
 * panel. Pressing OK runs the sort under a progress dialog, names the files written and closes the
 * dialog. The dialog stays open when the run fails or is cancelled.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbmanager.runnables.SortRunnable;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Sorts the records of the editor's file by name or by length into "_sorted" beside it.
 */
public class DBManagerSortDialog extends Dialog {

	private final DBManagerEditor editor;
	private Button[] orders;

	public DBManagerSortDialog(Shell parentShell, DBManagerEditor editor) {
		super(parentShell);
		this.editor = editor;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Sort sequences");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		orders = DBManagerToolComposite.radios(composite, SortRunnable.CHOICES);
		return composite;
	}

	@Override
	protected void okPressed() {
		SortRunnable runnable = new SortRunnable(new File[] { editor.getSelectedFile() }, null,
				DBManagerToolComposite.selected(orders));
		// super.okPressed is reached only after a successful run, so a failure leaves the chosen
		// order in place to try again.
		if (DBManagerToolRunner.run(getShell(), runnable)) {
			DBManagerToolRunner.reportFiles(getShell(), runnable.getOutputFiles());
			super.okPressed();
		}
	}
}
