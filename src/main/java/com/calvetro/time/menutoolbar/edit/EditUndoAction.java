/*
 * Undo menu action that forwards to the selected tab control of the main composite.
 */
package com.calvetro.time.menutoolbar.edit;

import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;

/**
 * Defines how to handle the "Undo" menu item
 */
public class EditUndoAction extends Action {
	private TimeMainComposite callbackComposite;

	/**
	 * Constructor
	 */
	public EditUndoAction(final TimeMainComposite callbackComposite) {
		super("Undo", Action.AS_PUSH_BUTTON);
		this.callbackComposite = callbackComposite;
	}

	public void run() {
		// With no selected control, or when canUndo is false, a click does nothing; the null check
		// runs first so canUndo is never called on a missing control.
		if (callbackComposite.getSelectedTabControl() != null && callbackComposite.getSelectedTabControl().canUndo()) {
			callbackComposite.getSelectedTabControl().undo();
		}
	}
}
