/*
 * Shows a protein sequence in a styled text pane beside an annotations pane, and turns typed keys,
 * mouse drags, clipboard actions and undo/redo into edits of that sequence. The inner wrapper owns
 * the StyledText, whose content is the ProteinSequenceView. Its listeners map caret offsets to
 * residue positions through the view, draw terminus labels, position numbers and delimiter bars,
 * and keep a Multirange of selected offsets. Each edit builds a changed clone of ps and hands it
 * to setSequence, which records it in the bounded history; adjustMargins and resetViewText then
 * refresh the display. The outer editing methods delegate to the wrapper, which reads and writes
 * the outer ps, history and hasUnsavedChanges.
 */
package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.views.ISequenceView;
import com.calvetro.javabiotoolkit.views.ProteinSequenceView;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.annotations_composite.AnnotationsComposite;
import com.calvetro.time.menutoolbar.edit.EditCopyAction;
import com.calvetro.time.menutoolbar.edit.EditCutAction;
import com.calvetro.time.menutoolbar.edit.EditLockUnlockAction;
import com.calvetro.time.menutoolbar.edit.EditPasteAction;
import com.calvetro.time.menutoolbar.file.FileCloseAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * Horizontal sash showing a protein sequence as styled text beside its annotations. Edits replace
 * ps with a modified clone and add the new one to a history of at most 10 sequences, which holds
 * the current sequence at historyIndex.
 */
public class ProteinSequenceSashForm extends BioSequenceSashForm {

	/**
	 * Main window this tab reports to: it supplies the display and shell, the keyboard shortcut
	 * listeners and the status line, and setSequence asks it to refresh its ribbon buttons.
	 */
	private TimeMainComposite callbackComposite;
	private File file;
	/**
	 * Current sequence, read by the wrapper's listeners on every key, caret move and paint; edits
	 * replace it through setSequence rather than changing it.
	 */
	private ProteinSequence ps;
	/**
	 * Text model of the StyledText, built from ps in the wrapper constructor; all conversions
	 * between text offsets, lines and residue positions go through it.
	 */
	private ProteinSequenceView sequenceView;

	private ProteinSequenceStyledTextWrapper sequenceStyledTextWrapper;

	private AnnotationsComposite annotationsComposite;
	
	private MenuManager contextMenuManager;
	private Menu contextMenu;
	private EditLockUnlockAction lockUnlockAction;
	private EditCopyAction copyAction;
	private EditCutAction cutAction;
	private EditPasteAction pasteAction;
	private FileCloseAction closeAction;
	
	/**
	 * Whole sequences, oldest first, capped at 10 by setSequence; after any undoable edit, undo or
	 * redo, the entry at historyIndex is the object held in ps.
	 */
	private List<ProteinSequence> history;
	/**
	 * Index of the current history entry; -1 only until the constructor's first setSequence call
	 * makes it 0.
	 */
	private int historyIndex;


	/**
	 * Overwritten with setSequence's result after each edit and set directly through setChanged;
	 * canSave reports it.
	 */
	private boolean hasUnsavedChanges = false;

	public ProteinSequenceSashForm(TimeMainComposite callbackComposite, Composite parent, ProteinSequence ps, File directory, File file) {

		// HORIZONTAL places the text pane and the annotations pane side by side.
		super(parent, SWT.HORIZONTAL);
		this.callbackComposite = callbackComposite;
		this.file = file;
		this.directory = directory;
		history = new ArrayList<ProteinSequence>();
		// Starting at -1 lets the first undoable setSequence append the opening sequence as entry
		// 0, below which canUndo never steps.
		historyIndex = -1;
		setSequence(ps, true);


		// The wrapper has to be built after setSequence, because its constructor reads ps to build
		// sequenceView and to size the margins.
		sequenceStyledTextWrapper = new ProteinSequenceStyledTextWrapper(this);

		annotationsComposite = new AnnotationsComposite(this, callbackComposite, ps);
		
		// Only the text is shown until addMotifsAnnotationsTab un-maximizes the sash.
		setMaximizedControl(sequenceStyledTextWrapper.sequenceStyledText);

		
		lockUnlockAction = new EditLockUnlockAction(callbackComposite);
		copyAction = new EditCopyAction(callbackComposite);
		cutAction = new EditCutAction(callbackComposite);
		pasteAction = new EditPasteAction(callbackComposite);
		closeAction = new FileCloseAction(callbackComposite);
		
		contextMenuManager = new MenuManager();
		contextMenuManager.add(lockUnlockAction);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(copyAction);
		contextMenuManager.add(cutAction);
		contextMenuManager.add(pasteAction);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(closeAction);
		contextMenu = contextMenuManager.createContextMenu(this);
		// Item states are recomputed each time the menu opens, so they follow the current lock and
		// selection: cut and paste need an unlocked view plus the wrapper's own checks, while copy
		// needs only a non-empty selection.
		contextMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent event) {
				if (sequenceStyledTextWrapper.isLocked()) {
					lockUnlockAction.setText("Locked");
					lockUnlockAction.setChecked(true);
					cutAction.setEnabled(false);
					pasteAction.setEnabled(false);
				} else {
					lockUnlockAction.setText("Unlocked");
					lockUnlockAction.setChecked(false);
					if (sequenceStyledTextWrapper.canCut()) {
						cutAction.setEnabled(true);
					} else {
						cutAction.setEnabled(false);
					}
					if (sequenceStyledTextWrapper.canPaste()) {
						pasteAction.setEnabled(true);
					} else {
						pasteAction.setEnabled(false);
					}
				}
				if (sequenceStyledTextWrapper.canCopy()) {
					copyAction.setEnabled(true);
				} else {
					copyAction.setEnabled(false);
				}
			}
		});
		// Hands the main window's keyboard shortcut listeners to the text widget, so shortcuts
		// work while it has focus.
		for (KeyListener kl : callbackComposite.keyboardShortcutKeyListeners()) {
			sequenceStyledTextWrapper.sequenceStyledText.addKeyListener(kl);
			sequenceStyledTextWrapper.sequenceStyledText.setMenu(contextMenu);
		}
	}
	
	@Override
	public void dispose() {
		// The context menu, its manager and the styled text are released before the sash's own
		// dispose runs.
		contextMenu.dispose();
		contextMenuManager.dispose();
		sequenceStyledTextWrapper.sequenceStyledText.dispose();
		super.dispose();
	}

	/**
	 * Returns false and changes nothing when newProtein equals ps; otherwise makes it current and
	 * refreshes the ribbon. With undoable false, as undo and redo call it, history is left as is
	 * and only ps moves.
	 */
	public boolean setSequence(ProteinSequence newProtein, boolean undoable) {

		if (null != ps && ps.equals(newProtein)) {
			return false;
		}
		// historyIndex points at the current sequence: the entries undone after it are dropped,
		// and the new sequence is appended as the current one.
		if (undoable) {
			for (int i = history.size() - 1; i > historyIndex; i--) {
				history.remove(i);
			}
			history.add(newProtein);
			historyIndex++;
			// Drops the oldest entries and moves historyIndex down with them so it still points at
			// newProtein. Example: 10 entries at index 9, the append gives 11 entries at index 10,
			// one removal leaves 10 entries at index 9.
			while (history.size() > 10) {
				history.remove(0);
				historyIndex--;
			}
		}
		ps = newProtein;
		callbackComposite.updateRibbonButtons();
		return true;
	}

	public ISequenceView getView() {
		return sequenceView;
	}

	/**
	 * Calls reverse on the current sequence directly, not through setSequence, so no history entry
	 * is added and the ribbon is not refreshed here.
	 */
	public void reverseSequence(IProgressMonitor monitor) {
		ps.reverse(monitor);
	}

	@Override
	public ProteinSequence getSequence() {
		return ps;
	}

	@Override
	public String getDescription() {
		return ps.getDescription();
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public boolean canSave() {
		// True only after an edit that produced a sequence different from the current one, or
		// after setChanged(true).
		return hasUnsavedChanges;
	}

	@Override
	public boolean canSaveAs() {
		return true;
	}

	@Override
	public boolean canUndo() {
		return sequenceStyledTextWrapper.canUndo();
	}

	@Override
	public void undo() {
		sequenceStyledTextWrapper.undo();
	}

	@Override
	public boolean canRedo() {
		return sequenceStyledTextWrapper.canRedo();
	}

	@Override
	public void redo() {
		sequenceStyledTextWrapper.redo();
	}

	@Override
	public boolean canCut() {
		return sequenceStyledTextWrapper.canCut();
	}

	@Override
	public void cut() {
		sequenceStyledTextWrapper.cut();
	}

	@Override
	public boolean canCopy() {
		return sequenceStyledTextWrapper.canCopy();
	}

	@Override
	public void copy() {
		sequenceStyledTextWrapper.copy();

	}

	@Override
	public boolean canPaste() {
		return sequenceStyledTextWrapper.canPaste();
	}

	@Override
	public void paste() {
		sequenceStyledTextWrapper.paste();
	}

	@Override
	public boolean canLockUnlock() {
		return true;
	}

	@Override
	public boolean isLocked() {
		return sequenceStyledTextWrapper.isLocked();
	}

	@Override
	public void switchLock() {
		sequenceStyledTextWrapper.switchLock();
	}

	@Override
	public boolean canTranslate() {
		return false;
	}

	@Override
	public boolean canChangeGeometry() {
		return false;
	}

	@Override
	public boolean canChangeOrientation() {
		return true;
	}

	@Override
	public boolean canFindORFs() {
		return false;
	}

	@Override
	public boolean canFindMotifs() {

		// Motif search is offered only when there is at least one residue.
		if (ps.getLength() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the selection, rebinds sequenceView to the current ps and rebuilds its text, so it
	 * has to follow every setSequence call for the new sequence to appear. Failures are reported
	 * in an error dialog rather than thrown.
	 */
	public void resetViewText(boolean keepPosition) {

		try {
			sequenceStyledTextWrapper.selectionMultirange.reset();
			sequenceStyledTextWrapper.sequenceStyledText.redraw();
			
			sequenceView.setSequence(ps);

			sequenceView.updateAndTextSet();

		} catch (Exception exception) {
			MessageDialog.openError(callbackComposite.getShell(), "Error", exception.getClass().getCanonicalName() + "\n\n" + exception.getCause() + "\n\n"
					+ exception.getMessage());
		}

	}

	/**
	 * Clears the selection and rebuilds the text from the sequence the view already holds, without
	 * rebinding it to ps; failures go to an error dialog.
	 */
	public void updateViewText(boolean keepPosition) {

		try {
			sequenceStyledTextWrapper.selectionMultirange.reset();
			sequenceStyledTextWrapper.sequenceStyledText.redraw();

			sequenceView.updateAndTextSet();

		} catch (Exception exception) {
			MessageDialog.openError(callbackComposite.getShell(), "Error", exception.getClass().getCanonicalName() + "\n\n" + exception.getCause() + "\n\n"
					+ exception.getMessage());
		}

	}

	/**
	 * Adds a tab of motif hits and clears the maximized control, so the annotations pane appears
	 * beside the text.
	 */
	public void addMotifsAnnotationsTab(String tabTitle, List<List<Annotation>> annotations) {
		annotationsComposite.addMotifsAnnotationsTab(tabTitle, annotations);
		if (getMaximizedControl() != null) {
			setMaximizedControl(null);
		}
	}

	/**
	 * Hides the annotations pane by maximizing the text again; the annotations composite and its
	 * tabs are kept.
	 */
	public void closeAnnotationsComposite() {
		setMaximizedControl(sequenceStyledTextWrapper.sequenceStyledText);
	}

	public void setChanged(boolean changed) {
		sequenceStyledTextWrapper.setChanged(changed);
	}

	@Override
	public AnnotationsComposite getAnnotationsComposite() {
		return annotationsComposite;
	}

	@Override
	public void select(List<Annotation> annotationList) {
		sequenceStyledTextWrapper.select(annotationList);
	}

	/**
	 * Owns the StyledText and its listeners and keeps the caret state, the mouse-built selection
	 * and the lock flag; the edits it performs go back through the outer setSequence,
	 * adjustMargins and resetViewText, in that order.
	 */
	public class ProteinSequenceStyledTextWrapper {

		/**
		 * When true, typed insertion, deletion, cut and paste are refused; selecting and copying
		 * still work.
		 */
		private boolean locked = false;
		private StyledText sequenceStyledText;
		/**
		 * Share of the sash's width, as a percentage, that the text pane needs for 12 average
		 * characters plus margins and scroll bar; set on resizes before the first successful one
		 * and applied when the pane gets too narrow.
		 */
		private int minWeight;

		/**
		 * The widget's own caret, kept so switchLock can put it back; the constructor removes it
		 * from the text at start.
		 */
		private Caret stdCaret;

		/**
		 * 0-based residue position while the caret is on a protein line, but the line index while
		 * it is on a top or skip line.
		 */
		private int caretPosition;
		private int aminoAcidColumn; // actually a 0-based count
		private boolean caretInTop;
		private boolean caretInSkip;

		/**
		 * Set by a single left click that hits text and cleared on the left button's release;
		 * mouse moves extend the selection only while it is set.
		 */
		private boolean selectionMode;
		/**
		 * Line and offset where the drag began; selEndLine and selEndOffset hold where the pointer
		 * is now, and the two ends may come in either order.
		 */
		private int selStartLine;
		private int selEndLine;
		private int selStartOffset;
		private int selEndOffset;

		private Color defaultForeground;
		private Color defaultBackground;
		private Color selectionForeground;
		private Color selectionBackground;
		private Color startAminosForeground;
		private Color stopAminosForeground;

		private ProteinSequenceCompositeLineStyleListener lineStyleListener;

		/**
		 * Selected text as ranges of (offset, length), read by the line style listener and the
		 * clipboard code; it stands in for the widget's own selection, which the selection
		 * listener collapses.
		 */
		private Multirange selectionMultirange;

		/**
		 * Becomes true on the first resize that passes the width check; until then each resize
		 * also recomputes minWeight and the annotations pane's maximum width.
		 */
		private boolean resized = false;

		public ProteinSequenceStyledTextWrapper(final ProteinSequenceSashForm parent) {

			Color white = new Color(callbackComposite.getDisplay(), 255, 255, 255);
			Color black = new Color(callbackComposite.getDisplay(), 0, 0, 0);
			Color grey = new Color(callbackComposite.getDisplay(), 127, 127, 127);
			Color darkGrey = new Color(callbackComposite.getDisplay(), 80, 80, 80);
			final Color red = new Color(callbackComposite.getDisplay(), 255, 0, 0);
			Color green = new Color(callbackComposite.getDisplay(), 0, 255, 0);
			Color blue = new Color(callbackComposite.getDisplay(), 0, 0, 255);

			// derive a slightly smaller font for the position numbers
			FontRegistry fr = JFaceResources.getFontRegistry();
			FontData fd = fr.get(JFaceResources.TEXT_FONT).getFontData()[0];
			fd.setHeight(fd.getHeight() - 1);
			numberFont = new Font(getDisplay(), fd);

			final Cursor cursorIBeam = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_IBEAM);
			final Cursor cursorHand = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_HAND);
			final Cursor cursorArrow = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_ARROW);

			defaultForeground = black;
			defaultBackground = white;
			selectionMultirange = new Multirange();
			sequenceStyledText = new StyledText(parent, SWT.V_SCROLL);
			stdCaret = sequenceStyledText.getCaret();
			// The text starts without a visible caret; switchLock restores stdCaret when the view
			// is unlocked.
			sequenceStyledText.setCaret(null);
			sequenceStyledText.setFont(fr.get(JFaceResources.TEXT_FONT));
			sequenceStyledText.setBackground(defaultBackground);
			sequenceStyledText.setForeground(defaultForeground);
			sequenceView = new ProteinSequenceView(ps);
			sequenceView.updateAndTextSet();
			// setContent makes the view the widget's text model, so the widget shows what
			// updateAndTextSet last built.
			sequenceStyledText.setContent(sequenceView);
			selectionForeground = white;
			selectionBackground = grey;
			startAminosForeground = blue;
			stopAminosForeground = red;
			// Line styling is handed to this listener, which receives the selection colours used
			// to paint selectionMultirange.
			lineStyleListener = new ProteinSequenceCompositeLineStyleListener(parent, this, selectionForeground, selectionBackground);
			sequenceStyledText.addLineStyleListener(lineStyleListener);
			adjustMargins();
			// The widget cannot change its text itself; the verify key listeners below rebuild the
			// sequence instead.
			sequenceStyledText.setEditable(false);

			GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
			sequenceStyledText.setLayoutData(gridData);

			caretPosition = 0;
			aminoAcidColumn = 0;

			// Arrow keys on a protein line move by residue rather than by character: left and
			// right by one position, up and down by getSymbolsPerLine positions, the length of one
			// protein line. The key's own effect is cancelled first, so if the target position
			// raises IndexOutOfBoundsException the caret simply stays where it was.
			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener() {

				public void verifyKey(VerifyEvent event) {
					int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());

					try {
						if (sequenceView.isProteinLine(lineIndex)) {
							if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_RIGHT ||
									event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_LEFT) {

								// clear selection when moving withe keys
								selectionMultirange.reset();
								sequenceStyledText.redraw();

								// get current amino acid in protein
								int position = sequenceView.positionInProteinAtOffset(sequenceStyledText.getCaretOffset());

								// reset event.doit
								event.doit = false;

								if (event.keyCode == SWT.ARROW_UP) {
									sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(position - sequenceView.getSymbolsPerLine()));
									sequenceStyledText.showSelection();
								}
								if (event.keyCode == SWT.ARROW_LEFT) {
									sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(position - 1));
									sequenceStyledText.showSelection();
								}
								if (event.keyCode == SWT.ARROW_RIGHT) {
									sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(position + 1));
									sequenceStyledText.showSelection();
								}
								if (event.keyCode == SWT.ARROW_DOWN) {
									sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(position + sequenceView.getSymbolsPerLine()));
									sequenceStyledText.showSelection();
								}
							}
						}
					} catch (IndexOutOfBoundsException exception) {
					}

					// On any line, Up is refused when the line above is a top line in the view, so
					// the caret cannot move into the top padding.
					if (event.keyCode == SWT.ARROW_UP) {
						if (sequenceView.isTopLine(lineIndex - 1)) {
							event.doit = false;
						}
					}

				}
			});

			sequenceStyledText.addCaretListener(new CaretListener() {

				public void caretMoved(CaretEvent event) {
					// With an empty sequence the caret is pulled back to the offset the view gives
					// position 0, wherever it was moved.
					if (ps.getLength() == 0) {
						sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(0));
						return;
					}

				}

			});

			sequenceStyledText.addCaretListener(new CaretListener() {
				// keeps the caret in range of positions
				public void caretMoved(CaretEvent event) {

					try {
						int caretLineIndex = sequenceView.getLineAtOffset(event.caretOffset);
						if (sequenceView.isProteinLine(caretLineIndex)) {
							// Converting the offset to a residue position and back places the
							// caret on the offset the view assigns to that position; offsets
							// outside the protein raise exceptions that are swallowed, leaving the
							// caret where it landed.
							sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(sequenceView.positionInProteinAtOffset(event.caretOffset)));
						}
					} catch (IllegalArgumentException exception) {
					} catch (IndexOutOfBoundsException exception) {
					}

				}
			});

			sequenceStyledText.addCaretListener(new CaretListener() {

				public void caretMoved(CaretEvent event) {
					// An empty sequence has no positions to report, so caret state and the status
					// line keep their old values.
					if (ps.getLength() == 0) {
						return;
					}

					int caretLineIndex = sequenceView.getLineAtOffset(sequenceStyledText.getCaretOffset());

					// 0-based residue position under the caret, the same value caretPosition takes
					// on protein lines.
					aminoAcidColumn = sequenceView.positionInProteinAtOffset(sequenceStyledText.getCaretOffset());

					caretInTop = false;
					caretInSkip = false;

					if (sequenceView.isTopLine(caretLineIndex)) {

						caretInTop = true;
						caretPosition = caretLineIndex;
						callbackComposite.setStatusMessage("");

					} else if (sequenceView.isSkipLine(caretLineIndex)) {

						caretInSkip = true;
						caretPosition = caretLineIndex;
						callbackComposite.setStatusMessage("");

					} else {

						caretPosition = sequenceView.positionInProteinAtOffset(sequenceStyledText.getCaretOffset());
						// The status line counts from 1: position 0 reads "Amino acid 1".
						callbackComposite.setStatusMessage("Amino acid " + (caretPosition + 1));

					}
				}
			});

			// Fits the line length to the pane's width and, on the first successful pass, sizes
			// the annotations pane and puts the caret on the first residue.
			sequenceStyledText.addListener(SWT.Resize, new Listener() {

				public void handleEvent(Event event) {

					GC gc = new GC(sequenceStyledText);
					FontMetrics fm = gc.getFontMetrics();
					gc.dispose();
					int avgCharWidth = fm.getAverageCharWidth();

					if (!resized) {
						int minWidth = avgCharWidth * 12 + sequenceStyledText.getIndent() + sequenceStyledText.getRightMargin() * 2;
						if (getVerticalBar() != null) {
							minWidth += getVerticalBar().getSize().x;
						}
						// Example: a 1000-pixel client area and a minWidth of 200 give minWeight
						// 20, so the annotations pane may take at most 800 pixels and weight 80.
						minWeight = (int) (((double) minWidth / (double) getClientArea().width) * 100.0);
						annotationsComposite.setMaximumWidth((getClientArea().width - minWidth), (100 - minWeight));
					}
					Rectangle sstRectangle = sequenceStyledText.getClientArea();
					// Usable width over the average character width, minus a tenth, minus one.
					// Example: 700 pixels wide, indent 40, right margin 40 and 6-pixel characters
					// give (700 - 40 - 40 - 20) / 6 = 100, then 90, then 89 symbols per line.
					int maxCharsPerLine = (sstRectangle.width - sequenceStyledText.getIndent() - sequenceStyledText.getRightMargin() - (sequenceStyledText
						.getRightMargin() / 2)) / avgCharWidth;
					maxCharsPerLine -= maxCharsPerLine / 10;
					maxCharsPerLine--;
					// Below 10 symbols the sash falls back to minWeight for the text and the rest
					// for the annotations, and the view keeps its old line length.
					if (maxCharsPerLine < 10) {
						setWeights(new int[] { minWeight, 100 - minWeight });
						return;
					}

					// The view is rebuilt only when the line length really changes, since
					// updateAndTextSet regenerates the whole text.
					if (maxCharsPerLine != sequenceView.getSymbolsPerLine()) {
						sequenceView.setSymbolsPerLine(maxCharsPerLine);
						sequenceView.updateAndTextSet();
					}
					// The caret is placed on position 0 once, after the first successful fit.
					if (!resized) {
						resized = true;
						sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(0));
					}
				}
			});

			// Labels the sequence's ends: the left label goes before the first protein line and
			// the right one after the end of the last line, and C_N directionality swaps "N-t" and
			// "C-t".
			sequenceStyledText.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {
					if (ps.getLength() != 0) {
						String leftEnd = "N-t";
						String rightEnd = "C-t";
						if (ps.getDirectionality() == PeptideSequenceDirectionality.C_N) {
							leftEnd = "C-t";
							rightEnd = "N-t";
						}

						final int firstLine = sequenceView.getTopPadLines();
						final int lastLine = sequenceStyledText.getLineCount() - 1;
						event.gc.setForeground(darkGrey);
						event.gc.setBackground(white);
						final int charWidth = event.gc.getAdvanceWidth('M');// SUPPRESS CHECKSTYLE magic number
						final int firstLinePixel = sequenceStyledText.getLinePixel(firstLine);
						final int lastLinePixel = sequenceStyledText.getLinePixel(lastLine);
						final int leftMargin = sequenceStyledText.getIndent();
						final int lastLineWidth = event.gc.stringExtent(sequenceStyledText.getLine(lastLine)).x;
						// The left label ends at the indent: for a 3-letter label with 'M' 8
						// pixels wide it starts 24 pixels left of the indent. The right label
						// starts one 'M' width after the last line's text.
						event.gc.drawString(leftEnd, leftMargin - charWidth * leftEnd.length(), firstLinePixel);
						event.gc.drawString(rightEnd, leftMargin + lastLineWidth + charWidth, lastLinePixel);
					}
				}
			});

			// Draws a thin black bar over each occurrence of the view's delimiter string in the
			// visible lines, centred in that character's cell.
			sequenceStyledText.addPaintListener(new PaintListener() {

				public void paintControl(PaintEvent event) {

					final String searchString = sequenceView.getDelimiterString();
					final int charWidth = event.gc.getAdvanceWidth('M');// SUPPRESS CHECKSTYLE magic number
					final int lineHeight = sequenceStyledText.getLineHeight();
					final int topMargin = sequenceStyledText.getTopMargin();

					int topLineIndex = sequenceStyledText.getLineIndex(topMargin);

					final int bottomLineIndex = sequenceStyledText.getLineIndex(
						sequenceStyledText.getClientArea().height - sequenceStyledText.getBottomMargin());

					// Some part of the top line should not be displayed (scrolled)?
					String topLine = sequenceStyledText.getLine(topLineIndex);
					event.gc.setBackground(black);
					// A top line scrolled partly out of view gets bars only as tall as its visible
					// part, starting at the top margin, and then is skipped in the loop below.
					if (sequenceStyledText.getLinePixel(topLineIndex) < topMargin) {
						final int rectHeight = lineHeight - (topMargin - sequenceStyledText.getLinePixel(topLineIndex));
						for (int index = topLine.indexOf(searchString); index != -1; index = topLine.indexOf(searchString, index + 1)) {
							final int rectWidth = 3;// SUPPRESS CHECKSTYLE magic number
							// With rectWidth 3, rectAddWidth is 3 / 2 + 3 % 2 = 2, so each bar is
							// 2 pixels wide and starts 1 pixel left of the cell's middle.
							final int rectAddWidth = rectWidth / 2 + rectWidth % 2;
							final int middlePixel = sequenceStyledText.getIndent() + index * charWidth + charWidth / 2;
							event.gc.fillRectangle(middlePixel - rectWidth / 2, topMargin, rectAddWidth, rectHeight);
						}
						// onwards with the next full line
						topLineIndex++;
					}
					for (int i = topLineIndex; i <= bottomLineIndex; i++) {
						final int lineTopPixel = sequenceStyledText.getLinePixel(i);
						final String line = sequenceStyledText.getLine(i);

						for (int index = line.indexOf(searchString); index != -1; index = line.indexOf(searchString, index + 1)) {
							final int rectWidth = 3;// SUPPRESS CHECKSTYLE magic number
							final int rectAddWidth = rectWidth / 2 + rectWidth % 2;
							final int middlePixel = sequenceStyledText.getIndent() + index * charWidth + charWidth / 2;
							event.gc.fillRectangle(middlePixel - rectWidth / 2, lineTopPixel, rectAddWidth, lineHeight);
						}
					}
				}
			});

			// Draws position numbers: on lines whose index is a multiple of getLineSkip, a number
			// is placed every 10 symbols, one line above the matching protein line.
			sequenceStyledText.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {

					if (ps.getLength() == 0) {
						return;
					}
					Point bottomRightPixel = new Point(sequenceStyledText.getClientArea().width - sequenceStyledText.getRightMargin(),
						sequenceStyledText.getClientArea().height - sequenceStyledText.getBottomMargin());

					int bottomLine = sequenceStyledText.getLineIndex(bottomRightPixel.y);
					int topLine = sequenceStyledText.getTopIndex();
					// One extra line on each side is covered, because a number belongs to a line
					// but is painted one line higher, so it can be visible when its line is not.
					if (topLine > 0) {
						topLine--;
					}
					if (bottomLine < sequenceStyledText.getLineCount() - 1) {
						bottomLine++;
					}
					event.gc.setForeground(darkGrey);
					event.gc.setBackground(white);

					int lineHeight = sequenceStyledText.getLineHeight();
					int leftMargin = sequenceStyledText.getIndent();
					// width of uppercase M in the sequence font
					int sequenceCharWidth = event.gc.getAdvanceWidth('M');// SUPPRESS CHECKSTYLE magic number
					event.gc.setFont(numberFont);
					// width of uppercase M in the number font
					int numCharWidth = event.gc.getAdvanceWidth('M');
					for (int i = topLine; i <= bottomLine; i++) {
						if (i % sequenceView.getLineSkip() == 0) {
							// hPos moves 11 columns for every 10 symbols, one group of 10 plus one
							// column. Example: 60 symbols per line, line skip 3 and i = 6 give
							// block 2 and the numbers 120, 130 up to 180, each kept only while it
							// is at most the sequence length.
							for (int j = 0, hPos = 0; j <= sequenceView.getSymbolsPerLine(); j += 10, hPos += 11) {
								int nextNumber = (sequenceView.getSymbolsPerLine() * (i / sequenceView.getLineSkip())) + j;

								if (nextNumber <= ps.getLength()) {
									// The lookahead puts a comma after each digit followed by a
									// multiple of three digits: 1234567 becomes "1,234,567".
									String nextNumberString = Integer.toString(nextNumber).replaceAll(S_integerRegex, "$1,");

									// The number is centred on column hPos using the smaller
									// font's 'M' width, and drawn one line height above the
									// protein line at i plus the top padding lines.
									event.gc.drawString(
										nextNumberString,
										leftMargin + hPos * sequenceCharWidth - nextNumberString.length() * numCharWidth / 2 + numCharWidth / 2,
										sequenceStyledText.getLinePixel(i + sequenceView.getTopPadLines()) - lineHeight);
								}
							}
						}
					}
				}
			});

			sequenceStyledText.addMouseMoveListener(new MouseMoveListener() {

				public void mouseMove(MouseEvent event) {
					// The I-beam cursor marks protein lines, where clicks and typing act on
					// residues; other lines show the arrow.
					int lineIndex = sequenceStyledText.getLineIndex(event.y);
					if (sequenceView.isProteinLine(lineIndex)) {
						sequenceStyledText.setCursor(cursorIBeam);
					} else {
						sequenceStyledText.setCursor(cursorArrow);
					}

				}
			});

			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener() { // AMINO ACID INSERTION LISTENER

				public void verifyKey(VerifyEvent event) {

					try {
						int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());

						if (!locked) {
							// Only unmodified or shifted keys are taken, so shortcut combinations
							// reach the other key listeners untouched.
							if (event.stateMask == 0 || event.stateMask == SWT.SHIFT) {
								if (sequenceView.isProteinLine(lineIndex)) {
									if (null != AminoAcid.valueOf(event.character)) {
										// the key is handled here instead of by the text widget
										event.doit = false;
										// When the selection starts on a protein line, the
										// selected residues are replaced by the typed one;
										// otherwise the residue is inserted at the caret.
										int selectionLineIndex = sequenceView.lineAtOffset(selectionMultirange.getStart());

										int position;
										ProteinSequence newSequence;

										if (sequenceView.isProteinLine(selectionLineIndex)) {
											// check if there's a selection, if so, delete it
											int selectionStartOffset = selectionMultirange.getStart();
											int selectionEndOffset = selectionMultirange.getEnd();
											int startPosition = sequenceView.positionInProteinAtOffset(selectionStartOffset);
											int endPosition = sequenceView.positionInProteinAtOffset(selectionEndOffset);
											// The removed range runs from startPosition to
											// endPosition inclusive; e.g. positions 4 and 6 give
											// removeRange(4, 7), and the new residue then goes in
											// at position 4.
											newSequence = (ProteinSequence) ((ProteinSequence) ps.clone()).removeRange(startPosition, endPosition + 1);
											// nothing left after the deletion: insert at the start
											if (newSequence.getLength() == 0) {
												position = 0;
											} else {
												position = startPosition;
											}
										} else {
											position = sequenceView.positionInProteinAtOffset(sequenceStyledText.getCaretOffset());
											newSequence = (ProteinSequence) ps.clone();
										}
										// insert amino acid at position
										newSequence = newSequence.add(position, AminoAcid.valueOf(event.character));
										// The edit is recorded in history, then margins are
										// resized for the new length before the text is rebuilt,
										// so the position numbers keep their room.
										hasUnsavedChanges = setSequence(newSequence, true);
										adjustMargins();
										resetViewText(true);
										// The caret ends just after the inserted residue, so
										// consecutive keys add residues left to right.
										sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(position + 1));
										sequenceStyledText.showSelection();

									}
								}
							}
						}
					} catch (Exception exception) {
						MessageDialog.openError(callbackComposite.getShell(), "Error", exception.getClass().getName() + "\n\n" + exception.getCause() + "\n\n"
								+ exception.getMessage());
					}

				}
			});

			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener() { // AMINO ACID DELETION
				// LISTENER

				public void verifyKey(VerifyEvent event) {
					try {
						if (event.character == SWT.DEL || event.character == SWT.BS) {
							// Delete and Backspace never reach the widget, even when locked or off
							// a protein line.
							event.doit = false;
							int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());
							if (!locked) {
								if (sequenceView.isProteinLine(lineIndex)) {
									final int position = sequenceView.positionInProteinAtOffset(sequenceStyledText.getCaretOffset());
									int selectionLineIndex = sequenceView.lineAtOffset(selectionMultirange.getStart());
									// check if there's a selection, if so, delete it
									if (selectionMultirange.getTotalLength() > 0 && sequenceView.isProteinLine(selectionLineIndex)) {
										deleteSelection();
									} else if (event.character == SWT.DEL && position < ps.getLength()) {
										ProteinSequence newSequence = (ProteinSequence) ((BioSequence) ps.clone()).remove(position);
										hasUnsavedChanges = setSequence(newSequence, true);
										adjustMargins();
										resetViewText(true);
										sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(position));
										sequenceStyledText.showSelection();
									} else if (event.character == SWT.BS && position > 0) {
										ProteinSequence newSequence = (ProteinSequence) ((BioSequence) ps.clone()).remove(position - 1);
										hasUnsavedChanges = setSequence(newSequence, true);
										adjustMargins();
										resetViewText(true);
										sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(position - 1));
										sequenceStyledText.showSelection();
									}
								}
							}
						}
					} catch (Exception exception) {
						MessageDialog.openError(callbackComposite.getShell(), "Error", exception.getClass().getName() + "\n\n" + exception.getMessage());
					}
				}
			});

			sequenceStyledText.addSelectionListener(new SelectionAdapter() {

				// Collapses any selection the widget makes on its own to an empty one at the
				// caret, so only selectionMultirange is ever shown as selected.
				public void widgetSelected(SelectionEvent event) {

					try {
						int caretOffset = sequenceStyledText.getCaretOffset();
						if (caretOffset == event.y) {
							sequenceStyledText.setSelection(event.y, event.y);
						} else if (caretOffset == event.x) {
							sequenceStyledText.setSelection(event.x, event.x);
						}
					} catch (IllegalArgumentException exception) {
					}
				}

			});

			sequenceStyledText.addMouseListener(new MouseAdapter() {

				public void mouseDown(MouseEvent event) {
					// A single left click clears the old selection and starts a drag from the
					// clicked offset; a click outside any character throws, and the drag is then
					// not started.
					if (event.count == 1 && event.button == 1) {
						selectionMultirange.reset();
						sequenceStyledText.redraw();
						selectionMode = true;
						try {
							selStartOffset = sequenceStyledText.getOffsetAtLocation(new Point(event.x, event.y));
							selStartLine = sequenceStyledText.getLineAtOffset(selStartOffset);
						} catch (Exception exception) {
							selectionMode = false;
						}
					}
				}

				public void mouseUp(MouseEvent event) {
					if (event.button == 1) {
						if (selectionMode) {
							selectionMode = false;

							// if there's a selection, copy it to the clipboard
							if (canCopy()) {
								// After a drag, a non-empty selection goes to the selection
								// clipboard, leaving the regular clipboard untouched.
								copy(DND.SELECTION_CLIPBOARD);
							}
						}
					}
				}
			});

			sequenceStyledText.addMouseMoveListener(new MouseMoveListener() {

				public void mouseMove(MouseEvent event) {
					try {
						// Rebuilds the selection on each move from the fixed start to the
						// pointer's offset, with one range per line.
						if (selectionMode) {
							selEndOffset = sequenceStyledText.getOffsetAtLocation(new Point(event.x, event.y));
							selEndLine = sequenceStyledText.getLineAtOffset(selEndOffset);
							if (selStartLine == selEndLine && selStartOffset < selEndOffset) {
								// in case anything was selected before, clear
								// selection
								selectionMultirange.reset();
								selectionMultirange.add(selStartOffset, selEndOffset - selStartOffset);
							} else if (selStartLine == selEndLine && selStartOffset > selEndOffset) {
								// in case anything was selected before, clear
								// selection
								selectionMultirange.reset();
								selectionMultirange.add(selEndOffset, selStartOffset - selEndOffset);
							} else if (selStartLine == selEndLine && selStartOffset == selEndOffset) {
								selectionMultirange.reset();
							} else if (selStartLine < selEndLine) {
								// in case anything was selected before, clear
								// selection
								selectionMultirange.reset();
								// Dragging down: the start line is taken from the start offset up
								// to one offset before the next line begins, then every
								// getLineSkip-th line in between is taken whole, so only lines of
								// the start's kind are selected.
								selectionMultirange.add(selStartOffset, sequenceStyledText.getOffsetAtLine(selStartLine + 1) - 1 - selStartOffset);
								for (int i = selStartLine + sequenceView.getLineSkip(); i < selEndLine; i += sequenceView.getLineSkip()) {
									selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
								}

								// condition makes sure we're getting text from
								// lines of same origin
								if (selStartLine % sequenceView.getLineSkip() == selEndLine % sequenceView.getLineSkip()) {
									selectionMultirange.add(sequenceStyledText.getOffsetAtLine(selEndLine), selEndOffset
											- sequenceStyledText.getOffsetAtLine(selEndLine));
								}
							} else if (selStartLine > selEndLine) {
								// Dragging up mirrors the case above: the start line is taken from
								// its beginning to the start offset, and the end line from the
								// pointer to one offset before the next line.
								selectionMultirange.reset();
								selectionMultirange.add(sequenceStyledText.getOffsetAtLine(selStartLine), selStartOffset
										- sequenceStyledText.getOffsetAtLine(selStartLine));

								for (int i = selStartLine - sequenceView.getLineSkip(); i > selEndLine; i -= sequenceView.getLineSkip()) {
									selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
								}

								// condition makes sure we're getting text from
								// lines of same origin
								if (selStartLine % sequenceView.getLineSkip() == selEndLine % sequenceView.getLineSkip()) {
									selectionMultirange.add(selEndOffset, sequenceStyledText.getOffsetAtLine(selEndLine + 1) - 1 - selEndOffset);
								}
							}
							// Delimiters and blanks at the two outer ends are trimmed after each
							// rebuild.
							trimSelectionEnds();
							sequenceStyledText.redraw();

						}

					} catch (IllegalArgumentException exception) {
					}
				}
			});

			sequenceStyledText.addMouseListener(new MouseAdapter() {

				// A left double click on a protein line selects all protein lines: it finds the
				// first protein line, then adds every getLineSkip-th line after it, and stops.
				public void mouseDoubleClick(MouseEvent event) {
					try {
						int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getOffsetAtLocation(new Point(event.x, event.y)));
						if (event.button == 1 && sequenceView.isProteinLine(lineIndex)) {
							selectionMultirange.reset();
							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isProteinLine(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int lineStart = sequenceStyledText.getOffsetAtLine(j);
										int lineLength = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(lineStart, lineLength);
									}
									break;
								}

							}
							sequenceStyledText.redraw();
						}
					} catch (Exception exception) {
					}
				}
			});

			sequenceStyledText.addDisposeListener(new DisposeListener() {

				// Releases the colours, the number font and the cursors that the constructor
				// created for this widget.
				public void widgetDisposed(DisposeEvent event) {
					white.dispose();
					black.dispose();
					grey.dispose();
					darkGrey.dispose();
					red.dispose();
					green.dispose();
					blue.dispose();
					defaultForeground.dispose();
					defaultBackground.dispose();
					selectionForeground.dispose();
					selectionBackground.dispose();
					startAminosForeground.dispose();
					stopAminosForeground.dispose();
					numberFont.dispose();

					cursorIBeam.dispose();
					cursorHand.dispose();
					cursorArrow.dispose();
				}
			});

		}

		/**
		 * Sets the indent and right margin to half an 'M' per digit of the sequence length plus
		 * three 'M' widths, which leaves room for position numbers and the terminus labels.
		 * Example: 12345 residues and an 8-pixel 'M' give 5 * 8 / 2 + 24 = 44 pixels. Returns
		 * false when both margins already have that value.
		 */
		private boolean adjustMargins() {
			GC textGC = new GC(sequenceStyledText);
			int sequenceCharWidth = textGC.getAdvanceWidth('M');// SUPPRESS CHECKSTYLE magic number
			textGC.dispose();
			int indent = Integer.toString(ps.getLength()).length() * sequenceCharWidth / 2;
			int paddingPixels = sequenceCharWidth * 3;

			if (sequenceStyledText.getIndent() == indent + paddingPixels && sequenceStyledText.getRightMargin() == indent + paddingPixels) {
				return false;
			}
			sequenceStyledText.setIndent(indent + paddingPixels);
			sequenceStyledText.setRightMargin(indent + paddingPixels);
			return true;
		}

		public boolean isLocked() {
			return locked;
		}

		/**
		 * Cutting needs an unlocked view and a non-empty selection whose start lies on a protein
		 * line.
		 */
		public boolean canCut() {
			if (!locked && selectionMultirange.getTotalLength() > 0) {
				int lineIndex = sequenceView.lineAtOffset(selectionMultirange.getStart());
				if (sequenceView.isProteinLine(lineIndex)) {
					return true;
				}

			}
			return false;
		}

		/**
		 * True for any non-empty selection, whatever the lock state or the kind of line.
		 */
		public boolean canCopy() {
			if (selectionMultirange.getTotalLength() > 0) {
				return true;
			}

			return false;
		}

		public RGB getStartAminosColourRGB() {
			return startAminosForeground.getRGB();
		}

		public RGB getStopAminosColourRGB() {
			return stopAminosForeground.getRGB();
		}

		/**
		 * For every range in the selection, steps the start forward and the end back past
		 * delimiter strings and blanks, stopping when the range's length reaches 0.
		 */
		public void trimFullSelection() {
			// remove start and end whitespaces
			for (Point range : selectionMultirange) {
				while (sequenceView.getTextRange(range.x, 1).equals(sequenceView.getDelimiterString()) || sequenceView.getTextRange(range.x, 1).trim().isEmpty()) {
					if (range.y > 0) {
						range.x++;
						range.y--;
					} else {
						break;
					}

				}
				while (sequenceView.getTextRange(range.x + range.y - 1, 1).equals(sequenceView.getDelimiterString())
						|| sequenceView.getTextRange(range.x + range.y - 1, 1).trim().isEmpty()) {
					if (range.y > 0) {
						range.y--;
					} else {
						break;
					}
				}
			}
		}

		/**
		 * Trims only the outer ends of the selection: the start of the first range and the end of
		 * the last. When a range shrinks to 0 while trimming, the loop moves on to the next range
		 * (or, at the end, the previous one) and keeps going.
		 */
		public void trimSelectionEnds() {
			if (selectionMultirange.size() > 0) {
				// remove start and end whitespaces

				int i = 0;
				Point range = selectionMultirange.get(i);
				while (sequenceView.getTextRange(range.x, 1).equals(sequenceView.getDelimiterString()) || sequenceView.getTextRange(range.x, 1).trim().isEmpty()) {
					if (range.y > 0) {
						range.x++;
						range.y--;
					} else {
						if (i < selectionMultirange.size() - 1) {
							i++;
							range = selectionMultirange.get(i);
						} else {
							break;
						}
					}
				}

				i = selectionMultirange.size() - 1;
				range = selectionMultirange.get(i);
				while (sequenceView.getTextRange(range.x + range.y - 1, 1).equals(sequenceView.getDelimiterString())
						|| sequenceView.getTextRange(range.x + range.y - 1, 1).trim().isEmpty()) {
					if (range.y > 0) {
						range.y--;
					} else {
						if (i > 0) {
							i--;
							range = selectionMultirange.get(i);
						} else {
							break;
						}

					}
				}
			}
		}

		/**
		 * True only when unlocked and the clipboard text, after digits and whitespace are dropped
		 * and characters AminoAcid.valueOf rejects are removed, still holds at least one
		 * character. Text of only digits and spaces leaves an empty string, which the "+" pattern
		 * rejects.
		 */
		public boolean canPaste() {

			if (locked) {
				return false;
			}
			// A fresh Clipboard is opened for each check and released as soon as its text has been
			// read.
			Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
			TextTransfer plainTextTransfer = TextTransfer.getInstance();
			String clipboardText = (String) clipboard.getContents(plainTextTransfer, DND.CLIPBOARD);
			clipboard.dispose();
			if (null != clipboardText) {
				clipboardText = clipboardText.replaceAll("\\d", "");
				clipboardText = clipboardText.replaceAll("\\s", "");
				StringBuilder goodClipboardTextSB = new StringBuilder(clipboardText.length());
				for (int i = 0; i < clipboardText.length(); i++) {
					if (null != AminoAcid.valueOf(clipboardText.charAt(i))) {
						goodClipboardTextSB.append(clipboardText.charAt(i));
					}
				}
				clipboardText = goodClipboardTextSB.toString();
				if (clipboardText.matches("[" + AminoAcid.getRegexes() + "]+")) {
					return true;
				}
			}

			return false;

		}

		public void copy() {
			if (canCopy()) {
				copySelection(DND.CLIPBOARD);
			}
		}

		/**
		 * clipboardType selects the target, DND.CLIPBOARD or DND.SELECTION_CLIPBOARD; other values
		 * copy nothing.
		 */
		public void copy(int clipboardType) {
			if (canCopy()) {
				copySelection(clipboardType);
			}
		}

		/**
		 * Joins the text of the selected ranges in order, removes '|' and whitespace, and places
		 * the rest on the chosen clipboard. Returns true only when something was placed; every
		 * path releases the clipboard.
		 */
		boolean copySelection(int type) {
			if (canCopy()) {
				Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());

				if (type != DND.CLIPBOARD && type != DND.SELECTION_CLIPBOARD) {
					clipboard.dispose();
					return false;
				}

				try {
					StringBuilder selectionSB = new StringBuilder();
					for (Point range : selectionMultirange) {
						selectionSB.append(sequenceStyledText.getTextRange(range.x, range.y));
					}
					String text = selectionSB.toString();
					text = text.replaceAll("\\|", "");
					text = text.replaceAll("\\s", "");

					if (text.length() > 0) {
						TextTransfer plainTextTransfer = TextTransfer.getInstance();
						Object[] data = new Object[] { text };
						Transfer[] types = new Transfer[] { plainTextTransfer };
						clipboard.setContents(data, types, type);
						clipboard.dispose();
						return true;
					}
				} catch (SWTError error) {
					// A clipboard that cannot be set makes the copy return false; any other SWT
					// error is thrown again after the clipboard is released.
					if (error.code != DND.ERROR_CANNOT_SET_CLIPBOARD) {
						clipboard.dispose();
						throw error;
					}
				}
				clipboard.dispose();
			}
			return false;
		}

		public void cut() {
			if (canCut()) {
				cutSelection(DND.CLIPBOARD);
			}
		}

		public void cut(int clipboardType) {
			if (canCut()) {
				cutSelection(clipboardType);
			}
		}

		/**
		 * The selection is deleted only after the copy succeeds, so a failed copy leaves the
		 * sequence unchanged.
		 */
		boolean cutSelection(int type) {
			if (canCut()) {
				if (copySelection(type)) {
					this.deleteSelection();
					selectionMultirange.reset();
					sequenceStyledText.redraw();

					return true;
				}
			}
			return false;
		}

		/**
		 * Removes the selected residues from startPosition to endPosition inclusive; e.g.
		 * positions 10 to 14 call removeRange(10, 15) and remove 5 residues. The caret then goes
		 * to startPosition, unless nothing is left to place it on.
		 */
		public void deleteSelection() {
			if (!locked) {
				if (selectionMultirange.getTotalLength() > 0) {
					int lineIndex = sequenceView.lineAtOffset(selectionMultirange.getStart());
					if (sequenceView.isProteinLine(lineIndex)) {
						int selectionStartOffset = selectionMultirange.getStart();
						int selectionEndOffset = selectionMultirange.getEnd();
						int startPosition = sequenceView.positionInProteinAtOffset(selectionStartOffset);
						int endPosition = sequenceView.positionInProteinAtOffset(selectionEndOffset);
						try {
							ProteinSequence newSequence = (ProteinSequence) ((BioSequence) (ps.clone())).removeRange(startPosition, endPosition + 1);
							hasUnsavedChanges = setSequence(newSequence, true);
							adjustMargins();
							resetViewText(true);
							if (ps.getLength() > 0) {
								sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(startPosition));
								sequenceStyledText.showSelection();
							}
						} catch (CloneNotSupportedException exception) {
							exception.printStackTrace();
						}

					}
				}
			}
		}

		/**
		 * Inserts the clipboard text at the caret's residue position, or at position 0 when the
		 * sequence is empty; off a protein line, a non-empty sequence is not changed. The
		 * clipboard is released on every path, including the early return.
		 */
		public void paste() {
			if (canPaste()) {
				Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
				TextTransfer plainTextTransfer = TextTransfer.getInstance();
				try {
					// If the clipboard holds no text any more, nothing is pasted.
					String text = (String) clipboard.getContents(plainTextTransfer, DND.CLIPBOARD);
					if (text == null) {
						return;
					}
					// Digits and whitespace are dropped so that numbered, line-wrapped text can be
					// pasted.
					text = text.replaceAll("\\d", "");
					text = text.replaceAll("\\s", "");

					int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());

					// The text is parsed into its own N-to-C sequence; text it cannot parse ends
					// in the error dialog below.
					ProteinSequence insertionSequence = new ProteinSequence("", PeptideSequenceDirectionality.N_C, text);
					if (ps.getLength() == 0 && null != insertionSequence && insertionSequence.getLength() > 0) {
						ProteinSequence newSequence = ((ProteinSequence) ps.clone()).add(0, insertionSequence);
						hasUnsavedChanges = setSequence(newSequence, true);
						adjustMargins();
						resetViewText(true);
						locked = true;
					} else if (sequenceView.isProteinLine(lineIndex)) {

						if (null != insertionSequence && insertionSequence.getLength() > 0) {
							final int position = sequenceView.positionInProteinAtOffset(sequenceStyledText.getCaretOffset());
							ProteinSequence newSequence = ((ProteinSequence) ps.clone()).add(position, insertionSequence);
							hasUnsavedChanges = setSequence(newSequence, true);
							adjustMargins();
							resetViewText(true);
						}
					}
				} catch (Exception exception) {
					// Text that is no protein sequence, or an insert that fails, is reported and
					// nothing is pasted.
					MessageDialog.openError(callbackComposite.getShell(), "Error", exception.getClass().getCanonicalName() + "\n\n" + exception.getCause() + "\n\n" + exception.getMessage());
				} finally {
					clipboard.dispose();
				}
			}
		}

		/**
		 * Lets the outer setChanged mark the tab as saved or unsaved.
		 */
		public void setChanged(boolean changed) {
			hasUnsavedChanges = changed;

		}

		public void select(List<Annotation> annotationList) {
			// Selects from the first annotation's start to the last one's end; when those are in
			// reverse order, the other ends of the two annotations are used.
			if (annotationList.get(0).getRange().x <= annotationList.get(annotationList.size() - 1).getRange().y) {
				selectProtein(annotationList.get(0).getRange().x, annotationList.get(annotationList.size() - 1).getRange().y);
			} else {
				selectProtein(annotationList.get(0).getRange().y, annotationList.get(annotationList.size() - 1).getRange().x);
			}
		}

		/**
		 * Selects residues x up to but not including y, one range per line as a drag would, then
		 * scrolls to the selection.
		 */
		private void selectProtein(int x, int y) {
			selectionMultirange.reset();
			sequenceStyledText.redraw();
			int startOffset = sequenceView.offsetInProteinAtPosition(x);
			// y is exclusive: the last selected residue is y - 1. Start and end offsets are equal
			// for a single residue, which is selected too.
			int endOffset = sequenceView.offsetInProteinAtPosition(y - 1);
			int startLine = sequenceView.lineAtOffset(startOffset);
			int endLine = sequenceView.lineAtOffset(endOffset);

			// An end before the start, as when y is at most x, selects nothing, though the old
			// selection is already cleared.
			if (startOffset <= endOffset) {

				if (startLine != endLine) {
					// Spanning lines: the first line from the start offset up to one offset before
					// the next line, every getLineSkip-th line in between in full, and the last
					// line from its beginning through endOffset.
					selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);

					for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip()) {
						selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
					}

					selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
				} else {
					selectionMultirange.add(startOffset, endOffset - startOffset + 1);
				}

				// scroll so the block containing the selection start is at the top
				int topLine = startLine;

				// Walks up from the selection's first line to the nearest top or skip line, which
				// heads its block.
				while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) {
					topLine--;
				}
				sequenceStyledText.setTopIndex(topLine);

				sequenceStyledText.redraw();

			}
		}

		public boolean canRedo() {
			// Redo is possible while entries undone earlier remain after historyIndex; an undoable
			// edit drops them.
			if (historyIndex < (history.size() - 1)) {
				return true;
			}
			return false;
		}

		public boolean canUndo() {
			// Entry 0 is the sequence the tab opened with, so there is nothing before it to undo.
			if (historyIndex > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Steps forward one entry and shows it; setSequence runs with undoable false so history
		 * stays as is. Example: with entries A, B, C at index 1, redo makes C current at index 2.
		 */
		public void redo() {
			if (canRedo()) {
				historyIndex++;
				setSequence(history.get(historyIndex), false);
				resetViewText(true);
			}
		}

		/**
		 * Steps back one entry and shows it without changing history. Example: with entries A, B,
		 * C at index 2, undo makes B current at index 1, and a new edit then would drop C.
		 */
		public void undo() {
			if (canUndo()) {
				historyIndex--;
				setSequence(history.get(historyIndex), false);
				resetViewText(true);

			}
		}

		public Multirange selectionMultirange() {
			return selectionMultirange;
		}

		public void redrawStyledText() {
			sequenceStyledText.redraw();
		}

		public void redrawStyledText(int x, int y, int width, int height, boolean all) {
			sequenceStyledText.redraw(x, y, width, height, all);
		}

		public void redrawRangeStyledText(int start, int length, boolean clearBackground) {
			sequenceStyledText.redrawRange(start, length, clearBackground);
		}

		/**
		 * Toggles editing; locking also removes the caret from the text and unlocking restores
		 * stdCaret.
		 */
		public void switchLock() {
			locked = !locked;
			if (!locked) {
				sequenceStyledText.setCaret(stdCaret);
			} else {
				sequenceStyledText.setCaret(null);
			}
		}

	} // end of inner class ProteinSequenceStyledTextWrapper

	public ProteinSequenceStyledTextWrapper getStyledTextWrapper() {
		return sequenceStyledTextWrapper;
	}

	/**
	 * Matches each digit followed by a multiple of three digits up to the end, for inserting
	 * thousands commas into position numbers.
	 */
	private static String S_integerRegex = "(\\d)(?=(\\d{3})+$)";
	/**
	 * One point smaller than the text font; created in the wrapper constructor and released when
	 * the styled text is disposed.
	 */
	private Font numberFont;

}
