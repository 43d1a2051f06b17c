/*
 * Supplies the workbench window's menu bar: the workbench calls fillMenuBar, which passes the menu
 * manager to insertMenus. insertMenus adds nothing here, so a module places its menus by
 * overriding it.
 */
package com.calvetro.commons;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Base action bar advisor of the GPRO modules: the menu bar holds the menus the module inserts.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		insertMenus(menuBar);
	}

	/**
	 * Adds the module's menus to the menu bar; none here.
	 */
	protected void insertMenus(IMenuManager menuBar) {
	}
}
