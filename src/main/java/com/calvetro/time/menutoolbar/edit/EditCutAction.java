/*
 * Cut menu action that forwards to the selected tab control of the main composite.
 */
package com.calvetro.time.menutoolbar.edit;

import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;

/**
 * Defines how to handle the "Cut" menu item
 */
public class EditCutAction extends Action {

	private TimeMainComposite callbackComposite;

	/**
	 * Constructor
	 */
	public EditCutAction(final TimeMainComposite callbackComposite) {
		super("Cut", Action.AS_PUSH_BUTTON);
		this.callbackComposite = callbackComposite;
	}

	public void run() {
		// With no selected control, or when canCut is false, a click does nothing; the null check
		// runs first so canCut is never called on a missing control.
		if (callbackComposite.getSelectedTabControl() != null && callbackComposite.getSelectedTabControl().canCut()) {
			callbackComposite.getSelectedTabControl().cut();
		}
	}
}
