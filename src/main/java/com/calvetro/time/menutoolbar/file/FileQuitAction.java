package com.calvetro.time.menutoolbar.file;

import com.calvetro.time.TimeMainComposite;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;

/**
 * Safely exits the program.
 *
 */
public class FileQuitAction extends Action {
	private TimeMainComposite callbackComposite;

	/**
	 * Constructor.
	 * 
	 * @param mainComposite Reference to the main composite from which this action is called.
	 */
	public FileQuitAction(TimeMainComposite mainComposite) {
		super("Quit", SWT.ALL);
		
		this.callbackComposite = mainComposite;
	}
	
	@Override
	public void run() {
		try{
			// Tabs are closed one at a time, and each close may prompt. Cancelling a prompt
			// throws, leaving the shell and the remaining tabs open.
			while(callbackComposite.getSelectedTabControl() != null){
				new FileCloseAction(callbackComposite).run();
			}
			
			// The shell is disposed only after every tab has closed.
			callbackComposite.getShell().dispose();
		} catch (OperationCanceledException e){
			//do nothing
		}
		
	}

}
