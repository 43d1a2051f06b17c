/*
 * Equinox application entry for the editor. start creates the SWT display, runs the workbench with
 * the editor's advisor until the workbench closes, and turns a restart request into the restart
 * exit code. stop is called by the framework to end the application, and closes a running
 * workbench on the UI thread.
 */
package com.calvetro.dbeditor;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The GPRO database editor: runs the workbench with its advisor until the window is closed.
 */
public class Application implements IApplication {

	@Override
	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			return returnCode == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			// The finally block releases the display even when the workbench fails to start.
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// The display can be disposed by the time this runnable runs, and then closing is
				// skipped.
				if (!workbench.getDisplay().isDisposed()) {
					workbench.close();
				}
			}
		});
	}
}
