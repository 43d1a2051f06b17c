/*
 * Modal dialog that asks for a minimum ORF length and searches both strands of the selected
 * genetic sequence in a cancellable background job. It shows the hits in a new annotations tab.
 * okPressed reads the spinner and runs the forward search, then reverse-complements the sequence
 * in place for the reverse search and restores it. It then maps the reverse hits back to forward
 * coordinates, merges them and numbers them. The result lists are fields so the anonymous runnable
 * can fill them and okPressed can read them after the job returns.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class FindORFsDialog extends Dialog
{
	// Fields
	private static final NumberFormat numberFormat = NumberFormat.getInstance();
	private GeneticSequenceSashForm gssf;
	private Label minLengthLabel;
	private Spinner minLengthSpinner;
	/**
	 * Holds the groups of annotations from the forward search. After a successful run the mirrored
	 * reverse groups are appended here, and this combined list becomes the tab content.
	 */
	private List<List<Annotation>> orfsAnnotationsForward;
	private List<List<Annotation>> orfsAnnotationsReverse;

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Find ORFs");
	}

	// Constructor
	public FindORFsDialog(Shell parentShell, GeneticSequenceSashForm gssf)
	{
		super(parentShell);
		this.gssf = gssf;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite dialogComposite = (Composite) super.createDialogArea(parent);

		// Set the dialog layout
		GridLayout dialogLayout = new GridLayout(2, false);
		dialogLayout.marginBottom = 10;
		dialogLayout.marginLeft = 10;
		dialogLayout.marginRight = 10;
		dialogLayout.marginTop = 10;
		dialogComposite.setLayout(dialogLayout);

		minLengthLabel = new Label(dialogComposite, SWT.NONE);
		minLengthLabel.setText("Minimum length:");
		GridData minLengthLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		minLengthLabel.setLayoutData(minLengthLabelData);

		minLengthSpinner = new Spinner(dialogComposite, SWT.BORDER);
		// The maximum is the sequence length capped at 100000: 250000 bases give 100000, and 300
		// bases give 300.
		int maxValue = gssf.getSequence().getLength() > 100000 ? 100000 : gssf.getSequence().getLength();
		minLengthSpinner.setMaximum(maxValue);
		minLengthSpinner.setMinimum(0);
		minLengthSpinner.setDigits(0);
		minLengthSpinner.setIncrement(1);
		minLengthSpinner.setPageIncrement(10);
		GridData minLengthTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		minLengthSpinner.setLayoutData(minLengthTextData);

		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void okPressed()
	{
		// New local vars
		DNASequence ds = gssf.getSequence();
		final GeneticCode gc = gssf.getGeneticCode();
		int minLengthTemp = 0;
		// An empty spinner text falls back to a minimum length of 0.
		if (!minLengthSpinner.getText().trim().isEmpty())
		{
			minLengthTemp = Integer.valueOf(minLengthSpinner.getText());
		}
		final int minLength = minLengthTemp;

		this.orfsAnnotationsForward = new ArrayList<List<Annotation>>();
		this.orfsAnnotationsReverse = new ArrayList<List<Annotation>>();

		// Fire search ORFs
		IRunnableWithProgress runnable = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
				try
				{
					// The total work is four units per base, shared by both searches and the two
					// reverse passes that report to this monitor. The complement steps use a
					// NullProgressMonitor and report nothing.
					monitor.beginTask("Searching for ORFs", ds.getLength() * 4);
					orfsAnnotationsForward.addAll(gc.findORFs2(ds, 0, minLength, monitor));
					// Reverse direction
					ds.complement(new NullProgressMonitor()).reverse(monitor);
					// ds is now reverse-complemented in place. The identical call after this
					// search restores the original orientation, also when the search is cancelled
					// or fails, so the two calls must stay paired.
					try
					{
						orfsAnnotationsReverse.addAll(gc.findORFs2(ds, 0, minLength, monitor));
					}
					finally
					{
						// Restore direction
						ds.complement(new NullProgressMonitor()).reverse(monitor);
					}
				}
				finally
				{
					monitor.done();
				}
			}
		};

		// Run threaded
		try
		{
			ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
			// The job is forked and cancelable. run blocks until the job returns, so both lists
			// are filled when the lines below read them.
			progressMonitorDialog.run(true, true, runnable);

			// Correct reverse annotations
			Collections.reverse(orfsAnnotationsReverse);
			for (List<Annotation> la : orfsAnnotationsReverse)
			{
				for (Annotation a : la)
				{
					a.setComplement(true);
					// Mirrors each position back to forward coordinates as length - 1 - p. With
					// length 100, a range (10, 39) on the flipped sequence becomes (89, 60).
					a.setRange((ds.getLength() - a.getRange().x) - 1, (ds.getLength() - a.getRange().y) - 1);
				}
			}
			orfsAnnotationsForward.addAll(orfsAnnotationsReverse);

			// Now fix and add ordinal reference to the description to ensure uniqueness
			int i = 0;
			for (List<Annotation> la : orfsAnnotationsForward)
			{
				// The ordinal counts groups, not annotations, so every annotation in one group
				// shares a number. Forward groups take the lowest numbers.
				i++;
				for (Annotation a : la)
				{
					// NumberFormat uses the default locale, so large ordinals may carry grouping
					// separators, for example #1,234.
					a.getDescriptionSB().append(" #" + numberFormat.format(i));
				}
			}

			// If any ORFs found, add the annotations tab. If not, message the user
			if (orfsAnnotationsForward.size() > 0)
			{
				gssf.setChanged(true);
				gssf.addORFsAnnotationsTab("ORFs >= " + minLength, orfsAnnotationsForward);
			}
			else
			{
				MessageDialog.openInformation(getParentShell(), "Find ORFs", "No ORFs found");
			}

			// The dialog closes only on success, so after an error or a cancel it stays open and
			// the user can try again.
			close();
		}
		catch (InvocationTargetException exception)
		{
			MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(), "An unexpected error happened while searching for ORFs.\n" + exception.getMessage());
		}
		catch (InterruptedException e)
		{
			// On cancel the partial results are dropped and no tab is added.
			orfsAnnotationsForward.clear();
			orfsAnnotationsReverse.clear();
		}
	}
}
