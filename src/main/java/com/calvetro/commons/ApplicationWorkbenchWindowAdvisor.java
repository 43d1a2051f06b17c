/*
 * Prepares every module window before it opens: the workbench calls preWindowOpen ahead of
 * creating the window, and it sets a 1200 by 800 starting size, shows the menu bar and status
 * line, and hides the cool bar.
 */
package com.calvetro.commons;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Base window advisor of the GPRO modules: the window size, a menu bar and a status line. The
 * title is left to the module.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	@Override
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setInitialSize(new Point(1200, 800));
		configurer.setShowMenuBar(true);
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(true);
	}
}
