/*
 * Menu action that opens the DBManagerSequencesJoinFolderDialog on the workbench shell; the dialog
 * does all the work and the action keeps no state.
 */
package com.calvetro.dbeditor.actions.management;

import com.calvetro.dbmanager.dialogs.DBManagerSequencesJoinFolderDialog;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class ManagementJoinSeqsAction extends Action implements ActionFactory.IWorkbenchAction
{

	public ManagementJoinSeqsAction()
	{
		setText("Filter sequences in fasta files");
	}

	@Override
	public void dispose()
	{

	}

	@Override
	public void run()
	{
		DBManagerSequencesJoinFolderDialog dialog = new DBManagerSequencesJoinFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
	}
}
