/*
 * Asks the user for a description and opens an empty 5'-to-3' DNA sequence under it in a new tab
 * of the main composite. run first picks a starting directory, taking it from the selected tab and
 * falling back to the composite's own directory when that lookup throws NullPointerException, as
 * it does when no tab is selected. It then shows an input dialog that refuses blank text and
 * passes the new sequence to openSequence with no linked file. Any exception ends in an error
 * dialog instead of leaving run.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.time.TimeMainComposite;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;

/**
 * Opens a new nucleotide sequence from input, and displays the input text as a new composite tab.
 *
 *
 */
public class FileNewNucleotideSequenceAction extends Action {

	/**
	 * Main composite that supplies the shell, the fallback directory and the openSequence target;
	 * set once in the constructor.
	 */
	private TimeMainComposite callbackComposite;
	
	
	/**
	 * Constructor.
	 * 
	 * @param mainComposite Reference to the main composite from which this action is called.
	 */
	public FileNewNucleotideSequenceAction(TimeMainComposite mainComposite){
		super("New nucleotide sequence...", SWT.ALL);
		
		this.callbackComposite = mainComposite;
	}
	
	@Override
	public void run() {
		try {
			File directory;
			try {
				// A null selected tab makes this call throw, which the catch turns into the
				// composite-level fallback.
				directory = callbackComposite.getSelectedTabControl().getDirectory();
			} catch (NullPointerException e){ 
				directory = callbackComposite.getDirectory();
			}
			
			// JFace runs the validator on each edit, where a returned message blocks OK and null
			// accepts; "   " trims to empty and is refused, while " seq1 " passes.
			InputDialog sequenceDescriptionDialog = new InputDialog(callbackComposite.getShell(), "New nucleotide sequence", "Enter a name or description for the new sequence:", "New nucleotide sequence", new IInputValidator() {
				@Override
				public String isValid(String newText) {
					if(newText.trim().isEmpty()){
						return "Description cannot be empty. Please enter an identifier for your sequence.";
					}
					
					return null;
				}
			});
			
			if(sequenceDescriptionDialog.open() != InputDialog.CANCEL){
				// Only the description comes from the user; the residues start as an empty string.
				BioSequence ds = new DNASequence(sequenceDescriptionDialog.getValue(), NucleotideSequenceDirectionality.C5_C3, "");
			
				// A null file leaves the tab unlinked, so a later save from FileSaveAction goes
				// through save-as.
				callbackComposite.openSequence(ds, directory, null);
		
			}
		} catch (Exception exception){
			// Failures from building the dialog, the sequence or the tab all end here, shown with
			// class name, cause, message and stack trace.
			MessageDialog.openError(callbackComposite.getShell(), "Error creating new sequence: " + exception.getClass().getName(), String.format("Cause:%n" +
					exception.getCause() +"%n%n" +
					"Message:%n" +
					exception.getMessage() + "%n%n" +
					"Stack trace:%n" +
					Arrays.deepToString(exception.getStackTrace())));
		} 
	}

}
