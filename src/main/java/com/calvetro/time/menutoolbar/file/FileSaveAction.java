/*
 * Writes the sequence in the selected tab back into its linked FASTA file, replacing its record
 * there. run does nothing when no tab is selected or the tab cannot save, and acts only on
 * BioSequenceSashForm tabs. When the tab has no file, or its file no longer exists, the work goes
 * to FileSaveAsAction. Otherwise a fresh reader parses the file and a writer built from it
 * replaces the record under a cancellable progress dialog; only when that succeeds are the status
 * line updated and the tab's changed flag cleared. FileCloseAction also runs this action while
 * closing a tab.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.javabiotoolkit.io.FASTAWriter;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;

/**
 * Saves the currently selected sequence tab. If the current sequence was not opened from a file, performs a save-as operation.
 * Will overwrite the current sequence record in the file its contained within.
 *
 */
public class FileSaveAction extends Action {
	/**
	 * Main composite that supplies the selected tab, the shell and the status line.
	 */
	private TimeMainComposite callbackComposite;

	/**
	 * Constructor.
	 * 
	 * @param mainComposite Reference to the main composite from which this action is called.
	 */
	public FileSaveAction(TimeMainComposite mainComposite){
		super("Save", SWT.ALL);
		
		this.callbackComposite = mainComposite;
	}
	
	@Override
	public void run() {
		try{
			// No selection or a tab that cannot save ends the action quietly, with no message.
			if(callbackComposite.getSelectedTabControl() == null || !callbackComposite.getSelectedTabControl().canSave()){
				return;
			} else if(callbackComposite.getSelectedTabControl() instanceof BioSequenceSashForm){
				// sequence tab, nucleotide or protein
				final BioSequence ds = ((BioSequenceSashForm) callbackComposite.getSelectedTabControl()).getSequence();
				// The tab's linked file decides between writing in place and save-as.
				File filePath = callbackComposite.getSelectedTabControl().getFile();
				
				// exists() sends a file deleted since opening to save-as instead of into the
				// parse.
				if(filePath != null && filePath.exists()){
					// A new reader is built on each save, so the record is found in the file's
					// current contents.
					final FASTAReader far = new FASTAReader(filePath);
					final ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(callbackComposite.getShell());
					
					final IRunnableWithProgress runnable = new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor progressMonitor) throws InvocationTargetException {
							try {
								// The total work is four times the file length plus the
								// description and sequence lengths: a 1000-byte file, a
								// 10-character description and 300 residues give 4310 units,
								// shared by parse and replace.
								progressMonitor.beginTask("Saving file...", (int) (far.filePath().length() * 4 + ds.getDescription().length() + ds.getLength()));
								far.parse(false, progressMonitor);
								// The reader is parsed before the writer is built from it, so the
								// writer sees the file's records as they are now.
								final FASTAWriter faw = new FASTAWriter(far);
								faw.replace(ds, progressMonitor);
								progressMonitor.done();
							} catch (FastaWriterIllegalWrapException exception) {
								// Each checked exception is wrapped because the runnable may only
								// throw InvocationTargetException; the outer handler reads the
								// cause to pick its message.
								throw new InvocationTargetException(exception);
							} catch (FastaReaderNotParsedException exception) {
								throw new InvocationTargetException(exception);
							} catch (IOException exception) {
								throw new InvocationTargetException(exception);
							} catch (FastaWriterMultipleSequenceException exception) {
								throw new InvocationTargetException(exception);
							} catch (SequenceTooLongException e) {
								throw new InvocationTargetException(e);
							} catch (InvalidSequenceCharacterException e) {
								throw new InvocationTargetException(e);
							}
						}
					};
					// A failure thrown here skips the two lines below, so the tab keeps its
					// changed flag and no status message appears.
					progressMonitor.run(true, true, runnable);
					
					callbackComposite.setStatusMessage("Sequence saved to " + far.filePath());
					((BioSequenceSashForm) callbackComposite.getSelectedTabControl()).setChanged(false);
				} else {
					// the sequence has no linked file, or the file couldn't be found - do a save-as operation instead
					new FileSaveAsAction(callbackComposite).run();
				}
			}

		} catch (InvocationTargetException exception){
			// A multiple-sequence error shows only its own message; any other cause shows its
			// text, the wrapper's message and the cause's stack trace.
			final Throwable cause = exception.getCause();
			
			if(cause instanceof FastaWriterMultipleSequenceException){
				MessageDialog.openError(callbackComposite.getShell(), "Error: Multiple instances of the sequence", cause.getMessage());
			} else {
				MessageDialog.openError(callbackComposite.getShell(), "Error: " + exception.getCause(), exception.getMessage() +
						"\n" +
						Arrays.deepToString(exception.getCause().getStackTrace()));
			}
		} catch (InterruptedException exception){
			// The status line and the changed flag are left as they were.
			MessageDialog.openError(callbackComposite.getShell(), "Error: Interrupted operation", "The saving operation was canceled by the user");
		}
	}

}
