/*
 * Base of the tool panels, plus static builders that the folder dialogs share for labels, radio
 * groups, frame checks, spinners, file lists and genetic-code combos, all laid out on a two-column
 * GridLayout. A subclass adds its option widgets and then calls addButtons. The run button goes
 * through runTool, which asks the subclass for a runnable, runs it with DBManagerToolRunner and
 * shows the result. Files and folder come from the one file given at construction, or from a
 * supplier once setFilesSource is called, in which case the outputs have no shared folder.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.FastaFilesRunnable;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the panels a FASTA-file tab opens beside its table: a title, the options of one tool,
 * and buttons that run the tool on the tab's file, writing beside it, or close the panel.
 */
public abstract class DBManagerToolComposite extends Composite {
	/** The six reading frames, in the order of their buttons. */
	public static final int[] FRAMES = { 1, 2, 3, -1, -2, -3 };
	/**
	 * Parallel to FRAMES: index i labels frame FRAMES[i], so index 3 is "Frame -1" and frame -1.
	 */
	public static final String[] FRAME_NAMES = { "Frame +1", "Frame +2", "Frame +3", "Frame -1", "Frame -2", "Frame -3" };

	/**
	 * Null when the panel takes its files from a source.
	 */
	protected final File file;
	/**
	 * Set only for panels inside a tab; while it is null the Close button does nothing.
	 */
	private FastaFileFastaReaderTabComposite callbackComposite;
	/**
	 * When non-null, files and folder come from the supplier's files instead of the single file.
	 */
	private Supplier<File[]> filesSource;
	/**
	 * Created by addButtons and null until then.
	 */
	private Button closeButton;

	/**
	 * With no file, the tool runs on the files of a source set with setFilesSource.
	 */
	protected DBManagerToolComposite(Composite parent, int style, File file, String title) {
		super(parent, style);
		this.file = file;
		setLayout(new GridLayout(2, false));
		Label titleLabel = new Label(this, SWT.NONE);
		// A null file gives the bare title. Otherwise, with the title "Sort sequences" and the
		// file data/x.fa, the label reads "Sort sequences: x.fa".
		titleLabel.setText(file == null ? title : title + ": " + file.getName());
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
	}

	/**
	 * Makes the tool run on the files the source gives, each output written beside its input; the
	 * panel then has no Close button.
	 */
	public void setFilesSource(Supplier<File[]> filesSource) {
		this.filesSource = filesSource;
		// Must be called after addButtons, since it disposes the button addButtons made; before
		// that call closeButton is still null.
		closeButton.dispose();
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
		// The cast holds only for tools whose runnable extends FastaFilesRunnable, so any other
		// tool must override this method.
		DBManagerToolRunner.reportFiles(getShell(), ((FastaFilesRunnable) runnable).getOutputFiles());
	}

	/**
	 * Runs the tool; a bad value is shown and nothing runs.
	 */
	protected void runTool() {
		IRunnableWithProgress runnable;
		try {
			// Runnable constructors may throw IllegalArgumentException, for example
			// CurationMaskRunnable for a percentage above 100. Such a bad value is therefore
			// reported here, before any progress dialog opens.
			runnable = createRunnable();
		} catch (IllegalArgumentException e) {
			MessageDialog.openWarning(getShell(), "Invalid value", e.getMessage());
			return;
		}
		if (DBManagerToolRunner.run(getShell(), runnable)) {
			// The result is shown only after a run that finished; run has already reported any
			// failure or cancel.
			showResult(runnable);
		}
	}

	public static Button button(Composite parent, String text, int style) {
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
		closeButton = button(this, "Close", SWT.PUSH);
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (callbackComposite != null) {
					callbackComposite.sashHide();
				}
			}
		});
	}

	public static void label(Composite parent, String text) {
		new Label(parent, SWT.NONE).setText(text);
	}

	/**
	 * Radio buttons across a two-column parent, one a row, the first one chosen.
	 */
	public static Button[] radios(Composite parent, String... choices) {
		Button[] radios = new Button[choices.length];
		for (int i = 0; i < choices.length; i++) {
			radios[i] = button(parent, choices[i], SWT.RADIO);
			// Spanning both columns gives each radio a row of its own.
			radios[i].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		}
		// choices must not be empty, because with none this index throws
		// ArrayIndexOutOfBoundsException.
		radios[0].setSelection(true);
		return radios;
	}

	public static int selected(Button[] radios) {
		for (int i = 0; i < radios.length; i++) {
			if (radios[i].getSelection()) {
				return i;
			}
		}
		// With no radio on, the result is 0, the same as the first choice.
		return 0;
	}

	/**
	 * A list of FASTA files across a two-column parent, with the buttons that add files to it and
	 * remove the selected ones.
	 */
	public static org.eclipse.swt.widgets.List fileList(Composite parent, GridData layoutData) {
		label(parent, "FASTA files:");
		label(parent, "");
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent,
				SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		list.setLayoutData(layoutData);
		button(parent, "Add files...", SWT.PUSH).addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(parent.getShell(), SWT.OPEN | SWT.MULTI);
				if (dialog.open() != null) {
					for (String name : dialog.getFileNames()) {
						// getFileNames returns bare names, so each one is joined to the folder the
						// dialog ended in to form a full path.
						list.add(new File(dialog.getFilterPath(), name).getPath());
					}
				}
			}
		});
		button(parent, "Remove", SWT.PUSH).addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes every selected item at once; with none selected the array is empty and
				// nothing changes.
				list.remove(list.getSelectionIndices());
			}
		});
		return list;
	}

	/**
	 * The files of a list that fileList made.
	 */
	public static File[] listedFiles(org.eclipse.swt.widgets.List list) {
		File[] files = new File[list.getItemCount()];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(list.getItem(i));
		}
		return files;
	}

	/**
	 * One check button a reading frame, each checked.
	 */
	public static Button[] frameChecks(Composite parent) {
		Button[] checks = new Button[FRAMES.length];
		for (int i = 0; i < checks.length; i++) {
			checks[i] = button(parent, FRAME_NAMES[i], SWT.CHECK);
			checks[i].setSelection(true);
		}
		return checks;
	}

	/**
	 * The frames whose buttons are checked; none is refused.
	 */
	public static List<Integer> chosenFrames(Button[] checks) {
		List<Integer> chosen = new ArrayList<Integer>();
		for (int i = 0; i < checks.length; i++) {
			if (checks[i].getSelection()) {
				chosen.add(FRAMES[i]);
			}
		}
		// For example, with only "Frame +1" and "Frame -2" checked the result is [1, -2]. With
		// none checked, this exception reaches runTool and is shown as a warning.
		if (chosen.isEmpty()) {
			throw new IllegalArgumentException("No frame was chosen.");
		}
		return chosen;
	}

	public static Spinner spinner(Composite parent, String text, int minimum, int value) {
		label(parent, text);
		Spinner spinner = new Spinner(parent, SWT.BORDER);
		// The maximum is Integer.MAX_VALUE, with no decimals, a step of 1 and a page step of 10.
		spinner.setValues(value, minimum, Integer.MAX_VALUE, 0, 1, 10);
		return spinner;
	}

	/**
	 * A text area across a two-column parent.
	 */
	public static Text textArea(Composite parent, int style) {
		Text text = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | style);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// The size hints give the area a starting size of 250 by 100 pixels, while FILL and grab
		// let it grow.
		data.heightHint = 100;
		data.widthHint = 250;
		text.setLayoutData(data);
		return text;
	}

	public static Combo geneticCodeCombo(Composite parent) {
		label(parent, "Genetic code:");
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		for (GeneticCode gc : GeneticCode.getGeneticCodes()) {
			combo.add(gc.toString());
		}
		// READ_ONLY prevents typing, and index 0 is selected here.
		combo.select(0);
		return combo;
	}

	public static GeneticCode geneticCode(Combo combo) {
		// Relies on the combo's items being added in the order getGeneticCodes returns, so combo
		// index 2 is entry 2 of that list.
		return GeneticCode.getGeneticCodes().get(combo.getSelectionIndex());
	}

	protected File[] files() {
		// Without a source, this is the one file given to the constructor.
		return filesSource != null ? filesSource.get() : new File[] { file };
	}

	/**
	 * The folder the outputs go to; null, beside each input, for files from a source.
	 */
	protected File folder() {
		// Taking the absolute path first makes a bare relative name such as "x.fa" give the
		// working directory rather than null.
		return filesSource != null ? null : file.getAbsoluteFile().getParentFile();
	}
}
