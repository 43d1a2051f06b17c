/*
 * Menu action that gets or opens the Sequence Editor through TimeEditor.openOrActivate, then runs
 * TIME's new-peptide-sequence action on its main composite. If the editor cannot be opened, the
 * failure is printed and nothing else happens.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.menutoolbar.file.FileNewPeptideSequenceAction;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Opens the Sequence Editor and starts a new protein sequence in it.
 */
public class TimeNewProtFileAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeNewProtFileAction() {
		setText("New protein sequence...");
	}

	/**
	 * Nothing is held, so there is nothing to release.
	 */
	public void dispose() {
	}

	public void run() {
		try {
			new FileNewPeptideSequenceAction(TimeEditor.openOrActivate().getTimeMainComposite()).run();
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
}
