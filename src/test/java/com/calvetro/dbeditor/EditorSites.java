/*
 * Stands in for the workbench's editor site with a dynamic proxy. getShell and getPart return the
 * given arguments; every other method returns null, or false where it returns boolean.
 */
package com.calvetro.dbeditor;

import java.lang.reflect.Proxy;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;

/**
 * An editor site outside the workbench, for editors built in tests: it knows the shell and the
 * part, and answers nothing else.
 */
public class EditorSites {

	private EditorSites() {
	}

	public static IEditorSite site(Shell shell, IEditorPart part) {
		return (IEditorSite) Proxy.newProxyInstance(EditorSites.class.getClassLoader(), new Class<?>[] { IEditorSite.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getShell":
						return shell;
					case "getPart":
						return part;
					default:
						// A proxy that returns null for a primitive boolean would throw on
						// unboxing.
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}
}
