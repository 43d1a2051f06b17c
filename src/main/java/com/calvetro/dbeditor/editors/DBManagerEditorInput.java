/*
 * Editor input for a single sequence file. It keeps the file and a FASTAReader made on it when the
 * input is built. Two inputs are equal when their files are equal, so the workbench can find an
 * editor already open on the same file.
 */
package com.calvetro.dbeditor.editors;

import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of the Multi-FASTA Manager: a sequence file and a reader on it.
 */
public class DBManagerEditorInput implements IEditorInput {

	private final File inputFile;
	private final FASTAReader fastaReader;

	/**
	 * The flag is accepted for the caller that passes it; the input does not depend on it.
	 */
	public DBManagerEditorInput(File inputFile, boolean flag) {
		this.inputFile = inputFile;
		// The reader is created once per input, and getFastaReader returns this same instance on
		// every call.
		this.fastaReader = new FASTAReader(inputFile);
	}

	public File getInputFile() {
		return inputFile;
	}

	/**
	 * A reader on the file, not yet parsed.
	 */
	public FASTAReader getFastaReader() {
		return fastaReader;
	}

	@Override
	public boolean exists() {
		// Reports false once the file has been deleted or moved.
		return inputFile.exists();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	@Override
	public String getName() {
		return inputFile.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		// There is no persistable element, so the workbench does not restore this editor at the
		// next start.
		return null;
	}

	@Override
	public String getToolTipText() {
		return inputFile.getPath();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hashCode rest on inputFile alone; the reader and the constructor flag play
		// no part.
		return o instanceof DBManagerEditorInput && inputFile.equals(((DBManagerEditorInput) o).inputFile);
	}

	@Override
	public int hashCode() {
		return inputFile.hashCode();
	}
}
