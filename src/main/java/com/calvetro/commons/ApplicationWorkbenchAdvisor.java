package com.calvetro.commons;

import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Base workbench advisor of the GPRO modules; each module names its window advisor and its
 * initial perspective.
 */
public abstract class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {
}
