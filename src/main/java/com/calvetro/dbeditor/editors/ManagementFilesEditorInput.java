/*
 * Editor input holding the files the Files and folders editor starts with. It always reports that
 * it exists and has no persistable element. It does not override equals, so two inputs with the
 * same files are still not equal.
 */
package com.calvetro.dbeditor.editors;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of the Files and folders editor: the files it starts with.
 */
public class ManagementFilesEditorInput implements IEditorInput {

	private final File[] files;

	public ManagementFilesEditorInput(File[] files) {
		// The array is kept as given, not copied; the editor reads it once when it builds its
		// list.
		this.files = files;
	}

	public File[] getFiles() {
		return files;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	@Override
	public String getName() {
		return "Files and folders";
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
