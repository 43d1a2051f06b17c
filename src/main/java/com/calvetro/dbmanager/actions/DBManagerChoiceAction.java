/*
 * Base for menu actions that work on FASTA files. A multi-select file dialog picks the files, then
 * a question dialog asks which of the subclass's choices to apply, with the choices plus Cancel as
 * its buttons. The index of the pressed button goes to createRunnable, and the subclass turns it
 * into a FastaFilesRunnable. DBManagerToolRunner runs the runnable and, when it reports success,
 * lists the files that were written. run(File[]) can also be called directly with files chosen
 * elsewhere.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.DBManagerToolRunner;
import com.calvetro.dbmanager.runnables.FastaFilesRunnable;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.ActionFactory;

/**
 * A menu entry that asks for FASTA files, then for one of the choices of its tool, runs the tool
 * on the files, writing beside each, and names the files written.
 */
public abstract class DBManagerChoiceAction extends Action implements ActionFactory.IWorkbenchAction {

	private final String[] choices;

	protected DBManagerChoiceAction(String text, String... choices) {
		setText(text);
		this.choices = choices;
	}

	protected abstract FastaFilesRunnable createRunnable(File[] files, int choice);

	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		FileDialog dialog = new FileDialog(WorkspaceUtils.getShell(), SWT.OPEN | SWT.MULTI);
		dialog.setText(getText());
		if (dialog.open() != null) {
			File[] files = new File[dialog.getFileNames().length];
			for (int i = 0; i < files.length; i++) {
				// The dialog returns bare names plus one folder, so each path is rebuilt by
				// joining them. For example, folder /data with names a.fa and b.fa gives
				// /data/a.fa and /data/b.fa.
				files[i] = new File(dialog.getFilterPath(), dialog.getFileNames()[i]);
			}
			run(files);
		}
	}

	/**
	 * Asks for the choice and runs the tool on the files.
	 */
	public void run(File[] files) {
		Shell shell = WorkspaceUtils.getShell();
		// Cancel is added after the choices, so with two choices the buttons are choice 0, choice
		// 1, and Cancel at index 2.
		String[] buttons = Arrays.copyOf(choices, choices.length + 1);
		buttons[choices.length] = "Cancel";
		int choice = new MessageDialog(shell, getText(), null, "Change the " + files.length + " files to:",
				MessageDialog.QUESTION, buttons, 0).open();
		// Any result outside 0 to choices.length - 1 runs nothing, for example Cancel or closing
		// the dialog.
		if (choice >= 0 && choice < choices.length) {
			FastaFilesRunnable runnable = createRunnable(files, choice);
			if (DBManagerToolRunner.run(shell, runnable)) {
				DBManagerToolRunner.reportFiles(shell, runnable.getOutputFiles());
			}
		}
	}
}
