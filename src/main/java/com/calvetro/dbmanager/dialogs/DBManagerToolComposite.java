package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.FastaFilesRunnable;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the panels a FASTA-file tab opens beside its table: a title, the options of one tool,
 * and buttons that run the tool on the tab's file, writing beside it, or close the panel.
 */
public abstract class DBManagerToolComposite extends Composite {

	protected final File file;
	private FastaFileFastaReaderTabComposite callbackComposite;

	protected DBManagerToolComposite(Composite parent, int style, File file, String title) {
		super(parent, style);
		this.file = file;
		setLayout(new GridLayout(2, false));
		Label titleLabel = new Label(this, SWT.NONE);
		titleLabel.setText(title + ": " + file.getName());
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
	}

	public void setCallbackComposite(FastaFileFastaReaderTabComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}

	/**
	 * The tool as the options stand.
	 * 
	 * @throws IllegalArgumentException when an option holds a bad value
	 */
	protected abstract IRunnableWithProgress createRunnable();

	/**
	 * Shows what a finished run gave; by default the files it wrote.
	 */
	protected void showResult(IRunnableWithProgress runnable) {
		DBManagerToolRunner.reportFiles(getShell(), ((FastaFilesRunnable) runnable).getOutputFiles());
	}

	/**
	 * Runs the tool; a bad value is shown and nothing runs.
	 */
	protected void runTool() {
		IRunnableWithProgress runnable;
		try {
			runnable = createRunnable();
		} catch (IllegalArgumentException e) {
			MessageDialog.openWarning(getShell(), "Invalid value", e.getMessage());
			return;
		}
		if (DBManagerToolRunner.run(getShell(), runnable)) {
			showResult(runnable);
		}
	}

	protected Button button(Composite parent, String text, int style) {
		Button button = new Button(parent, style);
		button.setText(text);
		return button;
	}

	/**
	 * Adds the button that runs the tool and the one that closes the panel.
	 */
	protected void addButtons(String runText) {
		button(this, runText, SWT.PUSH).addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				runTool();
			}
		});
		button(this, "Close", SWT.PUSH).addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (callbackComposite != null) {
					callbackComposite.sashHide();
				}
			}
		});
	}

	protected void label(String text) {
		new Label(this, SWT.NONE).setText(text);
	}

	/**
	 * Radio buttons, one a row, the first one chosen.
	 */
	protected Button[] radios(String... choices) {
		Button[] radios = new Button[choices.length];
		for (int i = 0; i < choices.length; i++) {
			radios[i] = button(this, choices[i], SWT.RADIO);
			radios[i].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		}
		radios[0].setSelection(true);
		return radios;
	}

	protected static int selected(Button[] radios) {
		for (int i = 0; i < radios.length; i++) {
			if (radios[i].getSelection()) {
				return i;
			}
		}
		return 0;
	}

	protected Spinner spinner(String text, int minimum, int value) {
		label(text);
		Spinner spinner = new Spinner(this, SWT.BORDER);
		spinner.setValues(value, minimum, Integer.MAX_VALUE, 0, 1, 10);
		return spinner;
	}

	/**
	 * A text area across the panel.
	 */
	protected Text textArea(int style) {
		Text text = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | style);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.heightHint = 100;
		data.widthHint = 250;
		text.setLayoutData(data);
		return text;
	}

	protected Combo geneticCodeCombo() {
		label("Genetic code:");
		Combo combo = new Combo(this, SWT.READ_ONLY);
		for (GeneticCode gc : GeneticCode.getGeneticCodes()) {
			combo.add(gc.toString());
		}
		combo.select(0);
		return combo;
	}

	protected static GeneticCode geneticCode(Combo combo) {
		return GeneticCode.getGeneticCodes().get(combo.getSelectionIndex());
	}

	protected File[] files() {
		return new File[] { file };
	}

	protected File folder() {
		return file.getAbsoluteFile().getParentFile();
	}
}
