/*
 * Builds a search or replace dialog on the editor's selected file, with its own Search and Replace
 * all buttons in place of OK. Both buttons first copy the three flags back to the editor, so they
 * carry over to the next dialog, then turn the query into a Pattern through searchPattern. Search
 * runs the pattern over every record of the editor's SequenceFileInfo and fills the table and
 * hitRows together. Selecting a row asks the editor to open that record and highlight the hit.
 * Replace all hands the pattern and the replacement text to a ReplaceRunnable.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbmanager.runnables.FindMotifsRunnable;
import com.calvetro.dbmanager.runnables.ReplaceRunnable;
import com.calvetro.utils.SequenceFileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Searches the residues of the editor's file and lists the hits, 1-based; selecting one shows its
 * sequence with the hit highlighted. The search is case sensitive, a regular expression, or with
 * ambiguous (IUPAC) bases as the editor's flags say. In mode 1 it also replaces every hit, in a
 * copy of the file beside it.
 */
public class DBManagerSearchDialog extends TitleAreaDialog {

	public static final int SEARCH = 0;
	/**
	 * Any other mode value behaves as SEARCH, since only REPLACE is ever tested.
	 */
	public static final int REPLACE = 1;
	/**
	 * Client IDs keep these buttons out of the standard OK handling, so buttonPressed deals with
	 * them itself.
	 */
	private static final int SEARCH_ID = IDialogConstants.CLIENT_ID;
	private static final int REPLACE_ID = IDialogConstants.CLIENT_ID + 1;
	/**
	 * IUPAC and IUPAC_CLASSES are parallel: the code at index i of IUPAC expands to
	 * IUPAC_CLASSES[i]. R, at index 5, becomes [AG], and N, the last, matches any base or N.
	 */
	private static final String IUPAC = "ACGTURYSWKMBDHVN";
	private static final String[] IUPAC_CLASSES = { "A", "C", "G", "[TU]", "[TU]", "[AG]", "[CTU]", "[CG]", "[ATU]",
			"[GTU]", "[AC]", "[CGTU]", "[AGTU]", "[ACTU]", "[ACG]", "[ACGTUN]" };

	private final DBManagerEditor editor;
	private final int mode;
	private Text query;
	private Text replacement;
	private Button caseSensitive;
	private Button regularExpression;
	private Button ambiguous;
	private Table hits;
	/**
	 * Holds the raw values for each table row in the same order, so a selection index finds its
	 * record name, start and end.
	 */
	private final List<Object[]> hitRows = new ArrayList<Object[]>();

	public DBManagerSearchDialog(Shell parentShell, DBManagerEditor editor) {
		this(parentShell, editor, SEARCH);
	}

	public DBManagerSearchDialog(Shell parentShell, DBManagerEditor editor, int mode) {
		super(parentShell);
		this.editor = editor;
		this.mode = mode;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(mode == REPLACE ? "Replace" : "Search");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		setTitle(mode == REPLACE ? "Replace" : "Search");
		setMessage("Search the sequences of " + editor.getSelectedFile().getName());
		Composite composite = new Composite(dialogArea, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));
		DBManagerToolComposite.label(composite, "Find:");
		query = new Text(composite, SWT.BORDER);
		query.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (mode == REPLACE) {
			DBManagerToolComposite.label(composite, "Replace with:");
			// Created only in REPLACE mode, which is also the only mode with a Replace all button,
			// so replacement is never read while null.
			replacement = new Text(composite, SWT.BORDER);
			replacement.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		caseSensitive = flag(composite, "Case sensitive", editor.getCaseSensative());
		regularExpression = flag(composite, "Regular expression", editor.getRegularExpression());
		ambiguous = flag(composite, "Ambiguous (IUPAC) bases", editor.getAmbiguous());
		hits = new Table(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		hits.setHeaderVisible(true);
		GridData hitsData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		hitsData.heightHint = 150;
		hits.setLayoutData(hitsData);
		for (String title : new String[] { "Sequence", "Start", "End" }) {
			TableColumn column = new TableColumn(hits, SWT.NONE);
			column.setText(title);
			column.setWidth(120);
		}
		hits.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Object[] hit = hitRows.get(hits.getSelectionIndex());
				editor.openSequence((String) hit[0]);
				// The editor gets the raw start and end, not the shifted values shown in the
				// table.
				editor.highlightSequence((Integer) hit[1], (Integer) hit[2]);
			}
		});
		return dialogArea;
	}

	private static Button flag(Composite parent, String text, boolean selected) {
		Button button = DBManagerToolComposite.button(parent, text, SWT.CHECK);
		button.setSelection(selected);
		button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		return button;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Search is the default button, so Enter runs a search rather than closing the dialog.
		createButton(parent, SEARCH_ID, "Search", true);
		if (mode == REPLACE) {
			createButton(parent, REPLACE_ID, "Replace all", false);
		}
		// Only Close reaches the standard handling; nothing here closes the dialog after a search
		// or a replace.
		createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
	}

	/**
	 * The pattern of a query: a regular expression, or the text itself with each IUPAC code
	 * standing for its bases when ambiguous, case ignored unless case sensitive.
	 */
	public static Pattern searchPattern(String query, boolean caseSensitive, boolean regularExpression, boolean ambiguous) {
		// Quoting is the default, so a plain query matches literally, dots and brackets included.
		String regex = Pattern.quote(query);
		if (regularExpression) {
			// A regular expression wins over ambiguous; the two flags are never combined.
			regex = query;
		} else if (ambiguous) {
			StringBuilder sb = new StringBuilder();
			// Each character is handled alone. The query aRn gives a, [AG] and [acgtun], while a
			// character that is not a code, such as a dash, is quoted by itself.
			for (char c : query.toCharArray()) {
				int i = IUPAC.indexOf(Character.toUpperCase(c));
				// A lower-case code stands for lower-case bases, which tells only when case counts.
				sb.append(i < 0 ? Pattern.quote(String.valueOf(c))
						: Character.isLowerCase(c) ? IUPAC_CLASSES[i].toLowerCase() : IUPAC_CLASSES[i]);
			}
			regex = sb.toString();
		}
		// Without case sensitivity, the lower-cased classes match upper-case bases too.
		return Pattern.compile(regex, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId != SEARCH_ID && buttonId != REPLACE_ID) {
			super.buttonPressed(buttonId);
			return;
		}
		// The flags are saved before any check, so they are kept even when the query is empty or
		// invalid.
		editor.setCaseSensative(caseSensitive.getSelection());
		editor.setRegularExpression(regularExpression.getSelection());
		editor.setAmbiguous(ambiguous.getSelection());
		// Only an empty query is refused; a query of spaces is searched as given.
		if (query.getText().isEmpty()) {
			setErrorMessage("Nothing to find was given.");
			return;
		}
		Pattern pattern;
		try {
			pattern = searchPattern(query.getText(), caseSensitive.getSelection(), regularExpression.getSelection(),
					ambiguous.getSelection());
		} catch (PatternSyntaxException e) {
			setErrorMessage("Invalid regular expression: " + e.getDescription());
			return;
		}
		// Clears an error left by an earlier press once the pattern compiles.
		setErrorMessage(null);
		if (buttonId == SEARCH_ID) {
			search(pattern);
		} else {
			// Works on a one-file array holding the editor's selected file, and the dialog stays
			// open after the run.
			ReplaceRunnable runnable = new ReplaceRunnable(new File[] { editor.getSelectedFile() }, pattern, replacement.getText());
			if (DBManagerToolRunner.run(getShell(), runnable)) {
				DBManagerToolRunner.reportFiles(getShell(), runnable.getOutputFiles());
			}
		}
	}

	private void search(Pattern pattern) {
		// Both are cleared together, so table rows and hitRows stay matched index for index.
		hitRows.clear();
		hits.removeAll();
		SequenceFileInfo info = editor.getSequenceFileInfo();
		try {
			for (int i = 0; i < info.getSequenceCount(); i++) {
				for (int[] hit : FindMotifsRunnable.findHits(pattern, info.getSequence(i))) {
					hitRows.add(new Object[] { info.getName(i), hit[0], hit[1] });
					// The start is shown one higher and the end as stored, so a stored hit of 4
					// and 7 shows as 5 and 7.
					new TableItem(hits, SWT.NONE).setText(
							new String[] { info.getName(i), String.valueOf(hit[0] + 1), String.valueOf(hit[1]) });
				}
			}
		} catch (IOException e) {
			setErrorMessage(e.getMessage());
		}
		// The count covers only the hits listed, including after a read failure.
		setMessage(hitRows.size() + " hits");
	}
}
