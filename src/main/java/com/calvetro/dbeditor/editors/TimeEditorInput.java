/*
 * Editor input for the Sequence Editor, holding an optional file to open first. A null file means
 * an empty editor: the input still reports that it exists, and the tooltip falls back to the name.
 * equals and hashCode go through Objects, so two empty inputs are equal and a null file throws
 * nothing.
 */
package com.calvetro.dbeditor.editors;

import java.io.File;
import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of the Sequence Editor: the file it opens first, or none.
 */
public class TimeEditorInput implements IEditorInput {

	private final File file;

	public TimeEditorInput(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public boolean exists() {
		// Only a file that was given and has since gone makes the input report false.
		return file == null || file.exists();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	@Override
	public String getName() {
		return "Sequence Editor";
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return file == null ? getName() : file.getPath();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TimeEditorInput && Objects.equals(file, ((TimeEditorInput) o).file);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(file);
	}
}
