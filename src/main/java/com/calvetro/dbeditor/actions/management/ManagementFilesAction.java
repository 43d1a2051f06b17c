/*
 * Brings up the single ManagementFilesEditor. An editor that is already open is only activated and
 * keeps whatever tab it was showing. If none is open, a new one is opened on an empty file list
 * and told to ShowAll.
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

public class ManagementFilesAction extends Action implements ActionFactory.IWorkbenchAction
{
	public ManagementFilesAction()
	{
		setText("Files and folders");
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
        } else {
			// The empty array makes the new editor start with no files loaded.
			ManagementFilesEditorInput input = new ManagementFilesEditorInput(new File[]{});
    		try {
    			ref = (ManagementFilesEditor) WorkspaceUtils.openEditor(input, "com.calvetro.gydbpro.editors.ManagementFilesEditor");
    			ref.ShowAll();
    		} catch (PartInitException e) {
    			// An open failure is only printed; the user sees no dialog.
    			e.printStackTrace();
    		}

        }
	}
}
