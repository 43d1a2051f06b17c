/*
 * Menu action that opens the dialog for inferring sequence sizes across fasta files in a folder.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerInferSizesFolderDialog;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeInferSequenceSizesAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeInferSequenceSizesAction() {
		setText("Infer sequence sizes in fasta files");
	}

	public void dispose() {
	}

	public void run() {
		// A new dialog is built on each run, parented on the shell from WorkspaceUtils; the result
		// of open is ignored.
		DBManagerInferSizesFolderDialog dialog = new DBManagerInferSizesFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
    }
}
