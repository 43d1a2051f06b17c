/*
 * Editor part that shows one sequence file as three side-by-side panes in a horizontal sash: a
 * sequence list, a sequence viewer and a motif viewer. init records the file from a
 * DBManagerEditorInput. createPartControl builds the toolbar and panes, then loads the file into a
 * SequenceFileInfo under a progress dialog and hands that to the list. The toolbar and dialogs
 * call back into the open*Dialog methods, which use isModified and isFastq as guards and refresh
 * the panes with updateComposites after dialogs that can change the file.
 */
package com.calvetro.dbeditor.editors;

import com.calvetro.dbmanager.DBManagerEditorToolbar;
import com.calvetro.dbmanager.FileSequenceLoaderComposite;
import com.calvetro.dbmanager.dialogs.DBManagerEditDialog;
import com.calvetro.dbmanager.dialogs.DBManagerMotifDialog;
import com.calvetro.dbmanager.dialogs.DBManagerSearchDialog;
import com.calvetro.dbmanager.dialogs.DBManagerSearchMultipleDialog;
import com.calvetro.dbmanager.dialogs.DBManagerSequenceList;
import com.calvetro.dbmanager.dialogs.DBManagerShowSequenceDialog;
import com.calvetro.dbmanager.dialogs.DBManagerSortDialog;
import com.calvetro.dbmanager.dialogs.DBManagerToolRunner;
import com.calvetro.dbmanager.dialogs.MotifViewerComposite;
import com.calvetro.dbmanager.runnables.ExportSequencesRunnable;
import com.calvetro.dbmanager.runnables.FindMotifsRunnable;
import com.calvetro.dbmanager.runnables.MotifRange;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.utils.SequenceFileInfo;
import com.calvetro.utils.WorkspaceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class DBManagerEditor extends EditorPart
{
	public static final String ID = "com.calvetro.gydbpro.editors.DBManagerEditor";

	/**
	 * The file this editor shows; set in init and replaceable through setSelectedFile, it feeds
	 * openSequence, findMotifs and getSelectedFile.
	 */
	private File							inputFile;
	/**
	 * These three search options are only stored and returned through their getters and setters;
	 * nothing else in this class reads them.
	 */
	private boolean						caseSensative;
	private boolean						regularExpression;
	private boolean						ambiguous;
	/**
	 * Drives isDirty and the isModified guard; change it only through setModified so the dirty
	 * marker is refreshed.
	 */
	private boolean						modified				= false;
	private boolean						debug					= false;
	/**
	 * Stays null until loadFile succeeds, and remains null if loading failed or was cancelled;
	 * updateComposites then skips the refresh.
	 */
	private SequenceFileInfo fileInfo;
	private DBManagerSequenceList sequenceListComposite;

	/**
	 * Export modes passed to FindMotifsRunnable and ExportSequencesRunnable; MOTIF_EXPORT_REPORT
	 * also makes exportMotifs suggest a .txt name.
	 */
	public static final int	MOTIF_EXPORT_NOEXPORT			= 0;
	public static final int	MOTIF_EXPORT_FULL		= 1;
	public static final int	MOTIF_EXPORT_TRIM  = 2;
	public static final int	MOTIF_EXPORT_REPORT	= 3;

	/**
	 * Holds the list, viewer and motif panes in creation order, which is the order the weight
	 * arrays index.
	 */
	private SashForm sashForm;

	private MotifViewerComposite motifViewerComposite;
	private FileSequenceLoaderComposite	showComposite;

	public DBManagerEditor()
	{

	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		setSite(site);
		setInput(input);
		// The input must be a DBManagerEditorInput; any other input type fails this cast.
		inputFile = ((DBManagerEditorInput) input).getInputFile();
	}

	/**
	 * Builds SequenceFileInfo inside a forked, cancelable progress dialog. An IOException is
	 * wrapped so that it crosses run and is shown as a warning, and a cancel shows an information
	 * dialog. updateComposites runs in every case, doing nothing when fileInfo is still null.
	 */
	private void loadFile(final File inputFile)
	{
		setPartName(inputFile.getName());
		try {
			new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(
					true, true,
					new IRunnableWithProgress() {
					
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
						{			
							monitor.beginTask("Loading file. Please, wait...", IProgressMonitor.UNKNOWN);
							try {
								fileInfo  = new SequenceFileInfo(inputFile);
								fileInfo.printInfo();
							} catch (IOException e) {
								// run may only throw InvocationTargetException or
								// InterruptedException, so the IOException is wrapped to reach the
								// catch below.
								throw new InvocationTargetException(e, e.getMessage());
							} finally {
								monitor.done();
							}
						}
					});
		} catch (InvocationTargetException e1) {
			MessageDialog.openWarning(WorkspaceUtils.getShell(), "Error found", e1.getMessage());
		} catch (InterruptedException e1) {
			MessageDialog.openInformation(WorkspaceUtils.getShell(), "Interrupted", "Operation cancelled by user request");
		} 
		updateComposites();
	}

	@Override
	public void createPartControl(Composite parent)
	{

		// A single column puts the toolbar in a row above the sash.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		composite.setLayout(layout);

		DBManagerEditorToolbar editorToolbar = new DBManagerEditorToolbar(this, composite, SWT.NONE);
		ToolBar toolBar = editorToolbar.getToolBar();
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));

		sashForm = new SashForm(composite, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 1));
		sashForm.SASH_WIDTH = 5;
		
		// Creation order fixes the pane order, so weight index 0 is the list, 1 the viewer and 2
		// the motif viewer.
		sequenceListComposite = new DBManagerSequenceList(sashForm, SWT.BORDER, this);
		showComposite = new FileSequenceLoaderComposite(sashForm, SWT.BORDER);
		motifViewerComposite = new MotifViewerComposite(sashForm, SWT.NONE, this);
		motifViewerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// motif viewer starts hidden
		sashForm.setWeights(new int[] { 1, 3, 0 });

		// Loading runs after the panes exist because updateComposites writes into the list pane.
		loadFile(inputFile);
		sequenceListComposite.setSequenceFileInfo(fileInfo);

	}

	public FileSequenceLoaderComposite getShowComposite() {
		return showComposite;
	}
	
	public DBManagerSequenceList getListComposite() {
		return sequenceListComposite;
	}

	/**
	 * Loads the named sequence from the current inputFile into the viewer pane.
	 */
	public void openSequence(String sequenceName){

		showComposite.setFile(getSelectedFile(), sequenceName);
	}

	public void highlightSequence(int start, int end){
		// start and end are passed unchanged to the viewer to place its caret and selection.
		showComposite.setCaretAt(start, end);
	}
	
	/**
	 * Also asks the file explorer to refresh, but only when a file has been loaded.
	 */
	public void updateComposites()
	{
		// update File selection viewer (FileExplorerBasic.View) if accessible
		
		if (fileInfo != null){
			DBManagerToolRunner.updateFileExplorer();
			
			sequenceListComposite.setSequenceFileInfo(fileInfo);
		}
	}

	public void setDebug(boolean _debug)
	{
		debug = _debug;
	}

	public boolean getDebug()
	{
		return debug;
	}

	/**
	 * Opens the motif pane, then searches the single inputFile in a cancelable progress dialog and
	 * puts the resulting map into the motif viewer. The mode argument is replaced by
	 * MOTIF_EXPORT_NOEXPORT, so this search writes nothing; exportMotifs does the writing. If
	 * fileInfo is null, the FASTQ flag passed is false. A cancel keeps the pane open with its
	 * previous model.
	 */
	public void findMotifs(List<String> motif, boolean regexp, int exportMode) throws IOException
	{
		showMotifViewer(true);
		
		try{
			exportMode = MOTIF_EXPORT_NOEXPORT;
			
			FindMotifsRunnable runnable = 
					new FindMotifsRunnable(new File[] {inputFile}, null, 
							motif, regexp, fileInfo != null && fileInfo.isFASTQ(), exportMode);
			new ProgressMonitorDialog(getSite().getShell()).run(true, true, runnable);
			
			Map<String, List<MotifRange>> listMotifRanges = runnable.getFileMotifRanges();
			motifViewerComposite.setModel(listMotifRanges);
			
		} catch (InvocationTargetException e){
			MessageDialog.openError(getSite().getShell(), "Find motifs", e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e){
			// User cancelled operation
		}
	}
	
	/**
	 * Suggests an output name from the loaded file: its base name plus its own extension, or .txt
	 * in report mode. For example, reads.fasta gives reads.fasta in full mode and reads.txt in
	 * report mode, and a name without an extension gets none. A cancelled dialog returns null and
	 * nothing is exported; errors from the runnable reach the caller.
	 */
	public void exportMotifs(int exportMode,  Map<String, List<MotifRange>> mapMotifRanges) throws InvocationTargetException, InterruptedException {
		FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);		
		String intialOutputName = fileInfo.getInputFile().getName();
		String outputBasename = FilenameUtils.getBaseName(intialOutputName);
		String outputExtension = FilenameUtils.getExtension(intialOutputName);
		if (!outputExtension.isEmpty()){
			outputExtension = "." + outputExtension;
		}
		if (exportMode == MOTIF_EXPORT_REPORT){
			outputExtension = ".txt";
		}
		dialog.setFileName(outputBasename + outputExtension);
		dialog.setText("Select output destination");

		String path = dialog.open();
		if (path != null){
			ExportSequencesRunnable runnable = new ExportSequencesRunnable(getSelectedFile(), mapMotifRanges, new File(path), exportMode);
			new ProgressMonitorDialog(getSite().getShell()).run(true, true, runnable);
		}
	}

	public void showMotifViewer(boolean show)
	{
		// Weights 1:3:1 give the panes 20%, 60% and 20% of the width; weight 0 collapses the motif
		// pane.
		if (show) sashForm.setWeights(new int[] {1, 3, 1});
		else sashForm.setWeights(new int[] {1, 3, 0});
	}

	/**
	 * Warns the user as a side effect, as isModified does. The tools that rewrite FASTA records
	 * use it as a guard: they do not run on a FASTQ file.
	 */
	private boolean isFastq()
	{
		if (fileInfo != null && fileInfo.isFASTQ()) {
			MessageDialog.openWarning(getSite().getShell(), "FASTQ file",
					"This tool works on FASTA files; " + inputFile.getName() + " is a FASTQ file.");
		}
		return fileInfo != null && fileInfo.isFASTQ();
	}

	/**
	 * Warns the user when there are unsaved changes; dialogs that read the file run only when this
	 * returns false.
	 */
	public boolean isModified()
	{
		if (modified) {
			MessageDialog.openWarning(getSite().getShell(),
					"Modified document",
					"Please, save document before this operation");
		}
		return modified;
	}

	/**
	 * Nothing is saved through the workbench: doSave and doSaveAs do nothing, and isSaveAsAllowed
	 * returns false.
	 */
	@Override
	public void doSave(IProgressMonitor monitor)
	{

	}

	@Override
	public void doSaveAs()
	{
	}

	public void setModified(boolean mod)
	{
		modified = mod;
		// Firing PROP_DIRTY makes the workbench query isDirty again and update the dirty marker.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public void setEditorTitle(String title)
	{
		setPartName(title);
	}

	@Override
	public boolean isDirty()
	{
		if (modified) return true;
		return false;
	}

	@Override
	public boolean isSaveAsAllowed()
	{
		return false;
	}

	public void closeEditor()
	{
		WorkspaceUtils.closeEditor((IEditorPart) getEditorSite().getPart(), true);
	}

	/**
	 * Guards only against unsaved changes, so it also runs on FASTQ files, and it does not refresh
	 * the panes afterwards.
	 */
	public void openSearchDialog()
	{
		if (!isModified()) {
			DBManagerSearchDialog dialog = new DBManagerSearchDialog(WorkspaceUtils.getShell(), this);
			dialog.open();
		}
	}

	public void openSearchMultiDialog()
	{
		if (!isModified() && !isFastq()) {
			DBManagerSearchMultipleDialog dialog = new DBManagerSearchMultipleDialog(
					getSite().getShell(), this);
			dialog.open();
			updateComposites();
		}
	}

	/**
	 * Guards only against FASTQ and skips the isModified check; it refreshes the panes after the
	 * dialog closes.
	 */
	public void openReplaceDialog()
	{
		if (isFastq()) {
			return;
		}
		DBManagerSearchDialog dialog = new DBManagerSearchDialog(WorkspaceUtils.getShell(), this, 1);
		dialog.open();
		updateComposites();
	}

	/**
	 * Both guards apply, and the panes are refreshed after sorting.
	 */
	public void openSortDialog()
	{
		if (!isModified() && !isFastq()) {
			DBManagerSortDialog dialog = new DBManagerSortDialog(WorkspaceUtils.getShell(), this);
			dialog.open();
			updateComposites();
		}
	}

	/**
	 * Only the FASTQ guard applies before editing, and the panes are refreshed afterwards.
	 */
	public void openEditDialog()
	{
		if (isFastq()) {
			return;
		}
		DBManagerEditDialog dialog = new DBManagerEditDialog(
				WorkspaceUtils.getShell(), this);
		dialog.open();
		updateComposites();
	}

	/**
	 * No guards, so motifs can be searched in FASTQ files; findMotifs passes the FASTQ flag on to
	 * the runnable.
	 */
	public void openMotifDialog()
	{
		DBManagerMotifDialog dialog = new DBManagerMotifDialog(
				WorkspaceUtils.getShell(), this);
		dialog.open();
	}

	public File getSelectedFile()
	{
		return inputFile;
	}
	
	public SequenceFileInfo getSequenceFileInfo(){
		return fileInfo;
	}

	/**
	 * Replaces only the file reference; fileInfo, the part name and the panes are not reloaded.
	 */
	public void setSelectedFile(File selectedFile)
	{
		inputFile = selectedFile;
	}

	public void openViewDialog()
	{
		DBManagerShowSequenceDialog dialog = new DBManagerShowSequenceDialog(
				getSite().getShell(), this);
		dialog.open();
	}

	@Override
	public void setFocus()
	{

	}

	/**
	 * The reader comes from the editor input, not from fileInfo.
	 */
	public FASTAReader getFastaReader()
	{
		return ((DBManagerEditorInput) getEditorInput()).getFastaReader();
	}

	public boolean setPartNewName(String newName)
	{
		// A null or empty name leaves the title unchanged and returns false.
		if ((newName == null) || (newName.length() == 0)) return false;
		setPartName(newName);
		return true;
	}


	public boolean getCaseSensative()
	{
		return caseSensative;
	}

	public void setCaseSensative(boolean caseSensative)
	{
		this.caseSensative = caseSensative;
	}

	public boolean getRegularExpression()
	{
		return regularExpression;
	}

	public void setRegularExpression(boolean regularExpression)
	{

		this.regularExpression = regularExpression;
	}

	public boolean getAmbiguous()
	{
		return ambiguous;
	}

	public void setAmbiguous(boolean ambiguous)
	{
		this.ambiguous = ambiguous;
	}

}
