/*
 * Menu action that offers OrientationRunnable's choices. The pressed button's index goes to the
 * runnable unchanged, so the order of OrientationRunnable.CHOICES decides what each index does.
 * The output folder is left null.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.runnables.FastaFilesRunnable;
import com.calvetro.dbmanager.runnables.OrientationRunnable;

import java.io.File;

/**
 * Reverses, complements or reverse-complements the records of FASTA files.
 */
public class OrientationFolderAction extends DBManagerChoiceAction {

	public OrientationFolderAction() {
		super("Change orientation in fasta files", OrientationRunnable.CHOICES);
	}

	@Override
	protected FastaFilesRunnable createRunnable(File[] files, int choice) {
		return new OrientationRunnable(files, null, choice);
	}
}
