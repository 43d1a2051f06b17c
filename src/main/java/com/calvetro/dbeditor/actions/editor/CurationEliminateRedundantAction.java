/*
 * Menu action labeled for eliminating redundant sequences; it holds no state, so dispose has
 * nothing to release.
 */
package com.calvetro.dbeditor.actions.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class CurationEliminateRedundantAction extends Action implements ActionFactory.IWorkbenchAction {

	public CurationEliminateRedundantAction() {
		setText("Eliminate redundant sequences");
	}

	public void dispose() {
	}

	public void run() {
    }
}
