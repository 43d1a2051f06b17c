/*
 * Builds the initial page layout: the editor area stays visible, and the FileExplorer view takes
 * the left quarter of the page beside it.
 */
package com.calvetro.dbeditor;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The perspective com.calvetro.dbeditor.perspective: the file explorer left of the editor area.
 */
public class Perspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
		layout.addView("com.calvetro.dbeditor.views.FileExplorer", IPageLayout.LEFT, 0.25f, layout.getEditorArea());
	}
}
