/*
 * Menu action that opens the translation dialog when the selected tab can translate and is a
 * GeneticSequenceSashForm.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class TranslateAction extends Action {
	private TimeMainComposite callbackComposite;

	public TranslateAction(TimeMainComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}

	@Override
	public void run() {
		try {
			if (this.callbackComposite.getSelectedTabControl().canTranslate())
			{
				// The instanceof check ensures the cast below succeeds. Other tabs that report
				// they can translate get no dialog.
				if(this.callbackComposite.getSelectedTabControl() instanceof GeneticSequenceSashForm)
				{
					TranslateDialog translateDialog = new TranslateDialog(callbackComposite.getShell(), (GeneticSequenceSashForm) callbackComposite.getSelectedTabControl());
					translateDialog.open();
				}
			}
		} catch (Exception exception) {
			// Any exception thrown while building or opening the dialog is shown as an error box
			// titled with its class name.
			MessageDialog.openError(callbackComposite.getShell(), "Error: " + exception.getClass().getCanonicalName(), exception.getMessage());
		}
	}
}
