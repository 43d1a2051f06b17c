/*
 * Lets the user pick a FASTA file and opens its contents in the main composite. The no-argument
 * run shows a file dialog that starts in the selected tab's directory or the composite's own,
 * records the chosen file's folder on the composite, and passes the file to run(File). run(File)
 * parses the file on a worker thread under a cancellable progress dialog. Several records open
 * together in a multi-record view; a single record opens as DNA, RNA or protein, with the user
 * choosing when no type is detected or the record's length is zero.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.file_dialogs.FileDialogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Open a file in FASTA format. Opens a dialog box to choose the file, and displays the file as a new composite tab.
 *
 */
public class FileOpenFastaFileAction extends Action {
	/**
	 * Main composite that provides the shell and directory and receives the opened sequences.
	 */
	private TimeMainComposite callbackComposite;
	/**
	 * Nothing in this class changes it, so it stays true; were it false, every single-record file
	 * would skip detection and go to the type dialog.
	 */
	private boolean autodetect = true;
	
	/**
	 * Constructor.
	 * 
	 * @param mainComposite Reference to the main composite from which this action is called.
	 */
	public FileOpenFastaFileAction(TimeMainComposite mainComposite){
		super("Open FASTA file...", SWT.ALL);
		
		this.callbackComposite = mainComposite;
	}
	
	@Override
	public void run() {
		File directory;
		// The selected tab's directory is tried first; with no tab the call throws and the
		// composite's directory is used.
		try {
			directory = callbackComposite.getSelectedTabControl().getDirectory();
		} catch (NullPointerException e){ 
			directory = callbackComposite.getDirectory();
		}
		
		// The dialog is built for opening and starts at the absolute path of the directory found
		// above.
		final FileDialog openFileDialog = FileDialogFactory.getNucleicAcidFastaFileDialog(callbackComposite.getShell(), SWT.OPEN, directory.getAbsolutePath(), null);
		openFileDialog.open();
		
		// The return of open() is not used; the name is read from the dialog afterward, and a
		// cancelled dialog leaves it empty, which the check below treats as no choice.
		String fileName = openFileDialog.getFileName().trim();
		
		if(!fileName.isEmpty()){
			// Joins the dialog's final folder with the bare name: filter path /data and name
			// seqs.fa give /data/seqs.fa.
			File filePath = new File(openFileDialog.getFilterPath(), fileName);
			// Stored so a later dialog opened with no tab selected starts in this folder.
			callbackComposite.setDirectory(filePath.getParentFile());
			
			this.run(filePath);
		}
	}
	

	
	/**
	 * Opens a known file without a dialog, reading it in the platform default charset.
	 */
	public void run(final File filePath){
		final FASTAReader far = new FASTAReader(filePath, Charset.defaultCharset());
		
		try {
			final ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(callbackComposite.getShell());
			
			final IRunnableWithProgress runnable = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor progressMonitor) throws InvocationTargetException {
					try {
						// The total work is the file's byte length cast to int, and the same
						// monitor goes to parse.
						progressMonitor.beginTask("Parsing FASTA file. Please wait...", (int) filePath.length());
						far.parse(true, progressMonitor);
					} catch (FileNotFoundException exception){
						// IRunnableWithProgress.run may only throw InvocationTargetException or
						// InterruptedException, so checked read errors are wrapped and reach the
						// matching outer handler.
						throw new InvocationTargetException(exception);
					} catch (IOException exception){
						throw new InvocationTargetException(exception);
					} finally {
						// done runs whether parsing succeeds or fails, so the progress task always
						// finishes.
						progressMonitor.done();
					}
				}
				
			};
			// fork true parses off the UI thread and cancelable true adds a Cancel button; the
			// call blocks until the runnable returns, so the records are ready below.
			progressMonitor.run(true, true, runnable);
			progressMonitor.close();
			
			// The warning and return mean get(0) below is reached only when the file has at least
			// one record.
			if(far.getFastaRecords().size() == 0){
				MessageDialog.openWarning(callbackComposite.getShell(), "Warning: empty file", "The file you selected contains no FASTA records.");
				return;
			}
			
			// With more than one record the reader itself goes to the multi-record view instead of
			// one sequence tab.
			if(far.getFastaRecords().size() > 1){
				callbackComposite.openMultipleFastaFile(far);
			} else if(autodetect && far.getFastaRecords().get(0).length() != 0){
				// Detection is tried as DNA, then RNA, then protein; the first test that holds
				// decides the type.
				if(far.isDnaFile()){
					DNASequence ds = far.nextDnaSequence(false);
					// Passing the folder and the file links the tab to this file, so
					// FileSaveAction can later write back into it.
					callbackComposite.openSequence(ds, filePath.getParentFile(), filePath);
				} else if(far.isRnaFile()){
					RNASequence rs = far.nextRnaSequence(false);
					callbackComposite.openSequence(rs, filePath.getParentFile(), filePath);
				} else if(far.isProteinFile()){
					ProteinSequence ps = far.nextProteinSequence();
					callbackComposite.openSequence(ps, filePath.getParentFile(), filePath);
				} else {
					// When no type is detected the user picks: button 0 opens DNA, 1 RNA and 2
					// protein; any other return, such as closing the dialog, opens nothing.
					MessageDialog seqTypeDialog = ConvenienceDialogs.chooseDnaOrRnaOrAmino(callbackComposite.getShell());
					switch(seqTypeDialog.open()){
					case(0): //"DNA" button
						DNASequence ds = far.nextDnaSequence(false);
						callbackComposite.openSequence(ds, filePath.getParentFile(), filePath);
						break;
					case(1): //"RNA" button
						RNASequence rs = far.nextRnaSequence(false);
						callbackComposite.openSequence(rs, filePath.getParentFile(), filePath);
						break;
					case(2): //"Protein" button
						ProteinSequence ps = far.nextProteinSequence();
						callbackComposite.openSequence(ps, filePath.getParentFile(), filePath);
						break;
					}
				}
			} else {
				// Reached for a single record of length zero, or when autodetect is off.
				MessageDialog seqTypeDialog = ConvenienceDialogs.chooseDnaOrRnaOrAmino(callbackComposite.getShell());
				switch(seqTypeDialog.open()){
				case(0): //"DNA" button
					DNASequence ds = far.nextDnaSequence(false);
					callbackComposite.openSequence(ds, filePath.getParentFile(), filePath);
					break;
				case(1): //"RNA" button
					RNASequence rs = far.nextRnaSequence(false);
					callbackComposite.openSequence(rs, filePath.getParentFile(), filePath);
					break;
				case(2): //"Protein" button
					ProteinSequence ps = far.nextProteinSequence();
					callbackComposite.openSequence(ps, filePath.getParentFile(), filePath);
					break;
				}

			}

		} catch (InterruptedException e1) {
			// do nothing
		} catch (InvocationTargetException exception){
			// Cause, message and stack trace are passed as format arguments, so percent signs
			// inside them print unchanged.
			MessageDialog.openError(callbackComposite.getShell(), "Error: " + exception.getClass().getName(), String.format("Cause:%n" +
					"%s%n%n" +
					"Message:%n" +
					"%s%n%n" +
					"Stack trace:%n" +
					"%s", exception.getCause(), exception.getMessage(), Arrays.deepToString(exception.getStackTrace())));
		} catch (FileNotFoundException exception){
			// Errors raised inside the runnable arrive wrapped in the handler above, so this
			// handler and those after it see only exceptions thrown on this thread after parsing.
			MessageDialog.openError(callbackComposite.getShell(), "Error: File not found", String.format("The specified file could not be found. Make sure the file was not removed while TIME was reading it." +
					"%n%nCause:%n" +
					"%s%n%n" +
					"Message:%n" +
					"%s%n%n" +
					"Stack trace:%n" +
					"%s", exception.getCause(), exception.getMessage(), Arrays.deepToString(exception.getStackTrace())));
		} catch (IOException exception){
			MessageDialog.openError(callbackComposite.getShell(), "Error: Input/Output", String.format("There was an input/output error while reading the file. Make sure that no other program is writing to the file while TIME opens it." +
					"%n%nCause:%n" +
					"%s%n%n" +
					"Message:%n" +
					"%s%n%n" +
					"Stack trace:%n" +
					"%s", exception.getCause(), exception.getMessage(), Arrays.deepToString(exception.getStackTrace())));
		} catch (FastaReaderNotParsedException exception){
			MessageDialog.openError(callbackComposite.getShell(), "Error: Reading FASTA file", String.format("The FASTA file has not been parsed." +
					"%n%nCause:%n" +
					exception.getCause() +"%n%n" +
					"Message:%n" +
					exception.getMessage() + "%n%n" +
					"Stack trace:%n" +
					Arrays.deepToString(exception.getStackTrace())));
		} catch (InvalidSequenceCharacterException exception){
			MessageDialog.openError(callbackComposite.getShell(), "Error: Invalid sequence data", String.format("Invalid characters were found in the sequence block." +
					"%n%nCause:%n" +
					exception.getCause() +"%n%n" +
					"Message:%n" +
					exception.getMessage() + "%n%n" +
					"Stack trace:%n" +
					Arrays.deepToString(exception.getStackTrace())));
		} catch (SequenceTooLongException exception){
			MessageDialog.openError(callbackComposite.getShell(), "Error: Sequence too long", String.format("Records in the file exceed the maximum allowed size (2\u00b9\u2070)." +
					"%n%nCause:%n" +
					exception.getCause() +"%n%n" +
					"Message:%n" +
					exception.getMessage() + "%n%n" +
					"Stack trace:%n" +
					Arrays.deepToString(exception.getStackTrace())));
		}
	}
}
