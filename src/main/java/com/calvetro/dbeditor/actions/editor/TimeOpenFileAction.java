/*
 * Menu action that gets or opens the Sequence Editor through TimeEditor.openOrActivate, then runs
 * TIME's FASTA open action on its main composite. If the editor cannot be opened, the failure is
 * printed and no file dialog follows.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.menutoolbar.file.FileOpenFastaFileAction;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Opens the Sequence Editor and opens a FASTA file in it.
 */
public class TimeOpenFileAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeOpenFileAction() {
		setText("Open file...");
	}

	/**
	 * Nothing is held, so there is nothing to release.
	 */
	public void dispose() {
	}

	public void run() {
		try {
			new FileOpenFastaFileAction(TimeEditor.openOrActivate().getTimeMainComposite()).run();
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
}
