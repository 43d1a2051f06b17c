/*
 * Menu action that opens the orientation dialog for the selected tab, but only when that tab
 * reports that it can change orientation.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class OrientationAction extends Action {
	private TimeMainComposite callbackComposite;
	
	public OrientationAction(TimeMainComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}
	
	@Override
	public void run() {
		try {
			if (callbackComposite.getSelectedTabControl().canChangeOrientation()) {
				OrientationDialog orientationDialog = new OrientationDialog(
						callbackComposite.getShell(), (BioSequenceSashForm) callbackComposite.getSelectedTabControl());
				orientationDialog.open();
			}
		} catch (Exception exception) {
			// Any exception, such as a ClassCastException from the cast, is shown as an error box
			// titled with its class name.
			MessageDialog.openError(callbackComposite.getShell(), "Error: " + exception.getClass().getCanonicalName(), exception.getMessage());				
		}
	}
}
