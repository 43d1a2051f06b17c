/*
 * Menu action that opens the dialog for computing overall metrics over nucleotide fasta files in a
 * folder.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerOverallMetricsFolderDialog;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeOverallMetricsAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeOverallMetricsAction() {
		setText("Overall metrics in nucleotide fasta files");
	}

	public void dispose() {
	}

	public void run() {
		// A new dialog is built on each run, parented on the shell from WorkspaceUtils; the result
		// of open is ignored.
		DBManagerOverallMetricsFolderDialog dialog = new DBManagerOverallMetricsFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
	}
}
