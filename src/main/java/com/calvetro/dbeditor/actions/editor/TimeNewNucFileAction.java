/*
 * Menu action that gets the Sequence Editor through TimeEditor.openOrActivate, which opens one
 * when none is open. It then runs TIME's new-nucleotide-sequence action on that editor's main
 * composite. If the editor cannot be opened, the failure is only printed and no sequence is
 * started.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.menutoolbar.file.FileNewNucleotideSequenceAction;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Opens the Sequence Editor and starts a new nucleotide sequence in it.
 */
public class TimeNewNucFileAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeNewNucFileAction() {
		setText("New nucleotide sequence...");
	}

	/**
	 * Nothing is held, so there is nothing to release.
	 */
	public void dispose() {
	}

	public void run() {
		try {
			new FileNewNucleotideSequenceAction(TimeEditor.openOrActivate().getTimeMainComposite()).run();
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
}
