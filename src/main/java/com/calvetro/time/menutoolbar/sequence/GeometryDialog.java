/*
 * Dialog that switches a genetic sequence view between DNA and RNA, and between single- and
 * double-stranded display. The constructor snapshots the view's current flags, and
 * createDialogArea seeds two radio groups from that snapshot. okPressed compares the radios with
 * the snapshot, sets the view's strand and frame flags, then rebuilds the view in a cancellable
 * background job. For a BioSequenceSashForm that is not a GeneticSequenceSashForm, the snapshot is
 * all false and okPressed does nothing.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class GeometryDialog extends Dialog {
	/**
	 * Snapshot taken in the constructor. okPressed acts only when a radio differs from it.
	 */
	private final boolean oldDnaEnabled;
	private final boolean oldRnaEnabled;
	private final boolean oldDoubleStranded;	
	private Group nucleotideGroup;
	private Button dnaRadio;
	private Button rnaRadio;
	private Group strandGroup;
	private Button singleStrandedRadio;
	private Button doubleStrandedRadio;
	private BioSequenceSashForm bssf;

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Sequence geometry");
	}

	// Constructor
	public GeometryDialog(Shell parentShell, BioSequenceSashForm bssf) {
		super(parentShell);
		this.bssf = bssf;

		// Set the current state now
		if (bssf instanceof GeneticSequenceSashForm) {
			GeneticSequenceView gsv = (GeneticSequenceView) (((GeneticSequenceSashForm) bssf).getView());
			this.oldDnaEnabled = gsv.isDnaForwardEnabled();
			this.oldRnaEnabled = gsv.isRnaForwardEnabled();
			// Double-stranded means a complement strand of either kind is enabled, whichever
			// forward strand is on.
			if (gsv.isDnaComplementEnabled() || gsv.isRnaComplementEnabled()) {
				this.oldDoubleStranded = true;
			} else {
				this.oldDoubleStranded = false;
			}
		} else {
			// Other sequence forms get an all-false snapshot, so no nucleotide radio starts
			// selected and single stranded is preselected.
			this.oldDnaEnabled = false;
			this.oldRnaEnabled = false;
			this.oldDoubleStranded = false;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Margins are 10 pixels on every side. In the single column the nucleotide group sits at
		// the top and the strand group at the bottom.
		Composite dialogComposite = (Composite) super.createDialogArea(parent);

		// Set the dialog layout
		GridLayout dialogCompositeLayout = new GridLayout(1, false);
		dialogCompositeLayout.marginBottom = 10;
		dialogCompositeLayout.marginLeft = 10;
		dialogCompositeLayout.marginRight = 10;
		dialogCompositeLayout.marginTop = 10;
		dialogComposite.setLayout(dialogCompositeLayout);
		
		// nucleotide
		this.nucleotideGroup = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
		this.nucleotideGroup.setText(" Nucleotide type ");
		GridData nucleotideGroupData = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
		this.nucleotideGroup.setLayoutData(nucleotideGroupData);
		GridLayout nucleotideGroupLayout = new GridLayout(1, false);
		nucleotideGroupLayout.marginBottom = 10;
		nucleotideGroupLayout.marginLeft = 10;
		nucleotideGroupLayout.marginRight = 10;
		nucleotideGroupLayout.marginTop = 10;
		this.nucleotideGroup.setLayout(nucleotideGroupLayout);
		
		// SWT makes radio buttons that share a Group mutually exclusive, so DNA and RNA form one
		// exclusive pair and single and double stranded form another.
		this.dnaRadio = new Button(this.nucleotideGroup, SWT.RADIO);
		this.dnaRadio.setText("DNA");
		this.dnaRadio.setSelection(this.oldDnaEnabled);
		GridData dnaRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		this.dnaRadio.setLayoutData(dnaRadioData);
		this.dnaRadio.addSelectionListener(new SelectionAdapter() {
			// Choosing DNA switches single to double stranded. The listener only fires after the
			// dialog area is built, so the strand radios created further down exist by then.
			public void widgetSelected(SelectionEvent e) {
				if (dnaRadio.getSelection() && singleStrandedRadio.getSelection()) {
					singleStrandedRadio.setSelection(false);
					doubleStrandedRadio.setSelection(true);
				}
			}
		});
		
		this.rnaRadio = new Button(this.nucleotideGroup, SWT.RADIO);
		this.rnaRadio.setText("RNA");
		GridData rnaRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		this.rnaRadio.setLayoutData(rnaRadioData);
		this.rnaRadio.setSelection(this.oldRnaEnabled);
		this.rnaRadio.addSelectionListener(new SelectionAdapter() {
			// Choosing RNA switches double to single stranded. The strand radios have no listener
			// of their own, so the user may still pick double stranded afterwards.
			public void widgetSelected(SelectionEvent e) {
				if (rnaRadio.getSelection() && doubleStrandedRadio.getSelection()) {
					doubleStrandedRadio.setSelection(false);
					singleStrandedRadio.setSelection(true);
				}
			}
		});
		
		// Strands
		this.strandGroup = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
		this.strandGroup.setText(" Strand options ");
		GridData strandGroupData = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1);
		this.strandGroup.setLayoutData(strandGroupData);
		GridLayout strandGroupLayout = new GridLayout(1, false);
		strandGroupLayout.marginBottom = 10;
		strandGroupLayout.marginLeft = 10;
		strandGroupLayout.marginRight = 10;
		strandGroupLayout.marginTop = 10;
		this.strandGroup.setLayout(strandGroupLayout);		
		
		this.singleStrandedRadio = new Button(this.strandGroup, SWT.RADIO);
		this.singleStrandedRadio.setText("Single stranded");
		GridData singleStrandedRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		this.singleStrandedRadio.setLayoutData(singleStrandedRadioData);
		this.singleStrandedRadio.setSelection(!this.oldDoubleStranded);
		
		this.doubleStrandedRadio = new Button(this.strandGroup, SWT.RADIO);
		this.doubleStrandedRadio.setText("Double stranded");
		GridData doubleStrandedRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		this.doubleStrandedRadio.setLayoutData(doubleStrandedRadioData);
		this.doubleStrandedRadio.setSelection(this.oldDoubleStranded);

		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void okPressed() {
		// For any other form okPressed returns without closing the dialog. It does the same when
		// no radio differs from the snapshot.
		if (this.bssf instanceof GeneticSequenceSashForm) {
			final GeneticSequenceView gsv = (GeneticSequenceView) (((GeneticSequenceSashForm) this.bssf)
					.getView());
			// See if values have changed
			if (this.dnaRadio.getSelection() != this.oldDnaEnabled
					|| this.rnaRadio.getSelection() != this.oldRnaEnabled
					|| this.doubleStrandedRadio.getSelection() != this.oldDoubleStranded) {
				// Change of geometry settings detected. Toggle frame selections if necessary
				if (this.dnaRadio.getSelection()) {
					gsv.setDnaDirectEnabled(true);
					gsv.setRnaForwardEnabled(false);
					gsv.setRnaComplementEnabled(false);
					if (!this.doubleStrandedRadio.getSelection()) {
						gsv.setDnaComplementEnabled(false);
						gsv.setFrameR1Enabled(false);
						gsv.setFrameR2Enabled(false);
						gsv.setFrameR3Enabled(false);
					} else {
						gsv.setDnaComplementEnabled(true);
					}
				} else if (this.rnaRadio.getSelection()) {
					gsv.setRnaForwardEnabled(true);
					gsv.setDnaDirectEnabled(false);
					gsv.setDnaComplementEnabled(false);
					if (!this.doubleStrandedRadio.getSelection()) {
						gsv.setRnaComplementEnabled(false);
						gsv.setFrameR1Enabled(false);
						gsv.setFrameR2Enabled(false);
						gsv.setFrameR3Enabled(false);
					} else {
						gsv.setRnaComplementEnabled(true);
					}
				}
				
				IRunnableWithProgress runnable = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							// Track progress
							monitor.beginTask("Switching sequence geometry. Please wait...", bssf.getSequence().getLength());							
							// Update the view
							gsv.updateView((DNASequence) bssf.getSequence(), 
									((GeneticSequenceSashForm) bssf).getGeneticCode(),									 
									monitor);
						} finally {
							monitor.done();
						}
					}
				};

				// Run threaded
				try {
					ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
					// The job is forked and cancelable. run blocks until updateView returns, so
					// listeners are notified only after the rebuild has finished.
					progressMonitorDialog.run(true, true, runnable);
					gsv.notifyListenersAfter();
					close();
				} catch (InvocationTargetException exception) {
					// After an error or a cancel the dialog stays open, and the view flags keep
					// the values set above.
					MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(),
							"An unexpected error happened while modifying the geometry.\n" + exception.getMessage());
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
}
