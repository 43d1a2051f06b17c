/*
 * A title-area dialog that asks for motifs, one per line, with an option to read them as regular
 * expressions. When OK is pressed, each motif is searched in the sequence text with
 * FindMotifsRunnable. On DNA it is also searched in a reverse complement built once. Every hit
 * becomes a one-annotation row, and all rows go to a new motifs tab on the genetic or protein
 * form. Errors and empty results keep the dialog open.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.dbmanager.runnables.FindMotifsRunnable;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for nucleotide or amino acid motifs, one a line, and shows their hits in a motifs tab: in
 * a nucleotide sequence on both strands, in a protein on its one chain. Case is ignored.
 */
public class FindMotifsChooseDialog extends TitleAreaDialog {
	/**
	 * The form whose sequence is searched and which receives the new tab.
	 */
	private BioSequenceSashForm bssf;
	private Text motifsText;
	private Button regularExpressionButton;

	public FindMotifsChooseDialog(Shell parentShell, BioSequenceSashForm bssf) {
		super(parentShell);
		this.bssf = bssf;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Find motifs");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogComposite = (Composite) super.createDialogArea(parent);
		setTitle("Find motifs");
		setMessage("Enter the motifs to find in " + bssf.getDescription() + ", one a line.");
		Composite composite = new Composite(dialogComposite, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, false));
		new Label(composite, SWT.NONE).setText("Motifs:");
		motifsText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textData.heightHint = 100;
		motifsText.setLayoutData(textData);
		// Read in okPressed and passed as the regular-expression flag to motifPattern.
		regularExpressionButton = new Button(composite, SWT.CHECK);
		regularExpressionButton.setText("Regular expressions");
		return dialogComposite;
	}

	@Override
	protected void okPressed() {
		BioSequence bs = bssf.getSequence();
		// One inner list per hit, so each hit is its own row in the tab.
		List<List<Annotation>> annotations = new ArrayList<List<Annotation>>();
		try {
			String reverseComplement = null;
			if (bs instanceof DNASequence) {
				// Built once, before the motif loop, and searched as plain text for every motif.
				// The NullProgressMonitor calls report to nothing.
				DNASequence rc = ((DNASequence) bs).getSubsequence(0, bs.getLength());
				reverseComplement = rc.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor()).toString();
			}
			// \R matches any line break, whether \n, \r\n or \r. Blank lines are skipped, and
			// surrounding spaces are trimmed from each motif.
			for (String motif : motifsText.getText().split("\\R")) {
				if (motif.trim().isEmpty()) {
					continue;
				}
				Pattern pattern = FindMotifsRunnable.motifPattern(motif.trim(), regularExpressionButton.getSelection());
				// hit[0] and hit[1] are passed as the annotation's start and end in forward
				// coordinates.
				for (int[] hit : FindMotifsRunnable.findHits(pattern, bs.getSequenceStringBuilder())) {
					annotations.add(row(new Annotation(motif.trim(), hit[0], hit[1], false, false)));
				}
				if (reverseComplement != null) {
					// A hit on the reverse complement lies on the complement strand: it is kept in
					// forward positions, read from its first base down to the base before its end.
					int length = bs.getLength();
					for (int[] hit : FindMotifsRunnable.findHits(pattern, reverseComplement)) {
						// With length 10, a hit from 2 to 5 on the reverse complement becomes
						// start 7 and end 4.
						annotations.add(row(new Annotation(motif.trim(), length - 1 - hit[0], length - 1 - hit[1], true, false)));
					}
				}
			}
		} catch (PatternSyntaxException exception) {
			setErrorMessage("Invalid regular expression: " + exception.getDescription());
			return;
		}
		// No tab is added, and the dialog stays open so the motifs can be edited.
		if (annotations.isEmpty()) {
			MessageDialog.openInformation(getShell(), "Find motifs", "No motifs found");
			return;
		}
		// Whitespace runs, line breaks included, become ", ": "ATG\nTAA" gives "Motifs: ATG, TAA".
		String title = "Motifs: " + motifsText.getText().trim().replaceAll("\\s+", ", ");
		// Any form that is not genetic is cast to the protein form.
		if (bssf instanceof GeneticSequenceSashForm) {
			((GeneticSequenceSashForm) bssf).addMotifsAnnotationsTab(title, annotations);
		} else {
			((ProteinSequenceSashForm) bssf).addMotifsAnnotationsTab(title, annotations);
		}
		// Closed only after the tab has been added.
		close();
	}

	private static List<Annotation> row(Annotation annotation) {
		// Copied into an ArrayList because the list from singletonList cannot be changed; this row
		// can be.
		return new ArrayList<Annotation>(Collections.singletonList(annotation));
	}
}
