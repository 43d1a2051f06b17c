/*
 * Builds the File dropdown on the main composite's shell and pairs each menu item with a JFace
 * Action that is created once in the constructor and reused on every selection. The three create
 * and open items are always enabled. Save, save as, print and close start disabled and are
 * re-evaluated in showMenu from the selected tab control before the menu opens. A nested event
 * loop then blocks until the menu hides or is disposed. The save, save as, print and close
 * listeners recheck the tab control themselves, so the public trigger methods, which fire
 * listeners programmatically, act only when a tab allows it.
 */
package com.calvetro.time.menutoolbar;

import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.file.FileCloseAction;
import com.calvetro.time.menutoolbar.file.FileNewNucleotideSequenceAction;
import com.calvetro.time.menutoolbar.file.FileNewPeptideSequenceAction;
import com.calvetro.time.menutoolbar.file.FileOpenFastaFileAction;
import com.calvetro.time.menutoolbar.file.FileSaveAction;
import com.calvetro.time.menutoolbar.file.FileSaveAsAction;
import com.calvetro.time.menutoolbar.file.PrintAction;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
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
 * File dropdown menu. Contains the following menu items: new nucleotide sequence, new peptide sequence,
 * open file, save, save as, print and close.
 */
public class FileMenu {
	/**
	 * Queried in showMenu and inside the guarded listeners; both places cope with a null selected
	 * tab control.
	 */
	private TimeMainComposite callbackComposite;
	
	private Menu menu;
	private MenuItem newNuclSequenceMenuItem;
	/**
	 * Each action is built once from the composite and kept, so repeated selections run the same
	 * instance.
	 */
	private Action newNuclSequenceAction;
	private MenuItem newPeptSequenceMenuItem;
	private Action newPeptSequenceAction;
	private MenuItem openFileMenuItem;
	private Action openFileAction;
	private MenuItem saveMenuItem;
	private Action saveAction;
	private MenuItem saveAsMenuItem;
	private Action saveAsAction;
	private MenuItem printMenuItem;
	private Action printAction;
	private MenuItem closeMenuItem;
	private Action closeAction;
	
	/**
	 * Constructor
	 * @param mainComposite composite to use for callback
	 */
	public FileMenu(final TimeMainComposite mainComposite) {
		callbackComposite = mainComposite;
		
		menu = new Menu(mainComposite.getShell());

		// Add menu items to file dropdown menu:
		newNuclSequenceMenuItem = new MenuItem(menu, SWT.PUSH);
		newNuclSequenceMenuItem.setText("New nucleotide sequence");
		newNuclSequenceAction = new FileNewNucleotideSequenceAction(callbackComposite);
		
		newPeptSequenceMenuItem = new MenuItem(menu, SWT.PUSH);
		newPeptSequenceMenuItem.setText("New peptide sequence");
		newPeptSequenceAction = new FileNewPeptideSequenceAction(callbackComposite);
		
		openFileMenuItem = new MenuItem(menu, SWT.PUSH);
		openFileMenuItem.setText("Open file...");
		openFileAction = new FileOpenFastaFileAction(callbackComposite);
		
		new MenuItem(menu, SWT.SEPARATOR); // --------------
		
		saveMenuItem = new MenuItem(menu, SWT.PUSH);
		saveMenuItem.setText("Save");
		// Disabled until showMenu finds a selected tab; save, save as, print and close all start
		// this way.
		saveMenuItem.setEnabled(false);
		saveAction = new FileSaveAction(callbackComposite);
		
		saveAsMenuItem = new MenuItem(menu, SWT.PUSH);
		saveAsMenuItem.setText("Save as...");
		saveAsMenuItem.setEnabled(false);
		saveAsAction = new FileSaveAsAction(callbackComposite);

		new MenuItem(menu, SWT.SEPARATOR); // --------------
		
		printMenuItem = new MenuItem(menu, SWT.PUSH);
		printMenuItem.setText("Print...");
		printMenuItem.setEnabled(false);
		printAction = new PrintAction(callbackComposite);
		
		new MenuItem(menu, SWT.SEPARATOR); // --------------
		
		closeMenuItem = new MenuItem(menu, SWT.PUSH);
		closeMenuItem.setText("Close");
		closeMenuItem.setEnabled(false);
		closeAction = new FileCloseAction(callbackComposite);
		
		// Attach listener to focus event on file menu items:
		for (final MenuItem mi2 : menu.getItems()) {
			// Separators are among getItems too and get an empty status message.
			mi2.addListener(SWT.Arm, new Listener() {
				public void handleEvent(Event event) {
					mainComposite.setStatusMessage(getMenuItemStatusLineMessage(mi2));
				}
			});
		}
		
		// Attach listeners on when file menu items are selected:
		newNuclSequenceMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				newNuclSequenceAction.run();
			}
		});
		newPeptSequenceMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				newPeptSequenceAction.run();
			}
		});
		openFileMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				openFileAction.run();
			}
		});
		saveMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Rechecked here because save() fires this listener directly, regardless of the
				// disabled state; with no tab, or a tab that cannot save, nothing happens.
				if (callbackComposite.getSelectedTabControl() != null && callbackComposite.getSelectedTabControl().canSave()) {
					saveAction.run();
				}
			}
		});
		saveAsMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (callbackComposite.getSelectedTabControl() != null && callbackComposite.getSelectedTabControl().canSaveAs()) {
					saveAsAction.run();
				}
			}
		});
		printMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (callbackComposite.getSelectedTabControl() != null) {
					printAction.run();
				}
			}
		});
		closeMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// A cancelled close throws OperationCanceledException, which is swallowed here so
				// the selection returns quietly.
				if (callbackComposite.getSelectedTabControl() != null) {
					try {
						closeAction.run();
					} catch (OperationCanceledException opce) {
						// ignore operation cancelled flag
					}
				}
			}
		});
	}
	
	private String getMenuItemStatusLineMessage(MenuItem menuItem) {
		// Matches by reference; separators and any other item fall through to the empty string.
		if (menuItem == newNuclSequenceMenuItem) {
			return "Create an empty nucleotide sequence";
		} else if (menuItem == newPeptSequenceMenuItem) {
			return "Create an empty peptide sequence";
		} else if (menuItem == openFileMenuItem) {
			return "Open a single or multiple sequence FASTA file";
		} else if (menuItem == saveMenuItem) {
			return "Save sequence to its current file";
		} else if (menuItem == saveAsMenuItem) {
			return "Save sequence to a new file";
		} else if (menuItem == printMenuItem) {
			return "Print sequence";
		} else if (menuItem == closeMenuItem) {
			return "Close sequence";
		}
		return "";
	}
	
	/**
	 * Show menu, location point <code>p</code>
	 * @param p location for dropdown menu
	 * @param parentToolItem ToolItem
	 */
	public void showMenu(Point p, ToolItem parentToolItem) {
		
		// With no selected tab this first call throws and the catch disables all four items; any
		// other exception from canSave or canSaveAs has the same effect.
		try {
			saveMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canSave());
			saveAsMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canSaveAs());
			// Close only needs a tab to exist, which the two preceding calls have already shown.
			closeMenuItem.setEnabled(true);
			// Print is offered only for BioSequenceSashForm tabs, so other tab types show it
			// disabled.
			printMenuItem.setEnabled((callbackComposite.getSelectedTabControl() instanceof BioSequenceSashForm));
		} catch (Exception e) {
			saveMenuItem.setEnabled(false);
			saveAsMenuItem.setEnabled(false);
			closeMenuItem.setEnabled(false);
			printMenuItem.setEnabled(false);
		}
		
		// On Mac platform adapt location of dropdown
		if (SWT.getPlatform().equals("carbon") 
				|| SWT.getPlatform().equals("cocoa")) {
			// Moves the caller's Point in place, so (100, 20) becomes (100, 24) on carbon or
			// cocoa.
			p.y += 4;
		}
		
		menu.setLocation(p);
		menu.setVisible(true);
		
		// Also stops if the menu is disposed while open, since SWT rejects isVisible on a disposed
		// widget.
		while (!menu.isDisposed() && menu.isVisible()) {
			if (!menu.getDisplay().readAndDispatch()) {
				// Holds the parent tool item pressed whenever the event queue is idle, then sleeps
				// until the next event arrives.
				parentToolItem.setSelection(true);
				menu.getDisplay().sleep();						
			}
		}
		
		// Skips resetting the tool item when the menu was disposed during the loop.
		if (!menu.isDisposed()) {
			parentToolItem.setSelection(false);
		}
	}
	
	/**
	 * Triggers selection of the new nucleotide sequence MenuItem
	 */
	public void newNucleotideSequence() {
		// Fires the item's listeners directly, so the action runs even while the menu is not
		// shown.
		newNuclSequenceMenuItem.notifyListeners(SWT.Selection, new Event());
	}
	
	/**
	 * Triggers selection of the new peptide sequence MenuItem
	 */
	public void newPeptideSequence() {
		newPeptSequenceMenuItem.notifyListeners(SWT.Selection, new Event());
	}
	
	/**
	 * Triggers selection of the open FASTA file MenuItem
	 */
	public void openFastaFile() {
		openFileMenuItem.notifyListeners(SWT.Selection, new Event());
	}
	
	/**
	 * Triggers selection of the save MenuItem
	 */
	public void save() {
		saveMenuItem.notifyListeners(SWT.Selection, new Event());
	}
	
	/**
	 * Triggers selection of the save as MenuItem
	 */
	public void saveAs() {
		saveAsMenuItem.notifyListeners(SWT.Selection, new Event());
	}
	
	/**
	 * Triggers selection of the close MenuItem
	 */
	public void close() {
		closeMenuItem.notifyListeners(SWT.Selection, new Event());
	}
}
