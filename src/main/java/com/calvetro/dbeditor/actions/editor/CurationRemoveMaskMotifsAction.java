/*
 * Menu action labeled for removing or masking motifs; it holds no state, so dispose has nothing to
 * release.
 */
package com.calvetro.dbeditor.actions.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class CurationRemoveMaskMotifsAction extends Action implements ActionFactory.IWorkbenchAction {

	public CurationRemoveMaskMotifsAction() {
		setText("Remove or mask motifs in fasta files");
	}

	public void dispose() {
	}

	public void run() {
    }
}
