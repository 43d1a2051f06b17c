/*
 * Builds the question dialogs and save-as dialogs that the File menu code opens. All questions go
 * through one helper that uses the question icon and makes the first button the default. Callers
 * branch on the returned button index, so each method's button order is part of its contract.
 * Save-as dialogs come from FileDialogFactory, with overwrite confirmation turned off.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.time.file_dialogs.FileDialogFactory;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The questions and file dialogs of the File menu, built but not yet opened. open() on a question
 * gives the index of the button pressed, or -1 when the dialog is closed.
 */
class ConvenienceDialogs {

	private ConvenienceDialogs() {
	}

	private static MessageDialog question(Shell shell, String title, String message, String... buttons) {
		// The null is the title image. The final 0 makes the first button the default, so Enter
		// picks "Save changes and close" in the close questions but "Cancel" in
		// confirmDialogFastaFileExists.
		return new MessageDialog(shell, title, null, message, MessageDialog.QUESTION, buttons, 0);
	}

	/**
	 * Buttons: 0 save (as) and close, 1 discard and close, 2 cancel.
	 */
	static MessageDialog closeUnsavedConfirm(Shell shell, String description) {
		// For a sequence with no file; callers treat index 0 as a save-as.
		return question(shell, "Close sequence", "The sequence \"" + description + "\" has never been saved.",
				"Save changes and close", "Discard changes and close", "Cancel");
	}

	/**
	 * Buttons: 0 save as and close, 1 save to its file and close, 2 discard and close, 3 cancel.
	 */
	static MessageDialog closeSavedConfirm(Shell shell, String description) {
		// For a sequence that has a file, so the extra button saves to that file.
		return question(shell, "Close sequence", "The sequence \"" + description + "\" has unsaved changes.",
				"Save as and close", "Save changes and close", "Discard changes and close", "Cancel");
	}

	/**
	 * Buttons: 0 DNA, 1 RNA, 2 protein, 3 cancel.
	 */
	static MessageDialog chooseDnaOrRnaOrAmino(Shell shell) {
		// Cancel is last, so index 3, or -1 when closed, must both mean cancel.
		return question(shell, "Sequence type", "The type of the sequence could not be told. Open it as:", "DNA",
				"RNA", "Protein", "Cancel");
	}

	/**
	 * Buttons: 0 cancel, 1 overwrite the file, 2 append the sequence, 3 replace its record.
	 */
	static MessageDialog confirmDialogFastaFileExists(Shell shell, String description, String fileName) {
		// Cancel is first here, so the default button and index 0 mean cancel; the write modes
		// start at 1.
		return question(shell, "File exists", "The file " + fileName + " already exists. Save the sequence \""
				+ description + "\" by overwriting the file, appending to it, or replacing the record of the same name?",
				"Cancel", "Overwrite", "Append", "Replace");
	}

	static FileDialog saveAsNucleicAcidFasta(Shell shell, File file, String description) {
		// The extension is used only when the sequence has no file; with a file, its own name is
		// suggested.
		return saveAs(shell, file, description, ".fasta");
	}

	static FileDialog saveAsAminoAcidFasta(Shell shell, File file, String description) {
		return saveAs(shell, file, description, ".faa");
	}

	/**
	 * A save dialog in the sequence's folder, named after its file or its description. It does
	 * not ask about existing files: saving asks how to write into them.
	 */
	private static FileDialog saveAs(Shell shell, File file, String description, String extension) {
		// With a file, its folder and name are used. Otherwise the path is null, so the dialog
		// opens at the default folder, and the name is the trimmed description plus the extension:
		// " seq1 " gives "seq1.fasta".
		FileDialog dialog = FileDialogFactory.getNucleicAcidFastaFileDialog(shell, SWT.SAVE,
				file != null ? file.getParent() : null, file != null ? file.getName() : description.trim() + extension);
		// This replaces the factory's true, so an existing name is returned without a prompt.
		dialog.setOverwrite(false);
		return dialog;
	}
}
