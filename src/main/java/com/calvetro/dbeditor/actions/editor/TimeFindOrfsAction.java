/*
 * Menu action that opens the dialog for finding ORFs across fasta files in a folder.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerFindORFsFolderDialog;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeFindOrfsAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeFindOrfsAction() {
		setText("Find ORFs in fasta files");
	}

	public void dispose() {
	}

	public void run() {
		// A new dialog is built on each run, parented on the shell from WorkspaceUtils; the result
		// of open is ignored.
		DBManagerFindORFsFolderDialog dialog = new DBManagerFindORFsFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
    }
}
