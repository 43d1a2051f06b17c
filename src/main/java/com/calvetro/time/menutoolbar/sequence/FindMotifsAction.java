/*
 * Menu action that, when run, builds and opens the motif chooser dialog. It passes the main
 * window's shell and the selected tab, cast to a BioSequenceSashForm.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;

public class FindMotifsAction extends Action {
	private TimeMainComposite callbackComposite;

	public FindMotifsAction(TimeMainComposite mainComposite) {
		this.callbackComposite = mainComposite;
	}

	public void run() {
		FindMotifsChooseDialog chooseDialog = new FindMotifsChooseDialog(this.callbackComposite.getShell(),
				(BioSequenceSashForm) this.callbackComposite.getSelectedTabControl());
		chooseDialog.create();
		chooseDialog.open();
	}
}
