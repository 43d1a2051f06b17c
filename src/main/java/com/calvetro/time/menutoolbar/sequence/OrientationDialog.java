/*
 * Offers the orientation changes that fit the open sequence: reverse alone for a protein, and
 * reverse, complement or reverse complement for DNA or RNA. okPressed reads the radios, then runs
 * the change on the form in a forked, non-cancelable progress dialog. On success it closes all
 * annotation tabs, marks the sequence changed and lays out its text again. A failed change leaves
 * tabs and the changed flag untouched.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Reverses, complements or reverse-complements a nucleotide sequence, or reverses a protein, in
 * place. Open annotation tabs are closed, since their positions no longer hold.
 */
public class OrientationDialog extends Dialog {
	private BioSequenceSashForm bssf;
	/**
	 * complementRadio and reverseComplementRadio stay null on a protein form, because only genetic
	 * forms create them.
	 */
	private Button reverseRadio;
	private Button complementRadio;
	private Button reverseComplementRadio;

	public OrientationDialog(Shell parentShell, BioSequenceSashForm bssf) {
		super(parentShell);
		this.bssf = bssf;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Sequence orientation");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogComposite = (Composite) super.createDialogArea(parent);
		Group group = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
		group.setText(" Orientation ");
		group.setLayout(new GridLayout(1, false));
		reverseRadio = new Button(group, SWT.RADIO);
		reverseRadio.setText("Reverse");
		// Reverse is preselected, so one radio is always on.
		reverseRadio.setSelection(true);
		if (bssf instanceof GeneticSequenceSashForm) {
			complementRadio = new Button(group, SWT.RADIO);
			complementRadio.setText("Complement");
			reverseComplementRadio = new Button(group, SWT.RADIO);
			reverseComplementRadio.setText("Reverse complement");
		}
		return dialogComposite;
	}

	@Override
	protected void okPressed() {
		// Read here, on the UI thread, because the forked runnable may not touch SWT widgets.
		final boolean reverse = reverseRadio.getSelection();
		// The null check covers protein forms, where neither complement radio exists.
		final boolean complement = complementRadio != null && complementRadio.getSelection();
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				// The total is twice the length, so a 1000-residue sequence gives 2000 units; the
				// form's methods report their progress against it.
				monitor.beginTask("Changing sequence orientation. Please wait...", bssf.getSequence().getLength() * 2);
				// A protein is always reversed. Otherwise reverse wins, then complement, and with
				// neither the third radio, reverse complement, is meant.
				if (bssf instanceof ProteinSequenceSashForm) {
					((ProteinSequenceSashForm) bssf).reverseSequence(monitor);
				} else if (reverse) {
					((GeneticSequenceSashForm) bssf).reverseSequence(monitor);
				} else if (complement) {
					((GeneticSequenceSashForm) bssf).complementarySequence(monitor);
				} else {
					((GeneticSequenceSashForm) bssf).reverseComplementarySequence(monitor);
				}
				monitor.done();
			}
		};
		try {
			// Forked so the dialog stays responsive during long changes. Not cancelable, so a
			// change is never left half done through the Cancel button.
			new ProgressMonitorDialog(getShell()).run(true, false, runnable);
		} catch (InvocationTargetException exception) {
			MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(),
					"An unexpected error happened while changing the orientation.\n" + exception.getMessage());
			return;
		} catch (InterruptedException e) {
			return;
		}
		// Annotation positions refer to the old orientation, so every tab is closed, only after a
		// successful change.
		if (bssf.getAnnotationsComposite().annotationTabsCount() > 0) {
			bssf.getAnnotationsComposite().closeAllTabs();
		}
		// Marking the sequence changed makes closing it ask about saving; resetViewText(true)
		// redraws the text in its new orientation.
		if (bssf instanceof ProteinSequenceSashForm) {
			((ProteinSequenceSashForm) bssf).setChanged(true);
			((ProteinSequenceSashForm) bssf).resetViewText(true);
		} else {
			((GeneticSequenceSashForm) bssf).setChanged(true);
			((GeneticSequenceSashForm) bssf).resetViewText(true);
		}
		close();
	}
}
