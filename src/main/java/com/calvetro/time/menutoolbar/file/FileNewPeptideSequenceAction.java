/*
 * Asks the user for a description and opens an empty N-to-C protein sequence under it in a new tab
 * of the main composite. run takes its starting directory from the selected tab, or from the
 * composite when that lookup throws NullPointerException because no tab is selected. A validated
 * input dialog supplies the description, and the sequence goes to openSequence with no linked
 * file. Any exception is reported in an error dialog.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.time.TimeMainComposite;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;

/**
 * Opens a new peptide sequence from input, and displays the input text as a new composite tab.
 *
 */
public class FileNewPeptideSequenceAction extends Action {
	
	/**
	 * Main composite used for the shell, the fallback directory and opening the new tab; set only
	 * in the constructor.
	 */
	private TimeMainComposite callbackComposite;

	
	/**
	 * Constructor.
	 * 
	 * @param mainComposite Reference to the main composite from which this action is called.
	 */
	public FileNewPeptideSequenceAction(TimeMainComposite mainComposite){
		super("New peptide sequence...", SWT.ALL);
		
		this.callbackComposite = mainComposite;
	}
	
	@Override
	public void run() {
		try {
			File directory;
			try {
				// Prefers the selected tab's folder; with no tab this call throws and the catch
				// uses the composite's directory.
				directory = callbackComposite.getSelectedTabControl().getDirectory();
			} catch (NullPointerException e){ 
				directory = callbackComposite.getDirectory();
			}
						
			// The validator returns a message for text that is empty after trimming, which keeps
			// OK disabled, and null for anything else.
			InputDialog sequenceDescriptionDialog = new InputDialog(callbackComposite.getShell(), "New peptide sequence", "Enter a name or description for the new sequence:", "New peptide sequence", new IInputValidator() {
				@Override
				public String isValid(String newText) {
					if(newText.trim().isEmpty()){
						return "Description cannot be empty. Please enter a valid name.";
					}
					
					return null;
				}
			});
			
			if(sequenceDescriptionDialog.open() != InputDialog.CANCEL){
				// The sequence starts with no residues; the user's description is used untrimmed.
				BioSequence ps = new ProteinSequence(sequenceDescriptionDialog.getValue(),
						PeptideSequenceDirectionality.N_C, "");
			
			
				// Passing null as the file marks the tab as having no linked file yet, so saving
				// it first asks for a name.
				callbackComposite.openSequence(ps, directory, null);
			
			}
		} catch (Exception exception){
			// Reports any failure with class name, cause, message and the stack trace as an array.
			MessageDialog.openError(callbackComposite.getShell(), "Error creating new sequence: " + exception.getClass().getName(), String.format("Cause:%n" +
					exception.getCause() +"%n%n" +
					"Message:%n" +
					exception.getMessage() + "%n%n" +
					"Stack trace:%n" +
					Arrays.deepToString(exception.getStackTrace())));
		} 
	}

}
