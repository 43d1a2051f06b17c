package com.calvetro.dbeditor.editors;

import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.img.TimeImageRegistry;
import com.calvetro.time.menutoolbar.file.FileOpenFastaFileAction;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.part.EditorPart;

/**
 * The Sequence Editor: TIME inside the workbench, with its ribbon, tabs and status line.
 */
public class TimeEditor extends EditorPart {

	public static final String ID = "com.calvetro.gydbpro.editors.TimeEditor";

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

	private void setWorkbenchKeyFilter(IWorkbenchPartReference reference, boolean enabled) {
		if (reference.getPart(false) == this) {
			PlatformUI.getWorkbench().getService(IBindingService.class).setKeyFilterEnabled(enabled);
		}
	}

	/**
	 * The open Sequence Editor, brought to the front, or a new one with no file.
	 */
	public static TimeEditor openOrActivate() throws PartInitException {
		IEditorReference[] references = WorkspaceUtils.getEditorReference(ID);
		if (references != null) {
			WorkspaceUtils.activateEditor(references[0]);
			return (TimeEditor) references[0].getEditor(true);
		}
		return (TimeEditor) WorkspaceUtils.openEditor(new TimeEditorInput(null), ID);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}

	@Override
	public void createPartControl(Composite parent) {
		TimeImageRegistry.createImageRegistry(parent.getDisplay());
		parent.setLayout(new FillLayout());
		timeMainComposite = new TimeMainComposite(parent);
		getSite().getPage().addPartListener(keyFilterSwitch);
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
		PlatformUI.getWorkbench().getService(IBindingService.class).setKeyFilterEnabled(true);
		super.dispose();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		timeMainComposite.setFocus();
	}
}
