/*
 * Edits the translation settings of a genetic sequence form: the genetic code, which of the six
 * reading frames the view shows, and the colours of start and stop amino acids. Current values
 * come from the form, its view and its styled text wrapper. Colour changes stay in the dialog
 * until OK. okPressed writes everything back and lays the text out again, so Cancel changes
 * nothing.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user choose the genetic code, the reading frames shown and the colours of the amino
 * acids of start and stop codons. Reverse frames need the complement strand shown.
 */
public class TranslateDialog extends Dialog {
	/**
	 * Indices 0 to 2 are the forward frames and 3 to 5 the reverse ones; frameButtons and the
	 * shown array use the same order.
	 */
	private static final String[] FRAME_NAMES = { "+1", "+2", "+3", "-1", "-2", "-3" };

	private GeneticSequenceSashForm gssf;
	private Combo geneticCodeCombo;
	private Button[] frameButtons = new Button[6];
	/**
	 * Working copies, changed by the colour buttons and applied only in okPressed.
	 */
	private RGB startAminosColour;
	private RGB stopAminosColour;

	public TranslateDialog(Shell parentShell, GeneticSequenceSashForm gssf) {
		super(parentShell);
		this.gssf = gssf;
		this.startAminosColour = gssf.getStyledTextWrapper().getStartAminosColourRGB();
		this.stopAminosColour = gssf.getStyledTextWrapper().getStopAminosColourRGB();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Translate");
	}

	/**
	 * Each group fills the width; the columns share it equally.
	 */
	private Group group(Composite parent, String text, int columns) {
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText(text);
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		group.setLayout(new GridLayout(columns, true));
		return group;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogComposite = (Composite) super.createDialogArea(parent);
		GeneticSequenceView gsv = (GeneticSequenceView) gssf.getView();

		geneticCodeCombo = new Combo(group(dialogComposite, " Genetic code ", 1), SWT.READ_ONLY);
		// Items are added in the order of getGeneticCodes, so the combo index maps back to the
		// same list in okPressed.
		for (GeneticCode gc : GeneticCode.getGeneticCodes()) {
			geneticCodeCombo.add(gc.toString());
		}
		// indexOf gives -1 when the current code is not in the list, and max turns that into 0,
		// the first code.
		geneticCodeCombo.select(Math.max(0, GeneticCode.getGeneticCodes().indexOf(gssf.getGeneticCode())));

		Group framesGroup = group(dialogComposite, " Reading frames shown ", 3);
		boolean[] shown = { gsv.isFrameF1Enabled(), gsv.isFrameF2Enabled(), gsv.isFrameF3Enabled(), gsv.isFrameR1Enabled(),
				gsv.isFrameR2Enabled(), gsv.isFrameR3Enabled() };
		// Either complement line counts, since reverse frames need one of them shown.
		boolean doubleStranded = gsv.isDnaComplementEnabled() || gsv.isRnaComplementEnabled();
		for (int i = 0; i < frameButtons.length; i++) {
			frameButtons[i] = new Button(framesGroup, SWT.CHECK);
			frameButtons[i].setText(FRAME_NAMES[i]);
			frameButtons[i].setSelection(shown[i]);
			// Reverse frames are read on the complement strand, so they need it shown.
			frameButtons[i].setEnabled(i < 3 || doubleStranded);
		}

		Group coloursGroup = group(dialogComposite, " Colours ", 2);
		colourButton(coloursGroup, "Start codons...", true);
		colourButton(coloursGroup, "Stop codons...", false);
		return dialogComposite;
	}

	/**
	 * The start flag picks which colour the button edits.
	 */
	private void colourButton(Composite parent, String text, final boolean start) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog colorDialog = new ColorDialog(getShell());
				colorDialog.setRGB(start ? startAminosColour : stopAminosColour);
				// open returns null when the colour dialog is cancelled, keeping the current
				// choice.
				RGB rgb = colorDialog.open();
				if (rgb != null && start) {
					startAminosColour = rgb;
				} else if (rgb != null) {
					stopAminosColour = rgb;
				}
			}
		});
	}

	/**
	 * Applies the choices and lays the sequence out again.
	 */
	@Override
	protected void okPressed() {
		GeneticSequenceView gsv = (GeneticSequenceView) gssf.getView();
		// The read-only combo always has a selection set in createDialogArea, so the index is
		// valid.
		gssf.setGeneticCode(GeneticCode.getGeneticCodes().get(geneticCodeCombo.getSelectionIndex()));
		gsv.setFrameF1Enabled(frameButtons[0].getSelection());
		gsv.setFrameF2Enabled(frameButtons[1].getSelection());
		gsv.setFrameF3Enabled(frameButtons[2].getSelection());
		// A disabled reverse button can still be checked, because its selection came from the
		// view. ANDing with enabled turns reverse frames off when no complement strand is shown.
		gsv.setFrameR1Enabled(frameButtons[3].getSelection() && frameButtons[3].getEnabled());
		gsv.setFrameR2Enabled(frameButtons[4].getSelection() && frameButtons[4].getEnabled());
		gsv.setFrameR3Enabled(frameButtons[5].getSelection() && frameButtons[5].getEnabled());
		gssf.getStyledTextWrapper().setStartAminosColour(startAminosColour);
		gssf.getStyledTextWrapper().setStopAminosColour(stopAminosColour);
		// Redraws with the new code, frames and colours.
		gssf.resetViewText(true);
		close();
	}
}
