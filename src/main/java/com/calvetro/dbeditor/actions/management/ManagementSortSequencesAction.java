/*
 * Shows the sort-sequences tab of the ManagementFilesEditor, reusing the first open editor or
 * opening a new one on an empty file list. Unlike ManagementFilesAction, both branches switch
 * tabs, so an editor that is already open moves to the sort tab.
 */
package com.calvetro.dbeditor.actions.management;

import com.calvetro.dbeditor.editors.ManagementFilesEditor;
import com.calvetro.dbeditor.editors.ManagementFilesEditorInput;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class ManagementSortSequencesAction extends Action implements ActionFactory.IWorkbenchAction
{
	public ManagementSortSequencesAction()
	{
		setText("Sort Sequences");
	}

	@Override
	public void dispose()
	{

	}

	@Override
	public void run()
	{
        IEditorReference refs[]= WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.ManagementFilesEditor");
        ManagementFilesEditor ref;
        
        if (refs != null) {
        	WorkspaceUtils.activateEditor(refs[0]);
        	// getEditor(true) restores a not-yet-created editor so the cast and the tab switch act
        	// on a live part.
        	ref = (ManagementFilesEditor) refs[0].getEditor(true);
			ref.ShowSortSequencesTab();
        } else {
			ManagementFilesEditorInput input = new ManagementFilesEditorInput(new File[]{});
    		try {
    			ref = (ManagementFilesEditor) WorkspaceUtils.openEditor(input, "com.calvetro.gydbpro.editors.ManagementFilesEditor");
    			ref.ShowSortSequencesTab();
    		} catch (PartInitException e) {
    			// An open failure is only printed, and no tab is shown.
    			e.printStackTrace();
    		}

        }
	}
}
