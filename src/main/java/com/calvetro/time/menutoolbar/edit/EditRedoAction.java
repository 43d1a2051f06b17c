/*
 * Redo menu action that forwards to the selected tab control of the main composite.
 */
package com.calvetro.time.menutoolbar.edit;

import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;

/**
 * Defines how to handle the "Redo" menu item
 */
public class EditRedoAction extends Action {
	private TimeMainComposite callbackComposite;

	/**
	 * Constructor
	 */
	public EditRedoAction(final TimeMainComposite callbackComposite) {
		super("Redo", Action.AS_PUSH_BUTTON);
		this.callbackComposite = callbackComposite;
	}

	public void run() {
		// With no selected control, or when canRedo is false, a click does nothing; the null check
		// runs first so canRedo is never called on a missing control.
		if (callbackComposite.getSelectedTabControl() != null && callbackComposite.getSelectedTabControl().canRedo()) {
			callbackComposite.getSelectedTabControl().redo();
		}
	}
}
