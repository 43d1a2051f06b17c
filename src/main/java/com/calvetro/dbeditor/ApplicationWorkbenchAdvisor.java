/*
 * Workbench advisor that gives each new window its own window advisor and names the perspective
 * the first window opens with.
 */
package com.calvetro.dbeditor;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends com.calvetro.commons.ApplicationWorkbenchAdvisor {
   
  /**
   * Must match the id under which a perspective is registered, so that the first window can show
   * it.
   */
  private static final String PERSPECTIVE_ID = "com.calvetro.dbeditor.perspective";
  
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		ApplicationWorkbenchWindowAdvisor windowAdvisor = new ApplicationWorkbenchWindowAdvisor(configurer);
		return windowAdvisor;
	}
	
	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}
}
