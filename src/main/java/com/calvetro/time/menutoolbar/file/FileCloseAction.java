package com.calvetro.time.menutoolbar.file;

import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.File;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Closes the active composite tab.
 *
 */
public class FileCloseAction extends Action {

	private TimeMainComposite callbackComposite;

    /**
     * Constructor.
     * 
     * @param mainComposite Reference to the main composite from which this action is called.
     */
    public FileCloseAction(TimeMainComposite mainComposite) {
		super("Close", SWT.ALL);
		
		this.callbackComposite = mainComposite;
	}
	
	@Override
	public void run() {
		// FASTA reader tabs close at once with no prompt. This check must come before the canSave
		// branches.
		if(callbackComposite.getSelectedTabControl() != null){
			if(callbackComposite.getSelectedTabControl() instanceof FastaFileFastaReaderTabComposite){
				callbackComposite.closeSelectedTabItem();
				
				// throw up a confirm dialog if the selected tab has no linked file
			} else if(callbackComposite.getSelectedTabControl().canSave() && callbackComposite.getSelectedTabControl().getFile() == null){
				MessageDialog confirmDialog = ConvenienceDialogs.closeUnsavedConfirm(callbackComposite.getShell(), callbackComposite.getSelectedTabControl().getDescription());
				// open() returns the index of the pressed button. Any other result, such as
				// closing the dialog, falls to default.
				switch(confirmDialog.open()){
				case(0): // "Save changes and close" button
					//run "save as" dialog and write to filename
					FileDialog saveAsDialog = null;
					
					if(callbackComposite.getSelectedTabControl() instanceof GeneticSequenceSashForm){
						saveAsDialog = ConvenienceDialogs.saveAsNucleicAcidFasta(callbackComposite.getShell(), callbackComposite.getSelectedTabControl().getFile(), callbackComposite.getSelectedTabControl().getDescription());
					} else if(callbackComposite.getSelectedTabControl() instanceof ProteinSequenceSashForm){
						saveAsDialog = ConvenienceDialogs.saveAsAminoAcidFasta(callbackComposite.getShell(), callbackComposite.getSelectedTabControl().getFile(), callbackComposite.getSelectedTabControl().getDescription());
					}
					String fileName = saveAsDialog.open();
					// Trimming makes a name of only spaces count as empty. In that case nothing is
					// saved and the tab stays open.
					if(fileName != null){
						fileName = fileName.trim();
					}
					
					if(fileName == null || fileName.isEmpty()){
						//do nothing
					} else {
						// The file is linked before FileSaveAction runs because that action reads
						// its target from the selected tab. With no file it would start a save-as
						// instead.
						callbackComposite.getSelectedTabControl().setFile(new File(fileName));
						new FileSaveAction(callbackComposite).run();
						// The tab is closed only after saving, and closeSelectedTabItem acts on
						// the tab that is still selected.
						callbackComposite.closeSelectedTabItem();
					}
					break;
				case(1): // "Discard changes and close" button
					//throw away any unsaved changes
					callbackComposite.closeSelectedTabItem();
					break;
				default:
					// Cancelling propagates to the caller. FileQuitAction catches this to stop
					// quitting and keep the remaining tabs open.
					throw new OperationCanceledException();
				}
			} else if(callbackComposite.getSelectedTabControl().canSave() && callbackComposite.getSelectedTabControl().getFile() != null){
				MessageDialog confirmDialog = ConvenienceDialogs.closeSavedConfirm(callbackComposite.getShell(), callbackComposite.getSelectedTabControl().getDescription());
				switch(confirmDialog.open()){
				case(0): // "Save as and close" button
					//run "save as" dialog and write to filename
					FileDialog saveAsDialog = null;
					
					if(callbackComposite.getSelectedTabControl() instanceof GeneticSequenceSashForm){
						saveAsDialog = ConvenienceDialogs.saveAsNucleicAcidFasta(callbackComposite.getShell(), callbackComposite.getSelectedTabControl().getFile(), callbackComposite.getSelectedTabControl().getDescription());
					} else if(callbackComposite.getSelectedTabControl() instanceof ProteinSequenceSashForm){
						saveAsDialog = ConvenienceDialogs.saveAsAminoAcidFasta(callbackComposite.getShell(), callbackComposite.getSelectedTabControl().getFile(), callbackComposite.getSelectedTabControl().getDescription());
					}
					String fileName = saveAsDialog.open();
					
					if(fileName == null || fileName.equals("")){
						//do nothing
					} else {
						callbackComposite.getSelectedTabControl().setFile(new File(fileName));
						new FileSaveAction(callbackComposite).run();
						callbackComposite.closeSelectedTabItem();
					}
					break;
				// This writes to the already linked file and then closes, with no file dialog.
				case(1): // "Save changes and close" button
					//run "save" function and close tab
					new FileSaveAction(callbackComposite).run();
					callbackComposite.closeSelectedTabItem();
					break;
				case(2): // "Discard changes and close" button
					//throw away any unsaved changes
					callbackComposite.closeSelectedTabItem();
					break;
				default:
					throw new OperationCanceledException();
				}
			} else if(!callbackComposite.getSelectedTabControl().canSave()){
				// close the tab immediately
				callbackComposite.closeSelectedTabItem();
			}
		}
		
	}

}
