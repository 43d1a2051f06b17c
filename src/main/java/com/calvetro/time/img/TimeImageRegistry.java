/*
 * Keeps one static JFace ImageRegistry of the program's icons and labels, keyed by file name and
 * loaded as resources next to this class. createImageRegistry must run before get; a call for
 * another display replaces the registry.
 */
package com.calvetro.time.img;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The images of TIME, loaded from this package by file name. They belong to the registry, which
 * disposes them with its display.
 */
public final class TimeImageRegistry {

	/**
	 * Each entry is both the registry key and the resource file name, so callers must pass these
	 * exact strings to get.
	 */
	private static final String[] IMAGES = { "icon_16x16.png", "icon_24x24.png", "icon_32x32.png", "icon_48x48.png",
			"icon_128x128.png", "icon_256x256.png", "icon_512x512.png", "label_export_arrow_12x12.png",
			"label_checkbox_checked_12x12.png", "label_checkbox_unchecked_12x12.png" };

	private static ImageRegistry registry;
	private static Display registryDisplay;

	private TimeImageRegistry() {
	}

	/**
	 * Creates the registry for the display, once: later calls for the same display keep it.
	 */
	public static void createImageRegistry(Display display) {
		// Matching by identity means only the very same Display object reuses the registry.
		if (registry != null && registryDisplay == display) {
			return;
		}
		registry = new ImageRegistry(display);
		registryDisplay = display;
		for (String image : IMAGES) {
			// Only a descriptor is stored; ImageRegistry creates the image the first time get asks
			// for it.
			registry.put(image, ImageDescriptor.createFromFile(TimeImageRegistry.class, image));
		}
	}

	/**
	 * The image of that file name, or null for a name the registry does not hold.
	 */
	public static Image get(String fileName) {
		// Throws NullPointerException when createImageRegistry has not been called yet.
		return registry.get(fileName);
	}
}
