/*
 * Menu action that only opens the Sequence Editor or brings the open one forward. The editor that
 * openOrActivate returns is not used any further, and a failure to open it is only printed.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbeditor.editors.TimeEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Opens the Sequence Editor, or brings the open one to the front.
 */
public class TimeSeqBrowserOpenAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeSeqBrowserOpenAction() {
		setText("Open sequence browser");
	}

	public void dispose() {
	}

	public void run() {
		try {
			TimeEditor.openOrActivate();
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
}
