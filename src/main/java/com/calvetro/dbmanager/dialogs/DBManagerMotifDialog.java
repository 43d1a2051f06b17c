/*
 * Collects motifs and a regular-expression flag, then on OK asks the editor to find them without
 * exporting. An IllegalArgumentException or IOException from the editor becomes the error message
 * and keeps the dialog open. Only a find that returns normally closes it.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;

import java.io.IOException;
import java.util.Arrays;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for motifs, one a line, and has the editor find them and show the hits in its viewer.
 */
public class DBManagerMotifDialog extends TitleAreaDialog {

	private final DBManagerEditor editor;
	private Text motifs;
	private Button regularExpression;

	public DBManagerMotifDialog(Shell parentShell, DBManagerEditor editor) {
		super(parentShell);
		this.editor = editor;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Find motifs");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		setTitle("Find motifs");
		setMessage("Enter the motifs to find, one a line.");
		Composite composite = new Composite(dialogArea, SWT.NONE);
		// Two columns, so the text area and the check share the grid laid out by the helper
		// methods.
		composite.setLayout(new GridLayout(2, false));
		motifs = DBManagerToolComposite.textArea(composite, SWT.NONE);
		regularExpression = DBManagerToolComposite.button(composite, "Regular expressions", SWT.CHECK);
		return dialogArea;
	}

	@Override
	protected void okPressed() {
		try {
			// Each line break ends a motif, so three lines give three motifs. String.split drops
			// trailing empty lines but keeps blank lines in between as empty motifs.
			editor.findMotifs(Arrays.asList(motifs.getText().split("\\R")), regularExpression.getSelection(),
					DBManagerEditor.MOTIF_EXPORT_NOEXPORT);
		} catch (IllegalArgumentException | IOException e) {
			setErrorMessage(e.getMessage());
			return;
		}
		super.okPressed();
	}
}
