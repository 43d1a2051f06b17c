/*
 * Read-only viewer for one record. setFile loads the sequence file into a SequenceFileInfo and
 * keeps it while later calls name the same file. It shows the named record's residues in wrapped,
 * monospaced text, and setCaretAt highlights a range of those residues.
 */
package com.calvetro.dbmanager;

import com.calvetro.utils.SequenceFileInfo;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows one record of a sequence file, read only: its name and its residues.
 */
public class FileSequenceLoaderComposite extends Composite {

	private final Label nameLabel;
	private final StyledText residuesText;
	/**
	 * Holds the info of the last file read; it stays null until the first setFile.
	 */
	private SequenceFileInfo info;

	public FileSequenceLoaderComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		residuesText = new StyledText(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		residuesText.setFont(JFaceResources.getTextFont());
		residuesText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Shows the record of that name; the file is read again only when it changes.
	 */
	public void setFile(File file, String sequenceName) {
		try {
			// File.equals compares paths, so two different path strings for the same file count as
			// different files and cause a reread.
			if (info == null || !info.getInputFile().equals(file)) {
				info = new SequenceFileInfo(file);
			}
			nameLabel.setText(sequenceName);
			residuesText.setText(info.getSequence(sequenceName));
		} catch (IOException e) {
			// A read failure puts its message after the name and empties the residues, so no
			// earlier record's residues stay on screen.
			nameLabel.setText(sequenceName + ": " + e.getMessage());
			residuesText.setText("");
		}
		// Lays the composite out again, since the label text can change length.
		layout();
	}

	/**
	 * Selects the residues from start to end, end excluded, and scrolls to them.
	 */
	public void setCaretAt(int start, int end) {
		// Offsets count characters in the residues as shown; for example, setCaretAt(10, 15)
		// selects the 11th to 15th residues.
		residuesText.setSelection(start, end);
		residuesText.showSelection();
	}
}
