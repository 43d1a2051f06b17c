/*
 * Menu action that opens the ORF search dialog for the selected tab, treated as a
 * GeneticSequenceSashForm.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class FindORFsAction extends Action
{
	private TimeMainComposite callbackComposite;

	public FindORFsAction(TimeMainComposite mainComposite)
	{
		this.callbackComposite = mainComposite;
	}

	public void run()
	{
		try
		{
			FindORFsDialog findORFsDialog = new FindORFsDialog(callbackComposite.getShell(), (GeneticSequenceSashForm) callbackComposite.getSelectedTabControl());
			findORFsDialog.open();
		}
		catch (Exception exception)
		{
			// Any failure is shown as an error box titled with the exception's class name,
			// including a ClassCastException when the selected tab is not a
			// GeneticSequenceSashForm.
			MessageDialog.openError(callbackComposite.getShell(), "Error: " + exception.getClass().getCanonicalName(), exception.getMessage());
		}
	}
}
