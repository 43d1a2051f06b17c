/*
 * Builds the Edit dropdown as an SWT pop-up menu on the main composite's shell and routes each
 * item to an action bound to that composite. Items start disabled. Each time before the menu
 * opens, showMenu refreshes their enabled, checked and label state from the selected tab control,
 * then runs a nested event loop until the menu hides. An Arm listener on every item writes a hint
 * to the status line. The public undo, redo, cut, copy, paste and lockUnlock methods fire the same
 * selection listeners programmatically, so other controls share one code path with the menu.
 */
package com.calvetro.time.menutoolbar;

import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.edit.EditCopyAction;
import com.calvetro.time.menutoolbar.edit.EditCutAction;
import com.calvetro.time.menutoolbar.edit.EditLockUnlockAction;
import com.calvetro.time.menutoolbar.edit.EditPasteAction;
import com.calvetro.time.menutoolbar.edit.EditRedoAction;
import com.calvetro.time.menutoolbar.edit.EditUndoAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Edit dropdown menu. Contains the following menu items: undo, redo, cut, copy, paste and lock.
 */
public class EditMenu {
	private Menu menu;
	/**
	 * Kept as fields so getMenuItemStatusLineMessage can match items by identity and showMenu can
	 * refresh their state.
	 */
	private MenuItem undoMenuItem, redoMenuItem, cutMenuItem, copyMenuItem, 
					pasteMenuItem, lockUnlockMenuItem;
	
	/**
	 * Source of the selected tab control queried in showMenu; the constructor's listeners capture
	 * the constructor parameter directly instead.
	 */
	private TimeMainComposite callbackComposite;
	
	/**
	 * Constructor
	 * @param mainComposite composite to use for callback
	 */
	public EditMenu(final TimeMainComposite mainComposite) {
		callbackComposite = mainComposite;
		
		menu = new Menu(mainComposite.getShell());
		
		// Add menu items to edit dropdown menu:
		undoMenuItem = new MenuItem(menu, SWT.PUSH);
		undoMenuItem.setText("Undo");
		// Disabled until showMenu consults the selected tab; every action item here starts this
		// way.
		undoMenuItem.setEnabled(false);
		redoMenuItem = new MenuItem(menu, SWT.PUSH);
		redoMenuItem.setText("Redo");
		redoMenuItem.setEnabled(false);
		
		new MenuItem(menu, SWT.SEPARATOR); // --------------
				
		cutMenuItem = new MenuItem(menu, SWT.PUSH);
		cutMenuItem.setText("Cut");
		cutMenuItem.setEnabled(false);
		copyMenuItem = new MenuItem(menu, SWT.PUSH);
		copyMenuItem.setText("Copy");
		copyMenuItem.setEnabled(false);
		pasteMenuItem = new MenuItem(menu, SWT.PUSH);
		pasteMenuItem.setText("Paste");
		pasteMenuItem.setEnabled(false);
		
		new MenuItem(menu, SWT.SEPARATOR); // --------------
		
		// A CHECK item so its tick can mirror the lock state; showMenu also swaps the label
		// between Locked and Unlocked.
		lockUnlockMenuItem = new MenuItem(menu, SWT.CHECK);
		lockUnlockMenuItem.setText("Unlocked");
		lockUnlockMenuItem.setEnabled(false);
		lockUnlockMenuItem.setSelection(false);
		
		// Attach listeners to focus event on edit menu items:
		for (final MenuItem mi2 : menu.getItems()) {
			// getItems also returns the two separators, so they receive a listener too and resolve
			// to an empty status message.
			mi2.addListener(SWT.Arm, new Listener() {
				public void handleEvent(Event event) {
					mainComposite.setStatusMessage(getMenuItemStatusLineMessage(mi2));
				}
			});
		}
		
		// Attach listeners on when edit menu items are selected:
		undoMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// A new action object is built on every selection, unlike FileMenu, which reuses
				// one instance per item.
				EditUndoAction action = new EditUndoAction(mainComposite);
				action.run();
			}
		});
		redoMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				EditRedoAction action = new EditRedoAction(mainComposite);
				action.run();
			}
		});
		cutMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				EditCutAction action = new EditCutAction(mainComposite);
				action.run();
			}
		});
		copyMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				EditCopyAction action = new EditCopyAction(mainComposite);
				action.run();
			}
		});
		pasteMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				EditPasteAction action = new EditPasteAction(mainComposite);
				action.run();
			}
		});
		lockUnlockMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				EditLockUnlockAction action = new EditLockUnlockAction(mainComposite);
				action.run();
			}
		});
	}
	
	private String getMenuItemStatusLineMessage(MenuItem menuItem) {
		// Matches by reference against the stored items; any other item, such as a separator,
		// falls through to the empty string.
		if (menuItem == undoMenuItem) {
			return "Undo last action";
		} else if (menuItem == redoMenuItem) {
			return "Redo last action";
		} else if (menuItem == cutMenuItem) {
			return "Cut selection";
		} else if (menuItem == copyMenuItem) {
			return "Copy selection";
		} else if (menuItem == pasteMenuItem) {
			return "Paste selection";
		} else if (menuItem == lockUnlockMenuItem) {
			return "Lock / Unlock sequence";
		}
		
		return "";
	}
	
	/**
	 * Show menu, location point <code>p</code>
	 * @param p location for dropdown menu
	 */
	public void showMenu(Point p, ToolItem parentToolItem) {
		try {
			// If getSelectedTabControl returns null, this first call throws and the catch disables
			// everything, so a menu opened with no tab shows only disabled items.
			undoMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canUndo());
			redoMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canRedo());
			cutMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canCut());
			copyMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canCopy());
			pasteMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canPaste());
			lockUnlockMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canLockUnlock());
			lockUnlockMenuItem.setSelection(callbackComposite.getSelectedTabControl().isLocked());
		
			// Example: a locked tab gives a ticked item labelled Locked, while an unlocked tab
			// gives an unticked item labelled Unlocked.
			if (callbackComposite.getSelectedTabControl().isLocked()) {
				lockUnlockMenuItem.setText("Locked");
			} else {
				lockUnlockMenuItem.setText("Unlocked");
			}
		} catch (NullPointerException npe) {
			lockUnlockMenuItem.setEnabled(false);
			lockUnlockMenuItem.setSelection(false);
			lockUnlockMenuItem.setText("Unlocked");
			undoMenuItem.setEnabled(false);
			redoMenuItem.setEnabled(false);
			cutMenuItem.setEnabled(false);
			copyMenuItem.setEnabled(false);
			pasteMenuItem.setEnabled(false);
		}
		
		// On Mac platform adapt location of dropdown
		if (SWT.getPlatform().equals("carbon") 
				|| SWT.getPlatform().equals("cocoa")) {
			// Shifts the caller's Point in place, so on carbon or cocoa a request at (100, 20)
			// opens at (100, 24).
			p.y += 4;
		}
		
		menu.setLocation(p);
		menu.setVisible(true);
		
		// Blocks the caller until the menu closes by pumping events; whenever the queue is empty,
		// the parent tool item is held pressed and the thread sleeps until the next event.
		while (menu.isVisible()) {
			if (!menu.getDisplay().readAndDispatch()) {
				parentToolItem.setSelection(true);
				menu.getDisplay().sleep(); 						
			}
		}
			
		// Releases the tool item once the menu is hidden.
		parentToolItem.setSelection(false);
	}
	
	/**
	 * Triggers selection of the undo MenuItem
	 */
	public void undo() {
		// notifyListeners runs the selection listener directly, whatever the item's enabled state,
		// and these edit listeners make no checks of their own.
		undoMenuItem.notifyListeners(SWT.Selection, new Event());
	}
	
	/**
	 * Triggers selection of the redo MenuItem
	 */
	public void redo() {
		redoMenuItem.notifyListeners(SWT.Selection, new Event());
	}
	
	/**
	 * Triggers selection of the cut MenuItem
	 */
	public void cut() {
		cutMenuItem.notifyListeners(SWT.Selection, new Event());
	}
	
	/**
	 * Triggers selection of the copy MenuItem
	 */
	public void copy() {
		copyMenuItem.notifyListeners(SWT.Selection, new Event());
	}
	
	/**
	 * Triggers selection of the paste MenuItem
	 */
	public void paste() {
		pasteMenuItem.notifyListeners(SWT.Selection, new Event());
	}
	
	/**
	 * Triggers selection of the lock/unlock MenuItem
	 */
	public void lockUnlock() {
		lockUnlockMenuItem.notifyListeners(SWT.Selection, new Event());
	}
}
