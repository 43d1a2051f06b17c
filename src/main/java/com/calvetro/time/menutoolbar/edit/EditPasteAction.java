/*
 * Paste menu action that forwards to the selected tab control of the main composite.
 */
package com.calvetro.time.menutoolbar.edit;

import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;

/**
 * Defines how to handle the "Paste" menu item
 */
public class EditPasteAction extends Action {

	private TimeMainComposite callbackComposite;

	/**
	 * Constructor
	 */
	public EditPasteAction(final TimeMainComposite callbackComposite) {
		super("Paste", Action.AS_PUSH_BUTTON);
		this.callbackComposite = callbackComposite;
	}

	public void run() {
		// With no selected control, or when canPaste is false, a click does nothing; the null
		// check runs first so canPaste is never called on a missing control.
		if (callbackComposite.getSelectedTabControl() != null && callbackComposite.getSelectedTabControl().canPaste()) {
			callbackComposite.getSelectedTabControl().paste();
		}
	}
}
