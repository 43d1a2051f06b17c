/*
 * A read-only dialog that asks the editor's list for the selected name, then asks the editor's
 * file info for that record's residues. It shows them after a header line made of ">" and the
 * name, and its only button closes it.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;

import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the text of the record selected in the list: its header line and its residues.
 */
public class DBManagerShowSequenceDialog extends Dialog {

	private final DBManagerEditor editor;

	public DBManagerShowSequenceDialog(Shell parentShell, DBManagerEditor editor) {
		super(parentShell);
		this.editor = editor;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("View sequence");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		Text text = DBManagerToolComposite.textArea(composite, SWT.READ_ONLY | SWT.WRAP);
		String name = editor.getListComposite().getSelectedName();
		try {
			// The residues are read while the dialog area is built, so a read failure shows its
			// message in the text area instead of the sequence.
			text.setText(name == null ? "No sequence is selected in the list."
					: ">" + name + "\n" + editor.getSequenceFileInfo().getSequence(name));
		} catch (IOException e) {
			text.setText(e.getMessage());
		}
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
