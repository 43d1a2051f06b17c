/*
 * Wraps the workbench page calls that editors and actions need: looking up, opening, activating
 * and closing editors, and finding views. Every call goes through page(), which takes the active
 * window's active page, or the first window's page when no window is active.
 */
package com.calvetro.utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers over the page of the workbench window.
 */
public class WorkspaceUtils {

	private WorkspaceUtils() {
	}

	private static IWorkbenchPage page() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		return window.getActivePage();
	}

	/**
	 * The shell the user works in, to parent dialogs.
	 */
	public static Shell getShell() {
		return Display.getDefault().getActiveShell();
	}

	/**
	 * The open editors with this id, or null when there is none.
	 */
	public static IEditorReference[] getEditorReference(String editorId) {
		// Passing null as the input together with the id-only match flag makes the match depend on
		// the editor id alone.
		IEditorReference[] references = page().findEditors(null, editorId, IWorkbenchPage.MATCH_ID);
		return references.length == 0 ? null : references;
	}

	public static void activateEditor(IEditorReference reference) {
		// getPart(true) creates the part if it has not been created yet, so an editor that was
		// never shown can still be activated.
		page().activate(reference.getPart(true));
	}

	public static IEditorPart openEditor(IEditorInput input, String editorId) throws PartInitException {
		return page().openEditor(input, editorId);
	}

	public static void closeEditor(IEditorReference reference, boolean save) {
		page().closeEditors(new IEditorReference[] { reference }, save);
	}

	public static void closeEditor(IEditorPart part, boolean save) {
		page().closeEditor(part, save);
	}

	public static IViewPart findView(String viewId) {
		return page().findView(viewId);
	}
}
