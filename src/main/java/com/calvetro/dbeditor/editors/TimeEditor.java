/*
 * Hosts TIME's main composite as a workbench editor and connects TIME's tab handling to the
 * workbench's save and close model. openOrActivate is the entry point for the menu actions: it
 * reuses the first open editor with this ID, or opens one on an empty input. While the editor is
 * active, a part listener turns the workbench key filter off. Display filters fire a dirty-state
 * change on every key release and mouse press, so the workbench re-reads isDirty often. On close,
 * promptToSaveOnClose closes TIME's tabs itself instead of letting the workbench ask.
 */
package com.calvetro.dbeditor.editors;

import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.img.TimeImageRegistry;
import com.calvetro.time.menutoolbar.file.FileCloseAction;
import com.calvetro.time.menutoolbar.file.FileOpenFastaFileAction;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.part.EditorPart;

/**
 * The Sequence Editor: TIME inside the workbench, with its ribbon, tabs and status line. It closes
 * its tabs as TIME does, asking about each unsaved one.
 */
public class TimeEditor extends EditorPart implements ISaveablePart2 {

	public static final String ID = "com.calvetro.gydbpro.editors.TimeEditor";

	/**
	 * Made in createPartControl, so it is null until the part control exists; getTimeMainComposite
	 * returns null before then.
	 */
	private TimeMainComposite timeMainComposite;

	/**
	 * While the editor is active, the workbench lets key presses through, so TIME's shortcuts work
	 * as in TIME itself.
	 */
	private final IPartListener2 keyFilterSwitch = new IPartListener2() {
		@Override
		public void partActivated(IWorkbenchPartReference reference) {
			setWorkbenchKeyFilter(reference, false);
		}

		@Override
		public void partDeactivated(IWorkbenchPartReference reference) {
			setWorkbenchKeyFilter(reference, true);
		}
	};

	/**
	 * The workbench asks about a closing editor only when it was told that the editor is dirty, so
	 * it is told after each key and before each click, whatever the tabs have done.
	 */
	private final Listener dirtyStateUpdate = new Listener() {
		@Override
		public void handleEvent(Event event) {
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	};

	private void setWorkbenchKeyFilter(IWorkbenchPartReference reference, boolean enabled) {
		// The listener hears every part on the page, so only this editor's own activation and
		// deactivation switch the filter.
		if (reference.getPart(false) == this) {
			PlatformUI.getWorkbench().getService(IBindingService.class).setKeyFilterEnabled(enabled);
		}
	}

	/**
	 * The open Sequence Editor, brought to the front, or a new one with no file.
	 */
	public static TimeEditor openOrActivate() throws PartInitException {
		IEditorReference[] references = WorkspaceUtils.getEditorReference(ID);
		// A null result is taken to mean no editor with this ID is open. Otherwise the first
		// reference is reused; getEditor(true) restores the part if it has not been created yet.
		if (references != null) {
			WorkspaceUtils.activateEditor(references[0]);
			return (TimeEditor) references[0].getEditor(true);
		}
		// A null file gives an input that still exists, and on which createPartControl opens
		// nothing.
		return (TimeEditor) WorkspaceUtils.openEditor(new TimeEditorInput(null), ID);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}

	@Override
	public void createPartControl(Composite parent) {
		// TIME's images are registered on this display before TimeMainComposite is built.
		TimeImageRegistry.createImageRegistry(parent.getDisplay());
		parent.setLayout(new FillLayout());
		timeMainComposite = new TimeMainComposite(parent);
		getSite().getPage().addPartListener(keyFilterSwitch);
		// Display filters see events from every widget on the display, not only TIME's, so any key
		// or click in the window refreshes the dirty flag. dispose removes them again.
		parent.getDisplay().addFilter(SWT.KeyUp, dirtyStateUpdate);
		parent.getDisplay().addFilter(SWT.MouseDown, dirtyStateUpdate);
		// The input's file is opened only after timeMainComposite exists, because openFile runs
		// against it.
		File file = ((TimeEditorInput) getEditorInput()).getFile();
		if (file != null) {
			openFile(file);
		}
	}

	public TimeMainComposite getTimeMainComposite() {
		return timeMainComposite;
	}

	/**
	 * Opens a FASTA file as TIME's File menu does.
	 */
	public void openFile(File file) {
		new FileOpenFastaFileAction(timeMainComposite).run(file);
	}

	@Override
	public void dispose() {
		getSite().getPage().removePartListener(keyFilterSwitch);
		PlatformUI.getWorkbench().getDisplay().removeFilter(SWT.KeyUp, dirtyStateUpdate);
		PlatformUI.getWorkbench().getDisplay().removeFilter(SWT.MouseDown, dirtyStateUpdate);
		// Re-enabled unconditionally so the workbench key bindings work again even when the editor
		// is disposed while it is active.
		PlatformUI.getWorkbench().getService(IBindingService.class).setKeyFilterEnabled(true);
		super.dispose();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	/**
	 * Dirty while one of the tabs has changes to save.
	 */
	@Override
	public boolean isDirty() {
		// Checks every tab, not only the selected one. For example, with three tabs where only the
		// second can save, the loop returns true at the second.
		for (CTabItem item : timeMainComposite.getTabItems()) {
			if (timeMainComposite.getTabItemComposite(item).canSave()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes the tabs one at a time as TIME's Quit does, each asking about its unsaved changes. A
	 * cancelled question keeps the editor open with the tabs left.
	 */
	@Override
	public int promptToSaveOnClose() {
		try {
			// Each FileCloseAction run closes the selected tab, so the loop ends when no tab
			// remains. A cancelled prompt arrives as OperationCanceledException and stops the
			// loop, leaving the tabs not yet closed open.
			while (timeMainComposite.getSelectedTabControl() != null) {
				new FileCloseAction(timeMainComposite).run();
			}
			// NO tells the workbench to close without calling doSave, since each tab has already
			// dealt with its own changes.
			return NO;
		} catch (OperationCanceledException e) {
			// CANCEL keeps the editor open with its remaining tabs.
			return CANCEL;
		}
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Gives TIME the focus, and again once the pending events have run if no control holds it then:
	 * a menu that opened the editor takes the focus away as it closes.
	 */
	@Override
	public void setFocus() {
		timeMainComposite.setFocus();
		// The editor can be closed before this runnable runs, so it checks isDisposed before
		// touching the composite.
		timeMainComposite.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!timeMainComposite.isDisposed()
						&& timeMainComposite.getDisplay().getFocusControl() == null) {
					timeMainComposite.setFocus();
				}
			}
		});
	}
}
