/*
 * Check-box menu action that toggles the lock of the selected tab control, then mirrors the
 * resulting state in its check mark and label.
 */
package com.calvetro.time.menutoolbar.edit;

import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;

/**
 * Defines how to handle the "Lock" menu item.
 */
public class EditLockUnlockAction extends Action {

	private TimeMainComposite callbackComposite;

	/**
	 * Constructor
	 */
	public EditLockUnlockAction(TimeMainComposite callbackComposite) {
		// Starts labelled Unlocked; run replaces the label after each switch.
		super("Unlocked", Action.AS_CHECK_BOX);//the text will be changed later here
		this.callbackComposite = callbackComposite;
	}

	public void run() {
		if (callbackComposite.getSelectedTabControl() != null && callbackComposite.getSelectedTabControl().canLockUnlock()) {
			callbackComposite.getSelectedTabControl().switchLock();
			// The state is read back after switchLock rather than inverted here, so the check mark
			// and label follow the control's own lock.
			this.setChecked(callbackComposite.getSelectedTabControl().isLocked());
			if (callbackComposite.getSelectedTabControl().isLocked()) {
				this.setText("Locked");
			} else {
				this.setText("Unlocked");
			}
		}
	}
}
