/*
 * Adds a workbench action that opens each FASTA file selected in the file explorer in its own
 * DBManagerEditor. run parses every selected file with FASTAReader and keeps those that have at
 * least one record and are not already shown by a manager editor, as checked by fileIsOpen. It
 * then passes the kept files to openFastaFile. A file that fails to parse is skipped after its
 * stack trace is printed, so the remaining files are still processed.
 */
package com.calvetro.dbeditor.actions.fileExplorer;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbeditor.editors.DBManagerEditorInput;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.actions.ActionFactory;

public class FastaEditorFileOpenAction extends Action implements ActionFactory.IWorkbenchAction
{
	private FileExplorerBasic fileExplorer;

	/**
	 * The file explorer supplies both the selection and the shell used for the warning dialog.
	 */
	public FastaEditorFileOpenAction(FileExplorerBasic fileExplorer)
	{
		setText("Open with Multi-FASTA Manager");

		this.fileExplorer = fileExplorer;
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public void run()
	{
		File[] selectedFiles = fileExplorer.getSelectedFiles();
		List<File> validFastaFiles = new ArrayList<File>();
		FASTAReader fastareader;

		if (fileExplorer == null) {
			return;
		}

		// With no selection, the user gets a warning and nothing is opened.
		if ((selectedFiles == null) || (selectedFiles.length == 0)){
			MessageDialog.openWarning(fileExplorer.getSite().getShell(), "Open worksheet", "No fasta file selected");
			return;
		}
		for (File fastaFile : selectedFiles){
			try {
				fastareader = new FASTAReader(fastaFile); 
				fastareader.parse();
				// Files with no records, or already open, are dropped without a message; for
				// example, selecting a.fa with 3 records, b.fa with 0 and an already open c.fa
				// opens only a.fa.
				if (fastareader.getFastaRecords().size() > 0 && !fileIsOpen(fastaFile)){
					validFastaFiles.add(fastaFile);
				}
			} catch (FastaReaderNotParsedException exception) {
				exception.printStackTrace();
			} catch (FileNotFoundException exception) {
				exception.printStackTrace();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		// If every file was dropped, the array is empty and nothing opens.
		openFastaFile(validFastaFiles.toArray(new File[validFastaFiles.size()]));
	}

	private void openFastaFile(File[] fastaFiles)
	{
		for (File f : fastaFiles){
			try {
				// Each file gets its own input object, so each opens a separate editor; the id
				// string equals DBManagerEditor.ID.
				DBManagerEditorInput input = new DBManagerEditorInput(f, false);
				WorkspaceUtils.openEditor(input, "com.calvetro.gydbpro.editors.DBManagerEditor");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Compares absolute paths, so two File objects for the same path count as open. A null refs
	 * array means no manager editor is open. An editor not yet created is restored to be asked.
	 */
	private boolean fileIsOpen(File filePath)
	{
		IEditorReference refs[] = WorkspaceUtils.getEditorReference(DBManagerEditor.ID);
		DBManagerEditor f;

		if (refs == null) {
			return false;
		}
		for (IEditorReference r : refs){
			f = (DBManagerEditor) r.getEditor(true);
			if (f.getSelectedFile().getAbsolutePath().equals(filePath.getAbsolutePath())) {
				return true;
			}
		}
		return false;
	}
}
