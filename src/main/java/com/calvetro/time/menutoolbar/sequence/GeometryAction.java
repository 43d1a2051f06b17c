/*
 * Menu action that opens the geometry dialog for the selected tab, but only when that tab reports
 * that it can change geometry.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class GeometryAction extends Action {
	private TimeMainComposite callbackComposite;

	public GeometryAction(TimeMainComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}

	public void run() {
		try {
			if (this.callbackComposite.getSelectedTabControl().canChangeGeometry()) {
				GeometryDialog geometryDialog = new GeometryDialog(this.callbackComposite.getShell(),
						(BioSequenceSashForm) this.callbackComposite.getSelectedTabControl());
				geometryDialog.open();
			}
		} catch (Exception exception) {
			// Any exception, such as a ClassCastException from the cast, is shown as an error box
			// titled with its class name.
			MessageDialog.openError(this.callbackComposite.getShell(),
					"Error: " + exception.getClass().getCanonicalName(), exception.getMessage());
		}
	}
}
