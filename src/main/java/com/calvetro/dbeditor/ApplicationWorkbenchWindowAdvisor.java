/*
 * Window advisor that sets the shared file explorer's view id, supplies the menu-building action
 * bar advisor and titles the window. It closes open manager editors before the shell closes, and
 * each hook then defers to the base advisor.
 */
package com.calvetro.dbeditor;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.utils.Constants;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

public class ApplicationWorkbenchWindowAdvisor extends com.calvetro.commons.ApplicationWorkbenchWindowAdvisor {
	
	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
		// ID is a static field, so this assignment changes it for every user of FileExplorerBasic
		// in the process, not only for this window.
		FileExplorerBasic.ID = "com.calvetro.dbeditor.views.FileExplorer";
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}
	
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setTitle(Constants.MODULE_NAME + " " + "GPRO" + " v" + Constants.APP_VERSION);
		super.preWindowOpen();
	}

	public boolean preWindowShellClose() {
		// close dbmanager editors if are opened
		IEditorReference[] editorRefs = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.DBManagerEditor");
		// The guard covers both a null result and an empty array, so the loop runs only when such
		// editors were found.
		if ((editorRefs != null) && (editorRefs.length > 0)) {
			for (IEditorReference ref : editorRefs)
				WorkspaceUtils.closeEditor(ref, false);
		}
		// The base advisor's answer decides whether the shell closes, but the editors above are
		// already closed even if it returns false.
		return super.preWindowShellClose();
	}

	public void postWindowOpen() {
		super.postWindowOpen();
	}
}
