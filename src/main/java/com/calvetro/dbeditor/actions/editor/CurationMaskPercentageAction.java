/*
 * Menu action that opens the curation dialog for removing or masking sequences by a percentage of
 * nucleotides or repeats.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerCurationMaskRepeatsDialog;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class CurationMaskPercentageAction extends Action implements ActionFactory.IWorkbenchAction {

	public CurationMaskPercentageAction() {
		setText("Remove/mask sequences having a designated percentage of nucleotides/repeats");
	}

	public void dispose() {
	}

	public void run() {
		// A new dialog is built on each run, parented on the shell from WorkspaceUtils; the result
		// of open is not used.
		DBManagerCurationMaskRepeatsDialog dialog = new DBManagerCurationMaskRepeatsDialog(WorkspaceUtils.getShell());
		dialog.open();
    }
}
