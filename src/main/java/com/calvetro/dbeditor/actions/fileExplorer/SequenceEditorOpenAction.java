/*
 * Opens the first file selected in the file explorer in the TimeEditor. If a TimeEditor is already
 * open, the first one found is activated and told to load the file. Otherwise a new editor is
 * opened on a TimeEditorInput for that file.
 */
package com.calvetro.dbeditor.actions.fileExplorer;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class SequenceEditorOpenAction extends Action implements ActionFactory.IWorkbenchAction
{
	private static final String ID = "com.calvetro.gydbpro.actions.SequenceEditorOpenAction";

	private FileExplorerBasic fileExplorer;

	public SequenceEditorOpenAction(FileExplorerBasic fileExplorer)
	{
		setId(ID);
		setText("Open with Sequence Editor");

		this.fileExplorer = fileExplorer;
	}

	/**
	 * With this constructor fileExplorer stays null, so run returns at once without doing
	 * anything.
	 */
	public SequenceEditorOpenAction()
	{
		setId(ID);
		setText("Open with Sequence editor");
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public void run()
	{
		if (fileExplorer == null) {
			return;
		}
		File[] selectedFiles = fileExplorer.getSelectedFiles();

		File fastaFile = null;
		if ((selectedFiles == null) || (selectedFiles.length == 0)){
			MessageDialog.openWarning(fileExplorer.getSite().getShell(), "Open worksheet", "No fasta file selected");
			return;
		} else {
			// Only the first selected file is used; the rest of a multi-selection is ignored.
			fastaFile = selectedFiles[0];
		}
		IEditorReference refs[]= WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.TimeEditor");
		if (refs != null){
			// An existing editor is reused instead of opening a second one; getEditor(true)
			// restores it if it has not yet been created, so the cast and openFile act on a live
			// part.
			WorkspaceUtils.activateEditor(refs[0]);
			TimeEditor editor = (TimeEditor)refs[0].getEditor(true);
			editor.openFile(fastaFile);
		} else {
			TimeEditorInput editorInput = new TimeEditorInput(fastaFile);
			try {
				WorkspaceUtils.openEditor(editorInput, "com.calvetro.gydbpro.editors.TimeEditor");
			} catch (PartInitException e) {
				// A failure to open is reported to the user with the exception message rather than
				// only printed.
				MessageDialog.openError(fileExplorer.getSite().getShell(), "Open with Sequence editor", e.getMessage());
			}
		}

	}
}
