/*
 * Menu action that offers GeometryRunnable's choices over the chosen FASTA files. Only the first
 * choice passes true to the runnable; every other choice passes false, and no output folder is
 * given.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.runnables.FastaFilesRunnable;
import com.calvetro.dbmanager.runnables.GeometryRunnable;

import java.io.File;

/**
 * Turns the records of FASTA files from DNA into RNA or back.
 */
public class GeometryFolderAction extends DBManagerChoiceAction {

	public GeometryFolderAction() {
		super("Change geometry in fasta files", GeometryRunnable.CHOICES);
	}

	@Override
	protected FastaFilesRunnable createRunnable(File[] files, int choice) {
		return new GeometryRunnable(files, null, choice == 0);
	}
}
