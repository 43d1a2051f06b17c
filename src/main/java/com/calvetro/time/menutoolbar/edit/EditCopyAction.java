/*
 * Copy menu action that forwards to the selected tab control of the main composite.
 */
package com.calvetro.time.menutoolbar.edit;

import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;

/**
 * Defines how to handle the "Copy" menu item
 */
public class EditCopyAction extends Action {

	private TimeMainComposite callbackComposite;

	/**
	 * Constructor
	 */
	public EditCopyAction(final TimeMainComposite callbackComposite) {
		super("Copy", Action.AS_PUSH_BUTTON);
		this.callbackComposite = callbackComposite;
	}

	public void run() {
		// With no selected control, or when canCopy is false, a click does nothing; the null check
		// runs first so canCopy is never called on a missing control.
		if (callbackComposite.getSelectedTabControl() != null && callbackComposite.getSelectedTabControl().canCopy()) {
			callbackComposite.getSelectedTabControl().copy();
		}
	}
}
