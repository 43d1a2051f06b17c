/*
 * Static helpers shared by the panels and dialogs. run starts a tool in a progress dialog,
 * refreshes the file explorer after success and turns failures into messages; reportFiles then
 * names the outputs. Callers use the boolean from run to decide whether to report and close.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs a file tool under a cancellable progress dialog and reports how it ended, for the per-file
 * panels and the folder dialogs alike.
 */
public class DBManagerToolRunner {

	private DBManagerToolRunner() {
	}

	/**
	 * Runs the tool and shows the files written in the file explorer; a failure or a cancel is
	 * shown, and then false is returned.
	 */
	public static boolean run(Shell shell, IRunnableWithProgress runnable) {
		try {
			// fork true runs the tool off the UI thread, and cancelable true lets the user stop
			// it, which arrives here as InterruptedException.
			new ProgressMonitorDialog(shell).run(true, true, runnable);
			updateFileExplorer();
			return true;
		} catch (InvocationTargetException e) {
			// When the exception carries no message, the text of its cause is shown instead.
			MessageDialog.openError(shell, "Error", e.getMessage() != null ? e.getMessage() : String.valueOf(e.getCause()));
		} catch (InterruptedException e) {
			MessageDialog.openInformation(shell, "Interrupted", "Operation cancelled by user request");
		}
		return false;
	}

	/**
	 * Shows the file system again in the file explorer, when the workbench has it open.
	 */
	public static void updateFileExplorer() {
		try {
			((FileExplorerBasic) WorkspaceUtils.findView(FileExplorerBasic.ID)).updateInput();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Names the files written.
	 */
	public static void reportFiles(Shell shell, List<File> files) {
		// The singular form is used only for exactly one file; 0 or 3 files read "0 files
		// written:" or "3 files written:".
		StringBuilder message = new StringBuilder(files.size() == 1 ? "1 file written:" : files.size() + " files written:");
		for (File file : files) {
			message.append("\n").append(file.getPath());
		}
		MessageDialog.openInformation(shell, "Done", message.toString());
	}
}
