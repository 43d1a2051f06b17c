/*
 * Starts the OSGi framework by hand. main finds the folder holding this jar. configure turns that
 * folder's jars into the osgi.bundles list and sets the install, configuration and workspace areas
 * as system properties. EclipseStarter.run then starts the framework with those properties and the
 * command-line arguments, and its result becomes the process exit code. configure must run first,
 * because the settings reach the framework only through those properties.
 */
package com.calvetro.dbeditor;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the GPRO database editor from the platform folder this jar lies in: every other jar
 * there is installed as a bundle, and the application runs until its window is closed.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		configure(new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile());
		System.exit((Integer) EclipseStarter.run(args, null));
	}

	/**
	 * Sets the framework properties for the plugins folder; configuration and workspace go beside
	 * it.
	 */
	public static void configure(File plugins) {
		StringBuilder bundles = new StringBuilder();
		File[] jars = plugins.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File folder, String name) {
				// The framework's own jar is left out of the bundle list; every other jar in the
				// folder is listed.
				return name.endsWith(".jar") && !name.equals("org.eclipse.osgi.jar");
			}
		});
		// listFiles gives no fixed order, so the jars are sorted to produce the same bundle list
		// on every run.
		Arrays.sort(jars);
		for (File jar : jars) {
			String name = jar.getName();
			// These three start at level 2, core runtime starts at the default level 4, and the
			// other jars are only installed. For example, org.eclipse.equinox.common.jar becomes
			// reference:file:/…/org.eclipse.equinox.common.jar@2:start.
			boolean early = Arrays.asList("org.apache.felix.scr.jar", "org.eclipse.equinox.common.jar",
					"org.eclipse.equinox.event.jar").contains(name);
			bundles.append(bundles.length() > 0 ? "," : "").append("reference:file:").append(jar.getAbsolutePath())
					.append(early ? "@2:start" : name.equals("org.eclipse.core.runtime.jar") ? "@start" : "");
		}
		// The areas sit in the parent of the plugins folder. For plugins at /opt/rcp/plugins they
		// are /opt/rcp, /opt/rcp/configuration and /opt/rcp/workspace. getAbsoluteFile makes sure
		// a relative folder still has a parent.
		File rcp = plugins.getAbsoluteFile().getParentFile();
		System.setProperty("osgi.bundles", bundles.toString());
		System.setProperty("osgi.bundles.defaultStartLevel", "4");
		System.setProperty("osgi.checkConfiguration", "true");
		System.setProperty("osgi.install.area", rcp.toURI().toString());
		System.setProperty("osgi.configuration.area", new File(rcp, "configuration").toURI().toString());
		System.setProperty("osgi.instance.area", new File(rcp, "workspace").toURI().toString());
		System.setProperty("eclipse.application", "com.calvetro.dbeditor.application");
	}
}
