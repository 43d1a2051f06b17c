/*
 * Menu action that opens the dialog for translating nucleotide sequences in a folder's fasta files
 * into proteins.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerTranslateToProteinsFolderDialog;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeTranslateToProteinsAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeTranslateToProteinsAction() {
		setText("Translate nucleotide sequences in fasta files to proteins");
	}

	public void dispose() {
	}

	public void run() {
	    // A new dialog is built on each run, parented on the shell from WorkspaceUtils; the result
	    // of open is ignored.
	    DBManagerTranslateToProteinsFolderDialog dialog = new DBManagerTranslateToProteinsFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
    }
}
