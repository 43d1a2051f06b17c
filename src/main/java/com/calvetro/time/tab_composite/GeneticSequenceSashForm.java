/*
 * Shows one DNA sequence in a read-only SWT StyledText, with forward and complement DNA or RNA
 * lines and up to six reading-frame lines laid out by a GeneticSequenceView, and an annotations
 * panel beside it in the sash. The outer form holds the sequence, the genetic code, the undo
 * manager and the unsaved flag, and it builds the context menu. It forwards most edit commands to
 * the inner wrapper, which owns the widget, the selection Multirange, the lock flag and every
 * listener. Key edits, cut and paste mostly follow one order: push an undo entry, change dna in
 * place, mark it unsaved, call updateSequence, adjustMargins and resetViewText, then place the
 * caret. Selections are text-offset ranges that copy, cut, delete and frame transfer all read. The
 * wrapper reads dna and gcode while it is being built, so both must be set first.
 */
package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.RNABase;
import com.calvetro.javabiotoolkit.utils.UndoManager;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.javabiotoolkit.views.ISequenceView;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.annotations_composite.AnnotationsComposite;
import com.calvetro.time.menutoolbar.edit.EditCopyAction;
import com.calvetro.time.menutoolbar.edit.EditCutAction;
import com.calvetro.time.menutoolbar.edit.EditLockUnlockAction;
import com.calvetro.time.menutoolbar.edit.EditPasteAction;
import com.calvetro.time.menutoolbar.file.FileCloseAction;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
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

/*
 * A composite that shows a genetic sequence with its translation frames,
 * context menu and undo/redo handling.
 */
public class GeneticSequenceSashForm extends BioSequenceSashForm {

	/**
	 * The main composite this form reports to. It supplies the display, the shell and the
	 * keyboard-shortcut listeners, receives ribbon refreshes from updateSequence, and is handed to
	 * every context-menu action.
	 */
	private TimeMainComposite callbackComposite;
	
	/**
	 * Genetic code passed to every view rebuild and read for its codon length by canTranslate,
	 * canFindORFs and annotation selection. It starts as the standard code, and setGeneticCode
	 * swaps it without rebuilding the view.
	 */
	private GeneticCode gcode;
	/**
	 * The sequence that is shown and edited. Edits, undo, redo and the reverse methods change this
	 * object in place, and nothing here assigns a different sequence after the constructor.
	 */
	private DNASequence dna;
	/**
	 * Whole codons in the forward frames that start at bases 0, 1 and 2, recomputed by
	 * updateSequence. mouseDown uses them as the frame position when a click falls past the last
	 * character, and mouseMove uses them minus one for the forward frames.
	 */
	int frame1Length, frame2Length, frame3Length;
	/**
	 * The view that wraps the DNA and displays the sequence.
	 */
	private GeneticSequenceView sequenceView;
	/**
	 * Owns the StyledText, the selection and the lock flag; nearly all edit, clipboard and undo
	 * calls on this form are passed to it.
	 */
	private GeneticSequenceStyledTextWrapper sequenceStyledTextWrapper;

	/**
	 * Panel of ORF and motif result tabs. When it has tabs open, any key, cut or paste edit first
	 * asks the user through closeAnnotations to close all of them, and the edit is dropped if the
	 * user refuses.
	 */
	private AnnotationsComposite annotationsComposite;

	/**
	 * Built once in the constructor. The menu it creates is shown on the styled text, and dispose
	 * frees both before the text itself.
	 */
	private MenuManager contextMenuManager;
	private Menu contextMenu;

	/**
	 * Shared actions built with the main composite. The menu listener relabels the lock item and
	 * enables cut, paste and copy from the wrapper's state each time the menu opens.
	 */
	private EditLockUnlockAction lockUnlockAction;
	private EditCopyAction copyAction;
	private EditCutAction cutAction;
	private EditPasteAction pasteAction;
	private FileCloseAction closeAction;

	/**
	 * Undo and redo history for this sequence only. Entries use the names registered in
	 * registerUndoableActions, and the wrapper's undo and redo replay them by comparing those
	 * names.
	 */
	private UndoManager undoManager;
	
	/**
	 * true if a non-trivial change has been done after opening
	 */
	private boolean hasUnsavedChanges = false;

	/**
	 * Font for the DNA line numbers
	 */
	private Font numberFont;

	/**
	 * Builds the form in a fixed order: the undo names are registered, the sequence and the
	 * standard code are stored and the frame lengths are computed, and then the wrapper formats
	 * the view from them. The annotations composite is created after the styled text. The text is
	 * maximized so the panel stays hidden. The context menu and the shortcut listeners come last,
	 * since they refer to the wrapper's widget and selection.
	 */
	public GeneticSequenceSashForm(TimeMainComposite callbackComposite, Composite parent, DNASequence sequence,
			File directory, File file) {
		// Create the control for the given DNA.
		super(parent, SWT.HORIZONTAL);
		this.callbackComposite = callbackComposite;
		this.file = file;
		this.directory = directory;
		// Each form gets its own UndoManager, so undo in one open sequence never touches another.
		this.undoManager = new UndoManager("TIME");
		// register the undoable actions
		registerUndoableActions(this.undoManager);
		this.dna = sequence;
		gcode = GeneticCode.standardGeneticCode();

		// Runs before the wrapper exists, so the frame lengths are ready for the mouse listeners
		// and the ribbon reflects the opening length.
		updateSequence();

		// Builds and formats the view and may show two progress dialogs. If either dialog fails or
		// is cancelled, the wrapper constructor returns before its listeners are added; after the
		// first dialog the styled text is also disposed.
		this.sequenceStyledTextWrapper = new GeneticSequenceStyledTextWrapper(this);

		// Pushes the start and stop amino-acid colors into the line style listener and redraws, so
		// frames show colored start and stop residues from the first paint.
		this.sequenceStyledTextWrapper.updateAminoAcidsStyleListeners();

		// Created after the styled text; it receives this form, the main composite and the same
		// dna object.
		annotationsComposite = new AnnotationsComposite(this,callbackComposite, dna);

		// The annotations panel stays hidden while the styled text is maximized. Adding an ORF or
		// motif tab clears the maximized control, and closeAnnotationsComposite sets it again.
		this.setMaximizedControl(this.sequenceStyledTextWrapper.sequenceStyledText);

		// create the context menu
		final Action transferSelectionAction = new Action() {
			@Override
			public void run() {
				GeneticSequenceSashForm.this.sequenceStyledTextWrapper.transferSelection();
			}
		};

		// These actions work through the main composite; this form only sets their labels, checked
		// state and enabled state when the menu opens.
		this.lockUnlockAction = new EditLockUnlockAction(callbackComposite);
		this.copyAction = new EditCopyAction(callbackComposite);
		this.cutAction = new EditCutAction(callbackComposite);
		this.pasteAction = new EditPasteAction(callbackComposite);
		this.closeAction = new FileCloseAction(callbackComposite);

		// Creates the context menu
		this.contextMenuManager = new MenuManager();

		this.contextMenuManager.add(lockUnlockAction);
		this.contextMenuManager.add(new Separator());
		this.contextMenuManager.add(transferSelectionAction);
		this.contextMenuManager.add(new Separator());
		this.contextMenuManager.add(this.copyAction);
		this.contextMenuManager.add(this.cutAction);
		this.contextMenuManager.add(this.pasteAction);
		this.contextMenuManager.add(new Separator());
		this.contextMenuManager.add(this.closeAction);

		// The menu is created on this form, but the shortcut loop at the end of the constructor
		// sets it on the styled text.
		this.contextMenu = this.contextMenuManager.createContextMenu(this);

		// add a listener to the menu : when shown, must set the label of
		// the transferSelection item.
		this.contextMenu.addMenuListener(new MenuAdapter() {
			// Recomputes every item's state each time the menu opens, so the items always match
			// the selection and lock at that moment; nothing is kept between showings.
			public void menuShown(MenuEvent e) {
				// The selection's first offset decides which line type the menu describes, so a
				// selection is classified by the line where it starts.
				int selectionLineIndex = sequenceView.getLineAtOffset(sequenceStyledTextWrapper.selectionMultirange
						.getStart());
				
				// On a forward strand the frame follows the first selected base: position % 3 of
				// 0, 1 or 2 gives +1, +2 or +3. Example: position 7 gives 7 % 3 = 1, so the item
				// reads "+2". The item is enabled only if that frame line is shown and at least
				// three characters are selected.
				if (sequenceView.isDnaForwardLine(selectionLineIndex)
						|| sequenceView.isRnaForwardLine(selectionLineIndex)) {
					int position = sequenceView.getNucleotidePositionAtOffset(sequenceStyledTextWrapper.selectionMultirange.getStart());
					
					switch (position%3) {
					case 0:
						transferSelectionAction.setText("Select protein sequence (+1)");
						if(sequenceView.isFrameF1Enabled()&&(sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength()>=3)){
							transferSelectionAction.setEnabled(true);
						}else
							transferSelectionAction.setEnabled(false);
						break;
					case 1:
						transferSelectionAction.setText("Select protein sequence (+2)");
						if(sequenceView.isFrameF2Enabled()&&(sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength()>=3)){
							transferSelectionAction.setEnabled(true);
						}else
							transferSelectionAction.setEnabled(false);
						break;
					case 2:
						transferSelectionAction.setText("Select protein sequence (+3)");
						if(sequenceView.isFrameF3Enabled()&&(sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength()>=3)){
							transferSelectionAction.setEnabled(true);
						}else
							transferSelectionAction.setEnabled(false);
						break;
					default:
						break;
					}
				}
				else if (sequenceView.isDnaComplementLine(selectionLineIndex)
						|| sequenceView.isRnaComplementLine(selectionLineIndex)) {
					int position = sequenceView
							.getNucleotidePositionAtOffset(sequenceStyledTextWrapper.selectionMultirange.getEnd());
					// Reverse frames are counted from the end of the sequence, so the last
					// selected nucleotide (getEnd()) is used instead of the start. For
					// example, with length 10 and last position 7, (10 - 7 - 1) % 3 = 2 gives
					// "(-3)".
					switch ((dna.getLength() - position - 1) % 3) {
					case 0:
						transferSelectionAction.setText("Select protein sequence (-1)");
						if(sequenceView.isFrameR1Enabled()&&(sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength()>=3)){
							transferSelectionAction.setEnabled(true);
						}else
							transferSelectionAction.setEnabled(false);
						break;
					case 1:
						transferSelectionAction.setText("Select protein sequence (-2)");
						if(sequenceView.isFrameR2Enabled()&&(sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength()>=3)){
							transferSelectionAction.setEnabled(true);
						}else transferSelectionAction.setEnabled(false);
						break;
					case 2:
						transferSelectionAction.setText("Select protein sequence (-3)");
						if(sequenceView.isFrameR3Enabled()&&(sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength()>=3)){
							transferSelectionAction.setEnabled(true);
						}else
							transferSelectionAction.setEnabled(false);
						break;
					default:
						break;
					}
				}
				else if (sequenceView.isFrameF1Line(selectionLineIndex)
						|| sequenceView.isFrameF2Line(selectionLineIndex)
						|| sequenceView.isFrameF3Line(selectionLineIndex)) {
					transferSelectionAction.setText("Selection to nucleotides +");
					transferSelectionAction.setEnabled(true);
				}
				else if (sequenceView.isFrameR1Line(selectionLineIndex)
						|| sequenceView.isFrameR2Line(selectionLineIndex)
						|| sequenceView.isFrameR3Line(selectionLineIndex)) {
					// Reverse frame lines map back onto the complement strand through
					// transferSelection.
					transferSelectionAction.setText("Selection to nucleotides -");
					transferSelectionAction.setEnabled(true);
				}
				else {
					// Reached for pad, number and other non-sequence lines.
					transferSelectionAction.setText("No selection");
					transferSelectionAction.setEnabled(false);
				}

				// When locked, cut and paste are disabled because both change the sequence, and
				// the lock item is shown checked. Copy is set afterwards for both states, since it
				// only reads the selection.
				if (sequenceStyledTextWrapper.isLocked()) {
					lockUnlockAction.setText("Locked");
					lockUnlockAction.setChecked(true);
					cutAction.setEnabled(false);
					pasteAction.setEnabled(false);
				}
				else {
					lockUnlockAction.setText("Unlocked");
					lockUnlockAction.setChecked(false);

					// canCut and canPaste repeat the lock check; canCut also requires a strand
					// selection and canPaste requires usable clipboard text.
					if (sequenceStyledTextWrapper.canCut())
						cutAction.setEnabled(true);
					else
						cutAction.setEnabled(false);

					if (sequenceStyledTextWrapper.canPaste())
						pasteAction.setEnabled(true);
					else
						pasteAction.setEnabled(false);
				}

				if (sequenceStyledTextWrapper.canCopy())
					copyAction.setEnabled(true);
				else
					copyAction.setEnabled(false);

			}
		});

		// add the key listeners that have been defined by the
		// main composite
		for (KeyListener kl : callbackComposite.keyboardShortcutKeyListeners()) {
			// Each shortcut listener from the main composite is added to the styled text. setMenu
			// sits inside the loop, so the context menu is attached only when at least one
			// listener is returned, and later passes set the same menu again.
			this.sequenceStyledTextWrapper.sequenceStyledText.addKeyListener(kl);
			this.sequenceStyledTextWrapper.sequenceStyledText.setMenu(contextMenu);
		}

	}

	/**
	 * Registers all with the TIME undo manager the undoable actions.
	 * 
	 * @param undoManager The undo manager where the undoable actions will be registered.
	 */
	private void registerUndoableActions(UndoManager undoManager) {
		// insertion
		undoManager.registerUndoableAction("InsertResidue", new Class[] { Integer.class });
		// A pasted block is stored with only its insert position; undo finds the end by adding the
		// length of the stored subsequence.
		undoManager.registerUndoableAction("InsertSubsequence", new Class[] { Integer.class });
		// deletion
		undoManager.registerUndoableAction("RemoveResidue", new Class[] { Integer.class });
		// Two Integers give the start and end of the removed range. Redo hands both to
		// removeRange, and undo reinserts the stored subsequence at the first.
		undoManager.registerUndoableAction("RemoveSubsequence", new Class[] { Integer.class, Integer.class });
		// replacement
		undoManager.registerUndoableAction("ReplaceResidue", new Class[] { Integer.class });
		undoManager.registerUndoableAction("ReplaceSubsequence", new Class[] { Integer.class, Integer.class });
	}

	
	/**
	 * 
	 * Asks the user whether the recent searches may be lost
	 * @return true if the user wants to continue, false otherwise
	 */
	private boolean closeAnnotations(){
	// Returns true when the user answers Yes. Every caller closes all annotation tabs only on
	// true, and stops with the sequence unchanged on false.
	return MessageDialog.openQuestion(this.getShell(), "Close your recent searches?",
				"The modification you are about to commit in the sequence will cause\n" +
				"all your searches to be lost. Are you sure you want to continue?");		 
	}

	/**
	 * Disposes the context menu, the styled text and then the form itself
	 */
	@Override
	public void dispose() {
	
		// Freed before the styled text that displays it.
		this.contextMenu.dispose();
		this.contextMenuManager.dispose();
		// Disposing the styled text fires the wrapper's dispose listener, which frees its colors,
		// cursors and number font and clears sequenceView; super.dispose then takes down the rest
		// of the form.
		this.sequenceStyledTextWrapper.sequenceStyledText.dispose();
		super.dispose();
	}
	
	/**
	 * Call this after every change to the dna length. The frame lengths feed mouse selection, and
	 * the main composite is asked to refresh its ribbon buttons. canTranslate, canFindORFs and
	 * canFindMotifs on this form depend on the same length.
	 */
	public void updateSequence(){		
		// Frame n holds the whole codons from base n - 1. Java integer division truncates toward
		// zero, so the negative numerators for lengths under 2 give 0, never -1. For example,
		// length 10 gives 3, 3 and 2, length 11 gives 3, 3 and 3, and length 2 gives 0, 0 and 0.
		frame1Length = (dna.getLength()-dna.getLength()%3)/3;
		frame2Length = (dna.getLength()-1)/3;
		frame3Length = (dna.getLength()-2)/3;

		this.callbackComposite.updateRibbonButtons();
	}

	/**
	 * Returns false and keeps the old code when the new one is equal, and true after replacing it.
	 * The view is not rebuilt here; the new code is first shown at the next updateView, which
	 * resetViewText and updateViewText call.
	 */
	public boolean setGeneticCode(GeneticCode gc){
		if(this.gcode!=null && this.gcode.equals(gc))
			return false;
		this.gcode = gc;
		return true;
	}

	
	/**
	 * Returns null once the styled text has been disposed, because the dispose listener clears
	 * sequenceView.
	 */
	public ISequenceView getView(){
		return this.sequenceView;
	}

	/**
	 * Reverses dna in place under the caller's monitor. No undo entry is pushed and the view is
	 * not rebuilt; the length is unchanged, so the frame lengths stay valid.
	 */
	public void reverseSequence(IProgressMonitor monitor){
		this.dna.reverse(monitor);
	}

	/**
	 * Complement followed by reverse gives the reverse complement. As with reverseSequence, the
	 * undo history and the displayed text are left to the caller.
	 */
	public void reverseComplementarySequence(IProgressMonitor monitor){
		this.dna.complement(monitor);
		this.dna.reverse(monitor);
	}

	public void complementarySequence(IProgressMonitor monitor){
		this.dna.complement(monitor);
	}
	
	public GeneticCode getGeneticCode(){
		return this.gcode;
	}
	
	@Override
	public DNASequence getSequence(){
		return this.dna;
	}

	@Override
	public String getDescription(){
		return this.dna.getDescription();
	}
	
	/**
	 * True only after an edit, an undo or a redo has set the flag, or after setChanged(true).
	 * Undoing back to the opened text still counts as unsaved.
	 */
	@Override
	public boolean canSave() {
		return this.hasUnsavedChanges;
	}
	
	/**
	 * Lets callers clear the flag, for example after a save.
	 */
	public void setChanged(boolean changed){
		this.hasUnsavedChanges = changed;
	}
	
	@Override
	public boolean canSaveAs() {
		return true;
	}

	@Override
	public boolean canUndo() {
		// Forwards to the wrapper, which checks whether the undo stack is empty.
		return this.sequenceStyledTextWrapper.canUndo();
	}

	@Override
	public void undo() {
		this.sequenceStyledTextWrapper.undo();
	}

	@Override
	public boolean canRedo() {
		return this.sequenceStyledTextWrapper.canRedo();
	}

	@Override
	public void redo() {
		this.sequenceStyledTextWrapper.redo();
	}

	@Override
	public boolean canCut() {
		return this.sequenceStyledTextWrapper.canCut();
	}

	@Override
	public void cut() {
		this.sequenceStyledTextWrapper.cut();
	}

	@Override
	public boolean canCopy() {
		return this.sequenceStyledTextWrapper.canCopy();
	}

	@Override
	public void copy() {
		this.sequenceStyledTextWrapper.copy();
	}

	@Override
	public boolean canPaste() {
		return this.sequenceStyledTextWrapper.canPaste();
	}

	@Override
	public void paste() {
		this.sequenceStyledTextWrapper.paste();
	}

	@Override
	public boolean canLockUnlock() {
		// The lock can always be switched; cut, paste and the key edits read the flag.
		return true;
	}

	@Override
	public boolean isLocked() {
		return this.sequenceStyledTextWrapper.isLocked();
	}

	@Override
	public void switchLock() {
		this.sequenceStyledTextWrapper.switchLock();
	}
	
	/**
	 * True when at least one codon fits. Example: with a three-base codon, lengths of 3 and above
	 * can be translated and a length of 2 cannot.
	 */
	@Override
	public boolean canTranslate(){
		if(dna.getLength()>=this.gcode.getCodonLength())
			return true;
		return false;
	}
	
	@Override
	public boolean canChangeGeometry(){
		return true;
	}
	
	@Override
	public boolean canChangeOrientation(){
		return true;
	}
	
	@Override
	public boolean canFindORFs(){
		// Requires room for two codons; with three-base codons that means six bases.
		if(this.dna.getLength()>=(this.gcode.getCodonLength()*2))
			return true;
		return false;
	}
	
	@Override
	public boolean canFindMotifs(){
		// Any non-empty sequence can be searched for motifs.
		if(this.dna.getLength()>0)
			return true;
		return false;
	}
	
	/**
	 * Rebuilds the displayed text from dna and gcode on the calling thread, with no progress
	 * reporting. Key edits, deleteSelection, paste, undo and redo all call it with true, so the
	 * scroll position stays where it was after an edit. Any exception is shown in an error dialog
	 * instead of propagating.
	 */
	public void resetViewText(boolean keepPosition){
		try{
			// Saved before the rebuild because the new content can shift the top line.
			int currentLine = this.sequenceStyledTextWrapper.sequenceStyledText.getTopIndex();
			// Cleared because the old offsets would point at different characters once the text is
			// rebuilt.
			this.sequenceStyledTextWrapper.selectionMultirange.reset();
			// Reapplies the current line width before the rebuild; resetNucleotideViewText and
			// updateViewText skip this step.
			this.sequenceView.setLineSymbolCount(sequenceView.getLineSymbolCount());
			sequenceView.updateView(this.dna, this.gcode, new NullProgressMonitor());
			// Listeners are told only after updateView has rebuilt the text; every updateView call
			// in this class is followed by this notification.
			sequenceView.notifyListenersAfter();
			if(keepPosition)
				this.sequenceStyledTextWrapper.sequenceStyledText.setTopIndex(currentLine);
			// A final full redraw repaints the numbers, bars and strand-end labels drawn by the
			// paint listeners.
			this.sequenceStyledTextWrapper.redraw();
		}catch(Exception e){
			MessageDialog.openError((this.callbackComposite.getShell()), "Error", e.getClass().getCanonicalName()+"\n\n"+e.getCause()+"\n\n"+e.getMessage());
		}
	}
	/**
	 * Same rebuild as resetViewText, except that the redraw is requested before updateView, the
	 * line width is not reapplied, and no redraw follows.
	 */
	public void resetNucleotideViewText(boolean keepPosition){
		try{
			int currentLine = this.sequenceStyledTextWrapper.sequenceStyledText.getTopIndex();
			this.sequenceStyledTextWrapper.selectionMultirange.reset();
			this.sequenceStyledTextWrapper.sequenceStyledText.redraw();
			sequenceView.updateView(this.dna, this.gcode, new NullProgressMonitor());
			sequenceView.notifyListenersAfter();
			if(keepPosition)
				this.sequenceStyledTextWrapper.sequenceStyledText.setTopIndex(currentLine);
		}catch(Exception e){
			MessageDialog.openError((this.callbackComposite.getShell()), "Error", e.getClass().getCanonicalName()+"\n\n"+e.getCause()+"\n\n"+e.getMessage());
		}
	}
	/**
	 * Same steps as resetNucleotideViewText, with errors shown in a dialog.
	 */
	public void updateViewText(boolean keepPosition){
		try{
			int currentLine = this.sequenceStyledTextWrapper.sequenceStyledText.getTopIndex();
			this.sequenceStyledTextWrapper.selectionMultirange.reset();
			this.sequenceStyledTextWrapper.sequenceStyledText.redraw();
			sequenceView.updateView(this.dna, this.gcode, new NullProgressMonitor());
			sequenceView.notifyListenersAfter();
			if(keepPosition)
				this.sequenceStyledTextWrapper.sequenceStyledText.setTopIndex(currentLine);
		}catch(Exception e){
			MessageDialog.openError((this.callbackComposite.getShell()), "Error", e.getClass().getCanonicalName()+"\n\n"+e.getCause()+"\n\n"+e.getMessage());
		}
	}
	
	/**
	 * Rebuild under the caller's monitor, so it can run inside a progress dialog. Unlike the other
	 * rebuilds it has no try block, so exceptions reach the caller.
	 */
	public void updateViewText(boolean keepPosition,IProgressMonitor progressMonitor,boolean forked) {
		int currentLine = this.sequenceStyledTextWrapper.sequenceStyledText.getTopIndex();
		this.sequenceStyledTextWrapper.selectionMultirange.reset();
		this.sequenceStyledTextWrapper.sequenceStyledText.redraw();
		sequenceView.updateView(this.dna, this.gcode, progressMonitor);
		sequenceView.notifyListenersAfter();
		if(keepPosition)
			this.sequenceStyledTextWrapper.sequenceStyledText.setTopIndex(currentLine);
	}
	
	
	
	/**
	 * Adds a tab of ORF results. If the styled text was maximized, the maximized control is
	 * cleared so the annotations panel appears beside the sequence.
	 */
	public void addORFsAnnotationsTab(String tabName, List<List<Annotation>> annotations){
		annotationsComposite.addORFsAnnotationsTab(tabName, annotations);
		if(this.getMaximizedControl()!=null)
			this.setMaximizedControl(null);
	}
	
	/**
	 * Same as the ORF variant, for motif results.
	 */
	public void addMotifsAnnotationsTab(String tabName, List<List<Annotation>> annotations){
		annotationsComposite.addMotifsAnnotationsTab(tabName, annotations);
		if(this.getMaximizedControl()!=null)
			this.setMaximizedControl(null);
	}
	
	/**
	 * Hides the panel again by maximizing the styled text; its tabs stay open.
	 */
	public void closeAnnotationsComposite(){
		this.setMaximizedControl(this.sequenceStyledTextWrapper.sequenceStyledText);
	}
	
	@Override
	public void select(List<Annotation> seleccion) {
		sequenceStyledTextWrapper.select(seleccion);
	}

	public GeneticSequenceStyledTextWrapper getStyledTextWrapper() {
		return sequenceStyledTextWrapper;
	}

	@Override
	public AnnotationsComposite getAnnotationsComposite() {
		return annotationsComposite;
	}

	/**
	 * Non-static inner class, so its listeners read and change the outer dna, gcode, sequenceView,
	 * undoManager, annotationsComposite and hasUnsavedChanges directly. Unqualified calls such as
	 * getShell, getDisplay, getClientArea, getVerticalBar and setWeights resolve to the enclosing
	 * form.
	 */
	public class GeneticSequenceStyledTextWrapper{
		/**
		 * Starts unlocked, although the constructor removes the caret. The base, Delete and
		 * Backspace listeners, canCut, canPaste and deleteSelection all check this flag.
		 */
		private boolean locked = false;

		/**
		 * The styled text used in the view that wraps the DNA and displays the sequence.
		 */
		private StyledText sequenceStyledText;
		/**
		 * The minimal width weight for the DNA sequence part in the composite that wraps the DNA and displays the sequence.
		 */
		private int minWidthWeight;
		
		/**
		 * The standard swt caret
		 */
		private Caret stdCaret;
		
		//************For selection

		/**
		 * true if a selection is currently following the mouse
		 */
		private boolean isSelecting;
		/**
		 * The DNA line where the selection started
		 */
		private int selStartLine;
		/**
		 * The caret position where the selection started
		 */
		private int selStartPosition;
		/**
		 * The caret position where the selection ended
		 */
		private int selEndPosition;
		//************AminoAcidsStyles
		/**
		 * StyledText default colors
		 */
		private Color defaultForeground, defaultBackground;
		/**
		 * StyledText colors on selection
		 */
		private Color selectionForeground, selectionBackground;
		/**
		 * The foreground color for amino acids resulting from a start codon.
		 */
		private Color startAminosForeground;
		/**
		 * The foreground color for amino acids resulting from a stop codon.
		 */
		private Color stopAminosForeground;

		/**
		 * The line style listener used in the styledText of the view
		 * that wraps the DNA and displays the sequence.
		 */
		private GeneticSequenceCompositeLineStyleListener lineStyleListener;
		/**
		 * The multirange between the start and end caret positions.
		 */
		private Multirange selectionMultirange;

		/**
		 * Stays false until a Resize pass runs to its end. Each pass before then recomputes the
		 * minimum text width and caps the annotations panel, and the pass that sets the flag moves
		 * the caret to base 0.
		 */
		private boolean firstRunResized = false;

		/**
		 * Sets up everything in one pass. It creates the shared colors, number font and cursors
		 * and the styled text, formats the view in a forked progress dialog, and hooks up the
		 * content in a dialog on the UI thread. It then adds the line style listener, sizes the
		 * margins, and adds the key, resize, paint, mouse, selection and dispose listeners. If
		 * either dialog throws, the constructor returns and none of the later listeners exist.
		 */
		public GeneticSequenceStyledTextWrapper(GeneticSequenceSashForm parent)
		{
			/* The only colors needed */
			Color white = new Color(callbackComposite.getDisplay(), 255, 255, 255);
			// The default, selection and amino colors below are these same objects, not new ones;
			// only the two amino colors are later replaced, by their setters.
			Color black = new Color(callbackComposite.getDisplay(), 0, 0, 0);
			Color grey = new Color(callbackComposite.getDisplay(), 127, 127, 127);
			Color darkGrey = new Color(callbackComposite.getDisplay(), 80, 80, 80);
			Color red = new Color(callbackComposite.getDisplay(), 255, 0, 0);
			Color green = new Color(callbackComposite.getDisplay(), 0, 255, 0);
			Color blue = new Color(callbackComposite.getDisplay(), 0, 0, 255);

			/* Get the text font from JFaceResources registry */
			FontRegistry fr = JFaceResources.getFontRegistry();
			// First FontData of the JFace text font, the same font the styled text is given.
			FontData fd = fr.get(JFaceResources.TEXT_FONT).getFontData()[0];
			// One point smaller, so the position numbers drawn above each row stand apart from the
			// bases. numberFont belongs to the outer form and the dispose listener frees it.
			fd.setHeight(fd.getHeight() - 1);
			numberFont = new Font(getDisplay(), fd);

			/* Cursors for the different line types */
			Cursor cursorIBeam = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_IBEAM);
			// The mouse-move listener picks the I-beam over strand lines, the hand over frame
			// lines and the arrow elsewhere.
			Cursor cursorHand = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_HAND);
			Cursor cursorArrow = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_ARROW);

			/* Initialise selection variables */
			defaultForeground = black;
			defaultBackground = white;
			// Created before the styled text because the selection, key and paint listeners all
			// read it.
			selectionMultirange = new Multirange();

			/* Initializing the sequence styled text */
			sequenceStyledText = new StyledText(parent, SWT.V_SCROLL);

			/* No caret required in read-only mode */
			this.stdCaret = this.sequenceStyledText.getCaret();
			// The standard caret is kept in stdCaret so switchLock can restore it when the text is
			// unlocked.
			this.sequenceStyledText.setCaret(null);

			/* Use the JFace text font */
			this.sequenceStyledText.setFont(fr.get(JFaceResources.TEXT_FONT));

			/* Set the colors */
			this.sequenceStyledText.setBackground(defaultBackground);
			this.sequenceStyledText.setForeground(defaultForeground);

			/*
			 * The heaviest formatting operation is run inside a
			 * ProgressMonitorDialog.
			 */
			IRunnableWithProgress runnable = new IRunnableWithProgress()
			{
				// Runs on a worker thread because of the fork flag below; it only builds the view
				// and does not touch the widget.
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					try
					{
						// The total work equals the number of bases.
						monitor.beginTask("Formatting sequence. Please wait...", dna.getLength());
						// Assigns the outer sequenceView that every listener reads. The first
						// layout uses 100 symbols per line; the Resize listener later replaces
						// this with the count that fits the widget.
						sequenceView = new GeneticSequenceView(dna, gcode, 100, monitor);
					}
					finally
					{
						// done runs in a finally block, so the dialog closes even when formatting
						// throws.
						monitor.done();
					}
				}
			};

			try
			{
				ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
				// Forked and cancelable. Cancelling raises InterruptedException, and a failure
				// inside the runnable raises InvocationTargetException.
				progressMonitorDialog.run(true, true, runnable);
			}
			catch (InvocationTargetException e1)
			{
				// On failure the text is disposed and setup stops; sequenceView keeps whatever the
				// runnable had assigned.
				sequenceStyledText.dispose();
				return;
			}
			catch (InterruptedException e1)
			{
				// On cancel the view is dropped along with the text.
				sequenceView = null;
				sequenceStyledText.dispose();
				return;
			}

			IRunnableWithProgress runnable2 = new IRunnableWithProgress()
			{
				// Not forked, because setContent works on the widget, and SWT widgets may only be
				// touched from the UI thread.
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					try
					{
						monitor.beginTask("Displaying sequence. Please wait...", IProgressMonitor.UNKNOWN);
						// The view's listeners are notified before the view becomes the text's
						// content.
						sequenceView.notifyListenersAfter();
						sequenceStyledText.setContent(sequenceView);
					}
					finally
					{
						monitor.done();
					}
				}
			};

			try
			{
				ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
				// Runs on the UI thread; a cancel or an error still ends the constructor before
				// the remaining listeners are added.
				progressMonitorDialog.run(false, true, runnable2);
			}
			catch (InvocationTargetException e1)
			{
				return;
			}
			catch (InterruptedException e1)
			{
				return;
			}

			/* Setup the rest of the styled text */

			selectionForeground = white;
			selectionBackground = grey;
			startAminosForeground = blue;
			stopAminosForeground = red;

			// Receives this form, this wrapper and the four colors; updateAminoAcidsStyleListeners
			// and the colour setters later replace its start and stop colors.
			lineStyleListener = new GeneticSequenceCompositeLineStyleListener(parent, this,
					selectionForeground, selectionBackground,
					startAminosForeground, stopAminosForeground);
			sequenceStyledText.addLineStyleListener(lineStyleListener);

			// Sizes the margins before the first paint so the position numbers and strand-end
			// labels fit. Right after this the widget is made read-only, so every base change goes
			// through the verify key listeners below, which edit dna and rebuild the view.
			adjustMargins();

			// Disallow editing
			sequenceStyledText.setEditable(false);

			GridData sequenceStyledTextData = new GridData(SWT.FILL,
					SWT.FILL, true, true, 1, 1);
			// The text fills its grid cell in both directions and takes extra space.
			sequenceStyledText.setLayoutData(sequenceStyledTextData);

			/* Listener which moves the caret along a strand or frame when an arrow key is pressed */
			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener()
			{
				// Handles arrow keys on strand and frame lines only, replacing the widget's own
				// caret movement with moves by base or by residue through the view's position
				// mapping. Other keys and other line types pass through untouched, apart from the
				// Up-arrow check at the end.
				public void verifyKey(VerifyEvent event)
				{
					// The line under the caret, taken before any move, decides the branch.
					int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText
							.getCaretOffset());

					try
					{
						// On forward strand lines, Up and Down move by one displayed row of bases
						// and Left and Right move by one base. Example: with 60 symbols per line,
						// Up from position 130 moves to 70.
						if ((sequenceView.isDnaForwardLine(lineIndex) || sequenceView
								.isRnaForwardLine(lineIndex))
								&& (event.keyCode == SWT.ARROW_UP
										|| event.keyCode == SWT.ARROW_DOWN
										|| event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT))
						{
							// Cancelling the event stops the widget's own move, so the caret lands
							// on a base column and never on a block delimiter.
							event.doit = false;
		
							/* Reset the selection */
							selectionMultirange.reset();
							sequenceStyledText.redraw();

							int position = sequenceView
									.getNucleotidePositionAtOffset(sequenceStyledText.getCaretOffset());

							switch (event.keyCode)
							{
								case SWT.ARROW_UP:
									position -= sequenceView.getLineSymbolCount();
									break;

								case SWT.ARROW_DOWN:
									position += sequenceView.getLineSymbolCount();
									break;

								case SWT.ARROW_LEFT:
									position--;
									break;

								case SWT.ARROW_RIGHT:
									position++;
									break;

								default:
									/* Nothing */
							}

							// The moved position is mapped back to an offset on the forward
							// strand, so the caret stays on that strand.
							sequenceStyledText
									.setCaretOffset(sequenceView
											.getOffsetAtNucleotideForwardPosition(position));
							sequenceStyledText.showSelection();
						}
						else if (sequenceView.isDnaComplementLine(lineIndex)
								&& (event.keyCode == SWT.ARROW_UP
										|| event.keyCode == SWT.ARROW_DOWN
										|| event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT))
						{
							event.doit = false;
		
							/* Reset the selection */
							selectionMultirange.reset();
							sequenceStyledText.redraw();
		
							int position = sequenceView
									.getNucleotidePositionAtOffset(sequenceStyledText.getCaretOffset());
		
							switch (event.keyCode)
							{
								case SWT.ARROW_UP:
									// Complement positions come from getNucleotidePositionAtOffset
									// and are mapped back with the reverse-complement offset. They
									// count from the left as forward positions do, so the keys
									// move as on the forward strand.
									position -= sequenceView.getLineSymbolCount();
									break;

								case SWT.ARROW_DOWN:
									position += sequenceView.getLineSymbolCount();
									break;

								case SWT.ARROW_LEFT:
									position--;
									break;

								case SWT.ARROW_RIGHT:
									position++;
									break;

								default:
									/* Nothing */
							}
		
							// Mapped back through the reverse-complement offset, so the caret
							// stays on the complement line.
							sequenceStyledText.setCaretOffset(sequenceView
									.getOffsetAtNucleotideReverseComplementPosition(position));
							sequenceStyledText.showSelection();
						}
						else if (sequenceView.isFrameF3Line(lineIndex) && (event.keyCode == SWT.ARROW_UP
								|| event.keyCode == SWT.ARROW_DOWN
								|| event.keyCode == SWT.ARROW_LEFT
								|| event.keyCode == SWT.ARROW_RIGHT))
						{
							event.doit = false;
		
							/* Reset the selection */
							selectionMultirange.reset();
							sequenceStyledText.redraw();
		
							int position = sequenceView
									.getFrameF3PositionAtOffset(sequenceStyledText.getCaretOffset());
		
							switch (event.keyCode)
							{
								case SWT.ARROW_UP:
									// On forward frame lines, Up and Down step lineSymbolCount / 3
									// + 1 frame positions, which is 21 for 60 symbols per line.
									// Left adds one and Right subtracts one, the reverse of the
									// strand lines.
									position -= (sequenceView.getLineSymbolCount() / 3) + 1;
									break;

								case SWT.ARROW_DOWN:
									position += (sequenceView.getLineSymbolCount() / 3) + 1;
									break;

								case SWT.ARROW_LEFT:
									position++;
									break;

								case SWT.ARROW_RIGHT:
									position--;
									break;

								default:
									/* Nothing */
							}
		
							// Mapped back through the F3 position, which keeps the caret on the
							// same frame line.
							sequenceStyledText.setCaretOffset(sequenceView
									.getOffsetAtFrameF3Position(position));
							sequenceStyledText.showSelection();
						}
						else if (sequenceView.isFrameF2Line(lineIndex) && (event.keyCode == SWT.ARROW_UP
								|| event.keyCode == SWT.ARROW_DOWN
								|| event.keyCode == SWT.ARROW_LEFT
								|| event.keyCode == SWT.ARROW_RIGHT))
						{
							event.doit = false;
		
							/* Reset the selection */
							selectionMultirange.reset();
							sequenceStyledText.redraw();
		
							int position = sequenceView.getFrameF2PositionAtOffset(sequenceStyledText
									.getCaretOffset());
		
							switch (event.keyCode)
							{
								case SWT.ARROW_UP:
									position -= (sequenceView.getLineSymbolCount() / 3) + 1;
									break;

								case SWT.ARROW_DOWN:
									position += (sequenceView.getLineSymbolCount() / 3) + 1;
									break;

								case SWT.ARROW_LEFT:
									position++;
									break;

								case SWT.ARROW_RIGHT:
									position--;
									break;

								default:
									/* Nothing */
							}

							sequenceStyledText.setCaretOffset(sequenceView
									.getOffsetAtFrameF2Position(position));
							sequenceStyledText.showSelection();
						}
						else if (sequenceView.isFrameF1Line(lineIndex) && (event.keyCode == SWT.ARROW_UP
								|| event.keyCode == SWT.ARROW_DOWN
								|| event.keyCode == SWT.ARROW_LEFT
								|| event.keyCode == SWT.ARROW_RIGHT))
						{
							event.doit = false;
							
							/* Reset the selection */
							selectionMultirange.reset();
							sequenceStyledText.redraw();

							int position = sequenceView.getFrameF1PositionAtOffset(sequenceStyledText
									.getCaretOffset());

							switch (event.keyCode)
							{
								case SWT.ARROW_UP:
									position -= (sequenceView.getLineSymbolCount() / 3) + 1;
									break;

								case SWT.ARROW_DOWN:
									position += (sequenceView.getLineSymbolCount() / 3) + 1;
									break;

								case SWT.ARROW_LEFT:
									position++;
									break;

								case SWT.ARROW_RIGHT:
									position--;
									break;

								default:
									/* Nothing */
							}

							sequenceStyledText.setCaretOffset(sequenceView
									.getOffsetAtFrameF1Position(position));
							sequenceStyledText.showSelection();
						}
						else if (sequenceView.isFrameR1Line(lineIndex) && (event.keyCode == SWT.ARROW_UP
								|| event.keyCode == SWT.ARROW_DOWN
								|| event.keyCode == SWT.ARROW_LEFT
								|| event.keyCode == SWT.ARROW_RIGHT))
						{
							event.doit = false;

							/* Reset the selection */
							selectionMultirange.reset();
							sequenceStyledText.redraw();

							int position = sequenceView.getFrameR1PositionAtOffset(sequenceStyledText
									.getCaretOffset());

							switch (event.keyCode)
							{
								case SWT.ARROW_UP:
									// On reverse frame lines the signs flip: Up adds
									// lineSymbolCount / 3 + 1 positions and Down subtracts them,
									// while Left subtracts one and Right adds one.
									position += (sequenceView.getLineSymbolCount() / 3) + 1;
									break;

								case SWT.ARROW_DOWN:
									position -= (sequenceView.getLineSymbolCount() / 3) + 1;
									break;

								case SWT.ARROW_LEFT:
									position--;
									break;

								case SWT.ARROW_RIGHT:
									position++;
									break;

								default:
									/* Nothing */
							}

							sequenceStyledText.setCaretOffset(sequenceView
									.getOffsetAtFrameR1Position(position));
							sequenceStyledText.showSelection();
						}
						else if (sequenceView.isFrameR2Line(lineIndex) && (event.keyCode == SWT.ARROW_UP
								|| event.keyCode == SWT.ARROW_DOWN
								|| event.keyCode == SWT.ARROW_LEFT
								|| event.keyCode == SWT.ARROW_RIGHT))
						{
							event.doit = false;
		
							/* Reset the selection */
							selectionMultirange.reset();
							sequenceStyledText.redraw();
		
							int position = sequenceView.getFrameR2PositionAtOffset(sequenceStyledText
									.getCaretOffset());
		
							switch (event.keyCode)
							{
								case SWT.ARROW_UP:
									position += (sequenceView.getLineSymbolCount() / 3) + 1;
									break;

								case SWT.ARROW_DOWN:
									position -= (sequenceView.getLineSymbolCount() / 3) + 1;
									break;

								case SWT.ARROW_LEFT:
									position--;
									break;

								case SWT.ARROW_RIGHT:
									position++;
									break;

								default:
									/* Nothing */
							}
		
							sequenceStyledText.setCaretOffset(sequenceView
									.getOffsetAtFrameR2Position(position));
							sequenceStyledText.showSelection();
						}
						else if (sequenceView.isFrameR3Line(lineIndex) && (event.keyCode == SWT.ARROW_UP
								|| event.keyCode == SWT.ARROW_DOWN
								|| event.keyCode == SWT.ARROW_LEFT
								|| event.keyCode == SWT.ARROW_RIGHT))
						{
							event.doit = false;
		
							/* Reset the selection */
							selectionMultirange.reset();
							sequenceStyledText.redraw();
		
							int position = sequenceView.getFrameR3PositionAtOffset(sequenceStyledText
									.getCaretOffset());
		
							switch (event.keyCode)
							{
								case SWT.ARROW_UP:
									position += (sequenceView.getLineSymbolCount() / 3) + 1;
									break;

								case SWT.ARROW_DOWN:
									position -= (sequenceView.getLineSymbolCount() / 3) + 1;
									break;

								case SWT.ARROW_LEFT:
									position--;
									break;

								case SWT.ARROW_RIGHT:
									position++;
									break;

								default:
									/* Nothing */
							}
		
							sequenceStyledText.setCaretOffset(sequenceView
									.getOffsetAtFrameR3Position(position));
							sequenceStyledText.showSelection();
						}
					}
					catch (IndexOutOfBoundsException ex)
					{
						/* Ignore moves past either end of the sequence */
					}

					/* Don't let the user scroll above the top line */
					if (event.keyCode == SWT.ARROW_UP
							&& sequenceView.isTopLine(lineIndex - 1))
					{
						// Applies to every line type after the branches above, so Up is blocked on
						// any line whose previous line is the top line.
						event.doit = false;
					}
				}
			});

			/*
			 * Adjust the max char sizes and number of lines depending on the
			 * size of the client area
			 */
			sequenceStyledText.addListener(SWT.Resize, new Listener()
			{
				// Rewraps the view when the text area changes size. Until the first full pass it
				// also caps the annotations panel, and it rebuilds the view only when the number
				// of whole blocks per line changes.
				public void handleEvent(Event event)
				{
					// The old selection is dropped because a rewrap moves every offset.
					if (selectionMultirange().size() > 0)
					{
						selectionMultirange().reset();
					}

					/* Get the font metrics */
					GC gc = new GC(sequenceStyledText);
					FontMetrics fm = gc.getFontMetrics();
					gc.dispose();

					int avgCharWidth = fm.getAverageCharWidth();

					/*
					 * Resize the annotations panel the first time to allow
					 * room for the sequence.
					 */
					if (firstRunResized == false)
					{
						/* Allow room for 12 characters */
						int minWidth = avgCharWidth * 12 + sequenceStyledText.getIndent()
								+ sequenceStyledText.getRightMargin() * 2;

						// The width of the form's own vertical bar, if any, is added so the text
						// keeps its 12 characters beside it.
						if (getVerticalBar() != null)
						{
							minWidth += getVerticalBar().getSize().x;
						}

						/*
						 * minWidthWeight stores the weight percentage of the
						 * required minimum width for the styled text. It is
						 * also passed to setMaximumWidth() so the weights can
						 * be correctly calculated.
						 */
						minWidthWeight = (int) (((double) minWidth / (double) getClientArea().width) * 100d);

						// Example: a 200 px minimum in a 1000 px form gives minWidthWeight 20, so
						// the annotations composite may take at most 800 px and a weight of 80.
						// The cast truncates the percentage.
						annotationsComposite.setMaximumWidth(getClientArea().width - minWidth,
								100 - minWidthWeight);
					}

					// Example of the next two steps: client width 700, indent 40, right margin 40
					// and 8 px characters give (700 - 40 - 40 - 20) / 8 = 75, then 75 - 7 - 1 = 67
					// characters. Removing one character per ten matches the extra column per ten
					// bases that the number painter's 11-column step assumes.
					Rectangle sstRectangle = sequenceStyledText.getClientArea();

					/* Calculate how many chars fit in a line */
					int tempMaxCharsPerLine = ((sstRectangle.width - sequenceStyledText
							.getIndent() - sequenceStyledText.getRightMargin() - (sequenceStyledText
							.getRightMargin() / 2)) / avgCharWidth);
					int maxCharsPerLine = tempMaxCharsPerLine
							- (tempMaxCharsPerLine / 10) - 1;

					/*
					 * Ignore the event if less than 10 chars per line are being
					 * allowed
					 */
					if (maxCharsPerLine < 10)
					{
						// Too narrow to rewrap: the sash weights are reset to the stored minimum
						// share and the view keeps its current line width.
						setWeights(new int[] { minWidthWeight, 100 - minWidthWeight });
						return;
					}

					// Only whole blocks per line matter. Example with block size 10: 67 / 10 = 6
					// equals 60 / 10 = 6 for a current width of 60, so no rebuild happens.
					if (maxCharsPerLine
							/ sequenceView.getBlockSize() != sequenceView
							.getLineSymbolCount()
							/ sequenceView.getBlockSize())
					{
						IRunnableWithProgress runnable = new IRunnableWithProgress()
						{
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException
							{
								try
								{
									monitor.beginTask(
											"Resizing sequence. Please wait...",
											dna.getLength());
									// The fitted count is passed to the view as it is, not rounded
									// to a multiple of the block size.
									sequenceView.setLineSymbolCount(maxCharsPerLine);
									sequenceView.updateView(dna, gcode, monitor);
								}
								finally
								{
									monitor.done();
								}
							}
						};

						try
						{
							ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(
									getShell());
							// Runs on the UI thread and cannot be cancelled, so once started the
							// rebuild always finishes.
							progressMonitorDialog.run(false, false, runnable);
							// Listeners hear of the new text only after the dialog has returned.
							sequenceView.notifyListenersAfter();
						}
						catch (InvocationTargetException e)
						{
							return;
						}
						catch (InterruptedException e)
						{
							return;
						}
					}

					if (firstRunResized == false)
					{
						firstRunResized = true;

						/* Move the cursor to the 5' start of the line */
						sequenceStyledText.setCaretOffset(sequenceView
								.getOffsetAtNucleotideForwardPosition(0));
					}
				}
			});

			/* Paint listener to display the 5' and 3' markers */
			sequenceStyledText.addPaintListener(new PaintListener()
			{
				// Draws 5' and 3' labels beside the first forward strand line and the last one,
				// and swapped labels beside the complement when it is shown. An empty sequence
				// gets no labels.
				public void paintControl(PaintEvent event)
				{
					if (dna.getLength() == 0)
					{
						return;
					}

					String leftEnd = "5'";
					String rightEnd = "3'";

					if (dna.getDirectionality() == NucleotideSequenceDirectionality.C3_C5)
					{
						// For C3_C5 sequences the labels change sides.
						leftEnd = "3'";
						rightEnd = "5'";
					}

					int firstLine = sequenceView.getTopPadLineCount();
					int lastLine = sequenceStyledText.getLineCount() - 1;

					/* Adjust the lines for enabled options */
					if (sequenceView.isDnaComplementEnabled() || sequenceView.isRnaComplementEnabled())
						lastLine--;
					if (sequenceView.isFrameF1Enabled())
						firstLine++;
					if (sequenceView.isFrameF2Enabled())
						firstLine++;
					if (sequenceView.isFrameF3Enabled())
						firstLine++;
					if (sequenceView.isFrameR1Enabled())
						lastLine--;
					if (sequenceView.isFrameR2Enabled()) 
						lastLine--;
					if (sequenceView.isFrameR3Enabled())
						lastLine--;

					event.gc.setForeground(darkGrey);
					event.gc.setBackground(white);

					/* The line height and char width of the forward sequence font */
					int lineHeight = sequenceStyledText.getLineHeight();
					// The width of 'M' serves as the column width, the same convention
					// adjustMargins uses for this fixed-width text.
					int charWidth = event.gc.getAdvanceWidth('M');

					/* Get the pixels of the top of the first and last lines */
					int firstLinePixel = sequenceStyledText
							.getLinePixel(firstLine);
					int lastLinePixel = sequenceStyledText
							.getLinePixel(lastLine);

					// Labels are placed relative to the indent. Example: with 8 px columns, the
					// two-character left label starts (2 + 1) * 8 = 24 px to the left of the
					// indent.
					int leftMargin = sequenceStyledText.getIndent();

					/* Get the width of the line in pixels */
					int lastLineWidth = event.gc
							.stringExtent(sequenceStyledText.getLine(lastLine)).x;

					/* Add the 5' and 3' markers */
					event.gc.drawString(leftEnd, leftMargin
							- (charWidth * (leftEnd.length() + 1)),
							firstLinePixel);
					// The right label starts one column after the measured width of the last
					// strand line's text.
					event.gc.drawString(rightEnd, leftMargin + lastLineWidth
							+ charWidth, lastLinePixel);

					/*
					 * If complements are visible draw the opposite strand
					 * markers at one lineHeight below
					 */
					if (sequenceView.isDnaComplementEnabled() || sequenceView.isRnaComplementEnabled())
					{
						// The complement sits one line below its strand, so its labels are drawn
						// one lineHeight lower with the ends swapped.
						event.gc.drawString(rightEnd, leftMargin
								- (charWidth * (leftEnd.length() + 1)),
								firstLinePixel + lineHeight);
						event.gc.drawString(leftEnd, leftMargin + lastLineWidth
								+ charWidth, lastLinePixel + lineHeight);
					}
				}
			});

			/* Paint listener drawing bars at the block delimiters */
			sequenceStyledText.addPaintListener(new PaintListener()
			{
				public void paintControl(PaintEvent event)
				{
					// The delimiter string comes from the view, so the bars move with whatever
					// separator the view inserts between blocks.
					String searchString = sequenceView
							.getDelimiterString();
					int charWidth = event.gc.getAdvanceWidth('M');
					int lineHeight = sequenceStyledText.getLineHeight();

					// getLineIndex takes a y pixel, so the top margin's pixel yields the first
					// line under it, and the client height minus the bottom margin yields the last
					// visible line.
					int topMargin = sequenceStyledText.getTopMargin();

					/* The line index in the top margin */
					int topLineIndex = sequenceStyledText
							.getLineIndex(topMargin);

					/*
					 * Set the bottom coordinate of the last line shown on
					 * canvas
					 */
					int bottomLineIndex = sequenceStyledText
							.getLineIndex(sequenceStyledText.getClientArea().height
									- sequenceStyledText.getBottomMargin());

					String topLine = sequenceStyledText.getLine(topLineIndex);

					/* Paint the top margin */
					event.gc.setBackground(black);

					// A top line that starts above the margin is only partly visible, so its bars
					// start at the margin and are shortened. Example: lineHeight 16, margin 0 and
					// a line starting at -6 give a 10 px bar.
					if (sequenceStyledText.getLinePixel(topLineIndex) < topMargin)
					{
						int rectHeight = lineHeight
								- (topMargin - sequenceStyledText
										.getLinePixel(topLineIndex));

						int index = topLine.indexOf(searchString);
						while (index != -1)
						{
							int rectWidth = 3;
							// rectAddWidth is 3 / 2 + 3 % 2 = 2, so each bar is 2 px wide and
							// starts one pixel left of the column middle. Example: indent 40, 8 px
							// columns and a match at index 10 give a middle of 124 and a bar over
							// pixels 123 and 124.
							int rectAddWidth = (rectWidth / 2)
									+ (rectWidth % 2);
							int middlePixel = (sequenceStyledText.getIndent())
									+ (index * charWidth) + (charWidth / 2);

							event.gc.fillRectangle(middlePixel - rectWidth / 2,
									topMargin, rectAddWidth, rectHeight);

							// Searching again from index + 1 finds every later match, adjacent
							// ones included.
							index = topLine.indexOf(searchString, index + 1);
						}

						/*
						 * Add one to the top line to prevent placing the bar
						 * on the top margin twice
						 */
						topLineIndex++;
					}

					/*
					 * Paint the rest of the visible lines except the top one
					 * that was just painted
					 */
					for (int i = topLineIndex; i <= bottomLineIndex; i++)
					{
						/* The top pixel of the current line */
						int lineTopPixel = sequenceStyledText
								.getLinePixel(i);

						String line = sequenceStyledText.getLine(i);

						int index = line.indexOf(searchString);
						while (index != -1)
						{
							int rectWidth = 3;
							int rectAddWidth = (rectWidth / 2)
									+ (rectWidth % 2);
							int middlePixel = (sequenceStyledText.getIndent())
									+ (index * charWidth) + (charWidth / 2);

							// Lines that are fully visible get full-height bars.
							event.gc.fillRectangle(middlePixel - rectWidth / 2,
									lineTopPixel, rectAddWidth, lineHeight);

							index = line.indexOf(searchString, index + 1);
						}
					}
				}
			});

			/* Paint listener drawing the position numbers above the sequence lines */
			sequenceStyledText.addPaintListener(new PaintListener()
			{
				// Draws base position numbers in the smaller font above each sequence row, one
				// every 10 bases, from the top visible line to the bottom one.
				public void paintControl(PaintEvent event)
				{	
					if (dna.getLength() == 0)
					{
						return;
					}

					/* Find out the top and bottom lines to paint */
					Point bottomRightPixel = new Point(sequenceStyledText
							.getClientArea().width
							- sequenceStyledText.getRightMargin(),
							sequenceStyledText.getClientArea().height
									- sequenceStyledText.getBottomMargin());
					int bottomLine = sequenceStyledText
							.getLineIndex(bottomRightPixel.y);
					// topLine comes from the scroll index, while bottomLine comes from a pixel
					// position.
					int topLine = sequenceStyledText.getTopIndex();

					/* Adjust top and bottom line to avoid drawing clipping */
					if (topLine > 0)
					{
						// Numbers are drawn one line above their row, so a row just outside the
						// visible range can still show them; the range is widened by one line in
						// each direction, within the text.
						topLine--;
					}
					if (bottomLine < sequenceStyledText.getLineCount() - 1)
					{
						bottomLine++;
					}

					event.gc.setForeground(darkGrey);
					event.gc.setBackground(white);

					int lineHeight = sequenceStyledText.getLineHeight();
					int leftMargin = sequenceStyledText.getIndent();
					// The column width is measured before the font switch, because x positions
					// follow the sequence font while centring uses the number font.
					int sequenceCharWidth = event.gc.getAdvanceWidth('M');

					/* Set the font to smaller size for drawing sequence numbers */
					event.gc.setFont(numberFont);
					/*
					 * Reset the width of the char because the font has changed
					 */
					int numCharWidth = event.gc.getAdvanceWidth('M');

					for (int i = topLine; i <= bottomLine; i++)
					{
						if ((i % sequenceView.getLineSkip()) == 0)
						{
							int j = 0;
							int hPos = 0;
							// j runs up to the line symbol count inclusive, so a row's last label
							// equals the next row's first.
							while (j <= sequenceView.getLineSymbolCount())
							{
								int nextNumber = (sequenceView.getLineSymbolCount() * (i / sequenceView
										.getLineSkip()))
										+ j;
								// On the last row, labels beyond the sequence length are skipped.
								if (nextNumber <= dna.getLength())
								{
									String nextNumberString = numberFormat
											.format(nextNumber);
									// Each label is centred on its column: x is the indent plus
									// hPos columns, minus half the label's width, plus half a
									// digit. Example: "120" with 7 px digits shifts left by 3 * 7
									// / 2 - 7 / 2 = 10 - 3 = 7 px. y is one line above the strand
									// line, which sits topPadLineCount lines below line i.
									event.gc
											.drawString(
													nextNumberString,
													leftMargin
															+ (hPos * sequenceCharWidth)
															- (nextNumberString
																	.length()
																	* numCharWidth / 2)
															+ (numCharWidth / 2),
													sequenceStyledText
															.getLinePixel(i
																	+ sequenceView
																			.getTopPadLineCount())
															- lineHeight);
								}

								j += 10;
								/* 11 for the extra space(s) */
								hPos += 11;
							}
						}
					}
				}
			});

			/* This listener changes the cursor depending on the sequence shown */
			sequenceStyledText.addMouseMoveListener(new MouseMoveListener()
			{
				public void mouseMove(MouseEvent event)
				{
					// The cursor is chosen from the line under the pointer's y coordinate.
					int lineIndex = sequenceStyledText.getLineIndex(event.y);

					if (sequenceView.isDnaForwardLine(lineIndex)
							|| sequenceView.isDnaComplementLine(lineIndex)
							|| sequenceView.isRnaForwardLine(lineIndex)
							|| sequenceView.isRnaComplementLine(lineIndex))
					{
						sequenceStyledText.setCursor(cursorIBeam);
					}
					else if (sequenceView.isFrameF3Line(lineIndex)
							|| sequenceView.isFrameF2Line(lineIndex)
							|| sequenceView.isFrameF1Line(lineIndex)
							|| sequenceView.isFrameR1Line(lineIndex)
							|| sequenceView.isFrameR2Line(lineIndex)
							|| sequenceView.isFrameR3Line(lineIndex))
					{
						sequenceStyledText.setCursor(cursorHand);
					}
					else
					{
						sequenceStyledText.setCursor(cursorArrow);
					}
				}
			});

			/*
			 * Listener which inserts a base when a base key is pressed
			 */
			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener()
			{
				// Inserts a typed base on strand lines. On a DNA line the typed letter is stored
				// as it is for the forward strand and as its complement for the complement strand;
				// RNA letters are first turned into DNA bases. A strand selection is removed
				// first, then the view is rebuilt and the caret is placed just after the new base.
				public void verifyKey(VerifyEvent event)
				{
					try
					{
						/*
						 * Check that no modifier other than Shift was pressed
						 */
						if (!locked
								&& (event.stateMask == SWT.NONE || event.stateMask == SWT.MOD2))
						{
							// The line under the caret decides the strand. Shift is the only
							// modifier allowed, so upper-case letters still insert.
							int lineIndex = sequenceStyledText
									.getLineAtOffset(sequenceStyledText
											.getCaretOffset());

							if (sequenceView.isDnaForwardLine(lineIndex)
									|| sequenceView.isDnaComplementLine(lineIndex))
							{
								/*
								 * Check if the character entered is an upper
								 * or lower case base
								 */
								if (null == DNABase.valueOf(event.character))
								{
									// A character that is not a base leaves doit set, so the
									// widget and the other verify listeners, including the Delete
									// and Backspace one, still handle the key.
									return;
								}

								/* Prevent the key from being displayed */
								event.doit = false;

								/* Get the closest base to the caret */
								int caretOffset = sequenceStyledText
										.getCaretOffset();
								// A caret after the last character is pulled back onto it, so the
								// position lookup has a character to read.
								if (caretOffset > sequenceView.getCharCount() - 1)
								{
									caretOffset = sequenceView
											.getCharCount() - 1;
								}
								// Taken before the annotation tabs close, so the caret can be put
								// back on the same base afterwards.
								int position = sequenceView
										.getNucleotidePositionAtOffset(caretOffset);

								/*
								 * Check if the annotations panel(s) is open and
								 * save the current scroll position
								 */
								int topPixel = sequenceStyledText.getTopPixel();
								// If the user refuses, the key has already been consumed and
								// nothing changes.
								if (annotationsComposite.annotationTabsCount() > 0)
								{
									if (!closeAnnotations())
									{
										return;
									}

									/* Close all the annotations */
									annotationsComposite.closeAllTabs();

									/* Reset the position and top pixel */
									sequenceStyledText
											.setCaretOffset(sequenceView
													.getOffsetAtNucleotideForwardPosition(position));
									sequenceStyledText.setTopPixel(topPixel);
								}

								/*
								 * Set the current cursor position or the
								 * position at the START of any selection
								 */
								int selectionLineIndex = sequenceView
										.getLineAtOffset(selectionMultirange
												.getStart());

								int endPosition;
								// A selection that starts on a DNA strand line is deleted first,
								// so the typed base replaces it. Example: selected columns 4 to 6
								// remove bases 4, 5 and 6, and the new base goes in at 4.
								if (sequenceView.isDnaForwardLine(selectionLineIndex)
										|| sequenceView
												.isDnaComplementLine(selectionLineIndex))
								{
									/*
									 * If the selection is on one of these
									 * strands, remove what is selected
									 */
									int selectionStartOffset = selectionMultirange
											.getStart();
									int selectionEndOffset = selectionMultirange
											.getEnd();

									position = sequenceView
											.nucleotideColumnAtOffset(selectionStartOffset);
									endPosition = sequenceView
											.nucleotideColumnAtOffset(selectionEndOffset);

									undoManager.pushUndoAction(
									"RemoveSubsequence",
									dna.getSubsequence(position,
											endPosition), new Object[]
									{
										position, endPosition
									});
									dna.removeRange(position, endPosition + 1);
									hasUnsavedChanges = true;

									// When the deletion empties the sequence, the insert goes at
									// 0.
									if (dna.getLength() == 0)
									{
										position = 0;
									}
								}
								else
								{
									// Without a strand selection, a caret past the text appends at
									// the end; otherwise the base goes in at the caret's column.
									if (sequenceStyledText
											.getCaretOffset() > sequenceView
											.getCharCount() - 1)
									{
										position = dna.getLength();
									}
									else
									{
										position = sequenceView
												.nucleotideColumnAtOffset(sequenceStyledText
														.getCaretOffset());
									}
								}

								// Forward strand: the typed base itself is stored, and the same
								// base is kept in the undo entry.
								if (sequenceView.isDnaForwardLine(lineIndex))
								{
									undoManager.pushUndoAction(
											"InsertResidue", DNABase
													.valueOf(event.character),
											new Object[] { position });
									dna.add(position, DNABase
											.valueOf(event.character));
									hasUnsavedChanges = true;
									updateSequence();
								}
								else
								{
									// Complement strand: the complement of the typed base is
									// stored, so the complement line shows the letter that was
									// typed.
									undoManager
											.pushUndoAction(
													"InsertResidue",
													DNABase
															.valueOf(
																	event.character)
															.getComplementary(),
													new Object[] { position });
									dna
											.add(
													position,
													DNABase
															.valueOf(
																	event.character)
															.getComplementary());
									hasUnsavedChanges = true;
									updateSequence();
								}

								// Margins are checked before the rebuild, since a longer length
								// can need another digit, for example going from 99 to 100 bases.
								adjustMargins();
								resetViewText(true);

								// The caret goes one past the inserted base's offset, so typing
								// advances along the forward strand.
								if (sequenceView.isDnaForwardLine(lineIndex))
								{
									/* Get the offset of the changed base */
									sequenceStyledText
											.setCaretOffset(sequenceView
													.getOffsetAtNucleotideForwardPosition(position) + 1);

									/*
									 * If the caret has moved onto a new block,
									 * move an extra char
									 */
									if ((position + 1)
											% sequenceView
													.getBlockSize() == 0)
									{
										// Example: with block size 10, an insert at position 9
										// ends a block, so the caret also skips the delimiter
										// character.
										sequenceStyledText
												.setCaretOffset(sequenceStyledText
														.getCaretOffset() + 1);
									}

									sequenceStyledText.showSelection();
								}
								else
								{
									/* Get the offset of the changed base */
									sequenceStyledText
											.setCaretOffset(sequenceView
													.getOffsetAtNucleotideReverseComplementPosition(position) + 1);

									/*
									 * If the caret has moved onto a new block,
									 * move an extra char
									 */
									if ((position + 1)
											% sequenceView
													.getBlockSize() == 0)
									{
										// Same end-of-block skip as on the forward strand, using
										// the complement offset of the new base.
										sequenceStyledText
												.setCaretOffset(sequenceStyledText
														.getCaretOffset() + 1);
									}

									sequenceStyledText.showSelection();
								}
							}
							else if (sequenceView.isRnaForwardLine(lineIndex)
									|| sequenceView.isRnaComplementLine(lineIndex))
							{
								/*
								 * Check if the character entered is an upper
								 * or lower case base
								 */
								if (null == RNABase.valueOf(event.character))
								{
									// A character that is not an RNA base leaves the key to the
									// widget and the other listeners.
									return;
								}

								/* Prevent the key from being displayed */
								event.doit = false;

								/* Get the closest base to the caret */
								int caretOffset = sequenceStyledText
										.getCaretOffset();
								if (caretOffset > sequenceView.getCharCount() - 1)
								{
									caretOffset = sequenceView
											.getCharCount() - 1;
								}
								int position = sequenceView
										.getNucleotidePositionAtOffset(caretOffset);

								/*
								 * Check if the annotations panel(s) is open and
								 * save the current scroll position
								 */
								int topPixel = sequenceStyledText.getTopPixel();
								if (annotationsComposite.annotationTabsCount() > 0)
								{
									if (!closeAnnotations())
									{
										return;
									}

									/* Close all the annotations */
									annotationsComposite.closeAllTabs();

									/* Reset the position and top pixel */
									sequenceStyledText
											.setCaretOffset(sequenceView
													.getOffsetAtNucleotideForwardPosition(position));
									sequenceStyledText.setTopPixel(topPixel);
								}

								/*
								 * Set the current cursor position or the
								 * position at the START of any selection
								 */
								event.doit = false;
								int selectionLineIndex = sequenceView
										.getLineAtOffset(selectionMultirange
												.getStart());

								int endPosition;
								// A selection that starts on an RNA line is removed through
								// deleteSelection, which also rebuilds the view and moves the
								// caret, before the typed base goes in.
								if (sequenceView.isRnaForwardLine(selectionLineIndex)
										|| sequenceView.isRnaComplementLine(selectionLineIndex))
								{
									/*
									 * If the selection is on one of these
									 * strands, remove what is selected
									 */
									int selectionStartOffset = selectionMultirange
											.getStart();
									int selectionEndOffset = selectionMultirange
											.getEnd();

									position = sequenceView
											.nucleotideColumnAtOffset(selectionStartOffset);
									endPosition = sequenceView
											.nucleotideColumnAtOffset(selectionEndOffset);

									undoManager.pushUndoAction(
									"RemoveSubsequence",
									dna.getSubsequence(position,
											endPosition), new Object[]
									{
										position, endPosition
									});
									deleteSelection();

									if (dna.getLength() == 0)
									{
										position = 0;
									}
								}
								else
								{
									if (sequenceStyledText
											.getCaretOffset() > sequenceView
											.getCharCount() - 1)
									{
										position = dna.getLength();
									}
									else
									{
										position = sequenceView
												.nucleotideColumnAtOffset(sequenceStyledText
														.getCaretOffset());
									}
								}

								if (sequenceView.isRnaForwardLine(lineIndex))
								{
									// dna holds DNA bases, so the typed RNA letter is converted
									// with getReverseTranscript; the complement branch also takes
									// its complement.
									undoManager.pushUndoAction(
											"InsertResidue", RNABase
													.valueOf(event.character)
													.getReverseTranscript(),
											new Object[] { position });
									dna.add(position, RNABase
											.valueOf(event.character)
											.getReverseTranscript());
									hasUnsavedChanges = true;
									updateSequence();
								}
								else
								{
									undoManager
											.pushUndoAction(
													"InsertResidue",
													RNABase
															.valueOf(
																	event.character)
															.getReverseTranscript().getComplementary(),
													new Object[] { position });
									dna
											.add(
													position,
													RNABase
															.valueOf(
																	event.character)
															.getReverseTranscript().getComplementary());
									hasUnsavedChanges = true;
									updateSequence();
								}

								adjustMargins();
								resetViewText(true);

								// Caret placement mirrors the DNA branch above.
								if (sequenceView.isRnaForwardLine(lineIndex))
								{
									/* Get the offset of the changed base */
									sequenceStyledText
											.setCaretOffset(sequenceView
													.getOffsetAtNucleotideForwardPosition(position) + 1);

									/*
									 * If the caret has moved onto a new block,
									 * move an extra char
									 */
									if ((position + 1)
											% sequenceView
													.getBlockSize() == 0)
									{
										sequenceStyledText
												.setCaretOffset(sequenceStyledText
														.getCaretOffset() + 1);
									}

									sequenceStyledText.showSelection();
								}
								else
								{
									/* Get the offset of the changed base */
									sequenceStyledText
											.setCaretOffset(sequenceView
													.getOffsetAtNucleotideReverseComplementPosition(position) + 1);

									/*
									 * If the caret has moved onto a new block,
									 * move an extra char
									 */
									if ((position + 1)
											% sequenceView
													.getBlockSize() == 0)
									{
										sequenceStyledText
												.setCaretOffset(sequenceStyledText
														.getCaretOffset() + 1);
									}

									sequenceStyledText.showSelection();
								}
							}
						}
					}
					catch (Exception ex)
					{
						// Any failure in the insert path is shown with its class, cause and
						// message.
						MessageDialog.openError(callbackComposite
								.getShell(), "Error", ex.getClass().getName()
								+ "\n\n" + ex.getCause() + "\n\n"
								+ ex.getMessage());
					}
				}
			});

			/*
			 * Listener which removes a DNA base if delete or backspace is
			 * pressed
			 */
			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener()
			{
				// On Delete or Backspace, removes one base or the whole strand selection. Delete
				// removes the base at the caret and keeps the caret there; Backspace removes the
				// base before the caret and steps back. Example: with the caret at position 5,
				// Delete removes base 5, while Backspace removes base 4 and leaves the caret at 4.
				public void verifyKey(VerifyEvent event)
				{
					try
					{
						if (event.character != SWT.DEL
								&& event.character != SWT.BS)
						{
							return;
						}

						/* Prevent the key from being used */
						event.doit = false;

						// doit was cleared before the lock and line checks, so Delete and
						// Backspace never reach the widget, even when locked or on a frame or
						// number line.
						int lineIndex = sequenceStyledText
								.getLineAtOffset(sequenceStyledText
										.getCaretOffset());

						if (!locked
								&& (sequenceView.isDnaForwardLine(lineIndex) || sequenceView
										.isRnaForwardLine(lineIndex)))
						{
							/* Get the closest base to the caret */
							int caretOffset = sequenceStyledText
									.getCaretOffset();
							if (caretOffset > sequenceView.getCharCount() - 1)
							{
								caretOffset = sequenceView
										.getCharCount() - 1;
							}
							int position = sequenceView
									.getNucleotidePositionAtOffset(caretOffset);

							/*
							 * Check if the annotations panel(s) is open and
							 * save the current scroll position
							 */
							int topPixel = sequenceStyledText.getTopPixel();
							// Same confirmation as in the insert listener; refusing leaves the
							// sequence unchanged.
							if (annotationsComposite.annotationTabsCount() > 0)
							{
								if (!closeAnnotations())
								{
									return;
								}

								/* Close all the annotations */
								annotationsComposite.closeAllTabs();

								/* Reset the position and top pixel */
								sequenceStyledText
										.setCaretOffset(sequenceView
												.getOffsetAtNucleotideForwardPosition(position));
								sequenceStyledText.setTopPixel(topPixel);
							}

							/*
							 * Check for a selected region. If it exists remove
							 * it and return
							 */
							int selectionLineIndex = sequenceView
									.getLineAtOffset(selectionMultirange
											.getStart());

							// A non-empty selection that starts on a forward line is deleted whole
							// instead of a single base; deleteSelection pushes its own undo entry
							// and rebuilds.
							if (selectionMultirange.getTotalLength() > 0
									&& (sequenceView.isDnaForwardLine(selectionLineIndex) || sequenceView
											.isRnaForwardLine(selectionLineIndex)))
							{
								deleteSelection();
								return;
							}

							/*
							 * If it is a delete a position should not exceed
							 * the length
							 */
							if (event.character == SWT.DEL
									&& position < dna.getLength())
							{
								/* Save the undo info and remove the base */
								undoManager.pushUndoAction(
								"RemoveResidue", dna.get(position), new Object[]
								{
									position
								});
								// Undo puts the stored base back at the same position.
								dna.remove(position);
							}
							else if (event.character == SWT.BS && position > 0)
							{
								/* Save the undo info and remove the base */
								undoManager.pushUndoAction(
								"RemoveResidue", dna.get(position - 1), new Object[]
								{
									position - 1
								});
								// The removed base is the one before the caret; Backspace at
								// position 0 falls through to the branch that does nothing.
								dna.remove(position - 1);
							}
							else
							{
								/* Otherwise do nothing */
								return;
							}

							// Same rebuild order as the insert path: length-dependent state first,
							// then the margins, then the text.
							hasUnsavedChanges = true;
							updateSequence();
							adjustMargins();
							resetViewText(true);

							if (event.character == SWT.DEL)
							{
								sequenceStyledText
										.setCaretOffset(sequenceView
												.getOffsetAtNucleotideForwardPosition(position));
								sequenceStyledText.showSelection();
							}
							else
							{
								sequenceStyledText
										.setCaretOffset(sequenceView
												.getOffsetAtNucleotideForwardPosition(position - 1));
								sequenceStyledText.showSelection();
							}
						}
						else if (!locked
								&& (sequenceView.isDnaComplementLine(lineIndex) || sequenceView
										.isRnaComplementLine(lineIndex)))
						{
							/* Get the closest base to the caret */
							int caretOffset = sequenceStyledText
									.getCaretOffset();
							if (caretOffset > sequenceView.getCharCount() - 1)
							{
								caretOffset = sequenceView
										.getCharCount() - 1;
							}
							int position = sequenceView
									.getNucleotidePositionAtOffset(caretOffset);

							/*
							 * Check if the annotations panel(s) is open and
							 * save the current scroll position
							 */
							int topPixel = sequenceStyledText.getTopPixel();
							if (annotationsComposite.annotationTabsCount() > 0)
							{
								if (!closeAnnotations())
								{
									return;
								}

								/* Close all the annotations */
								annotationsComposite.closeAllTabs();

								/* Reset the position and top pixel */
								sequenceStyledText
										.setCaretOffset(sequenceView
												.getOffsetAtNucleotideForwardPosition(position));
								sequenceStyledText.setTopPixel(topPixel);
							}

							/*
							 * Check for a selected region. If it exists remove
							 * it and return
							 */
							int selectionLineIndex = sequenceView
									.getLineAtOffset(selectionMultirange
											.getStart());
							// Same rule on the complement strand: a selection that starts there is
							// removed whole.
							if (selectionMultirange.getTotalLength() > 0
									&& (sequenceView.isDnaComplementLine(selectionLineIndex) || sequenceView
											.isRnaComplementLine(selectionLineIndex)))
							{
								deleteSelection();
								return;
							}

							/*
							 * If it is a delete a position should not exceed
							 * the length
							 */
							if (event.character == SWT.DEL && position < dna.getLength())
							{
								/* Save the undo info and remove the base */
								undoManager.pushUndoAction(
								"RemoveResidue", dna.get(position), new Object[]
								{
									position
								});
								// Complement positions are the forward positions of the bases
								// they pair with, so the base under the caret is removed.
								dna.remove(position);
								hasUnsavedChanges = true;
								updateSequence();
								adjustMargins();
							}
							else if (event.character == SWT.BS
									&& position > 0)
							{
								/* Save the undo info and remove the base */
								undoManager.pushUndoAction(
								"RemoveResidue", dna.get(position - 1), new Object[]
								{
									position - 1
								});
								dna.remove(position - 1);
								hasUnsavedChanges = true;
								adjustMargins();
								updateSequence();
							}
							else
							{
								/* Otherwise do nothing */
								return;
							}

							// One rebuild serves both branches above.
							resetViewText(true);

							// As on the forward strand, DEL keeps the caret at position and BS
							// steps it back one position.
							if (event.character == SWT.DEL)
							{
								sequenceStyledText
										.setCaretOffset(sequenceView
												.getOffsetAtNucleotideReverseComplementPosition(position));
								sequenceStyledText.showSelection();
							}
							else
							{
								sequenceStyledText
										.setCaretOffset(sequenceView
												.getOffsetAtNucleotideReverseComplementPosition(position - 1));
								sequenceStyledText.showSelection();
							}
						}
					}
					catch (Exception ex)
					{
						// Unlike the insert listener, this dialog shows only the class and the
						// message.
						MessageDialog.openError(callbackComposite
								.getShell(), "Error", ex.getClass().getName()
								+ "\n\n" + ex.getMessage());
					}
				}
			});

			/*
			 * A SelectionListener which removes the system-created selection
			 * immediately
			 */
			sequenceStyledText
					.addSelectionListener(new SelectionAdapter()
					{
						// StyledText reports its own selection as a start offset in x and an end
						// offset in y. It is collapsed to whichever end holds the caret, so the
						// highlighting comes from the Multirange alone; when the caret is at
						// neither end the event is left as it is.
						@Override
						public void widgetSelected(SelectionEvent event)
						{
							try
							{
								int caretOffset = sequenceStyledText
										.getCaretOffset();
								if (caretOffset == event.y)
								{
									sequenceStyledText
											.setSelection(event.y, event.y);
								}
								else if (caretOffset == event.x)
								{
									sequenceStyledText
											.setSelection(event.x, event.x);
								}
							}
							catch (IllegalArgumentException e)
							{
								/* Ignore invalid selection offsets */
							}
						}
					});

			/*
			 * MouseListener to start selection and move the cursor
			 */
			sequenceStyledText.addMouseListener(new MouseAdapter()
			{
				// A single left click starts a new selection: the old one is cleared, selecting
				// turns on, and the start position and its line are recorded for mouseMove. Double
				// clicks have a count of 2 and are handled by the other mouse listener.
				@Override
				public void mouseDown(MouseEvent event)
				{
					if (event.count == 1 && event.button == 1)
					{
						/* Reset the selection */
						selectionMultirange.reset();
						sequenceStyledText.redraw();

						isSelecting = true;
						try
						{
							// getOffsetAtLocation throws IllegalArgumentException for a point with
							// no character under it, which the catch below handles.
							int startOffset = sequenceStyledText
									.getOffsetAtLocation(new Point(event.x,
											event.y));

							int startLine = sequenceStyledText
									.getLineAtOffset(startOffset);

							// Each line type maps the click to a position of its own kind, a base
							// index on strands and a residue index on frames. A click past the
							// last character clamps to the end, either the sequence length or the
							// frame length.
							if (sequenceView.isDnaForwardLine(startLine))
							{
								if (startOffset > sequenceView.getCharCount() - 1)
								{
									selStartPosition = dna.getLength();
								}
								else
								{
									selStartPosition = sequenceView
											.getNucleotidePositionAtOffset(startOffset);
								}

								// The line is read back from the chosen position's offset, not
								// from the click itself, so a clamped click records the line where
								// that position lies. mouseMove extends the selection only when
								// its end is on the same type of line.
								selStartLine = sequenceStyledText
										.getLineAtOffset(sequenceView
												.getOffsetAtNucleotideForwardPosition(selStartPosition));
							}
							else if (sequenceView.isRnaForwardLine(startLine))
							{
								if (startOffset > sequenceView.getCharCount() - 1)
								{
									selStartPosition = dna.getLength();
								}
								else
								{
									selStartPosition = sequenceView
											.getNucleotidePositionAtOffset(startOffset);
								}

								selStartLine = sequenceStyledText
										.getLineAtOffset(sequenceView
												.getOffsetAtNucleotideForwardPosition(selStartPosition));
							}
							else if (sequenceView.isDnaComplementLine(startLine))
							{
								if (startOffset > sequenceView.getCharCount() - 1)
								{
									selStartPosition = dna.getLength();
								}
								else
								{
									selStartPosition = sequenceView
											.getNucleotidePositionAtOffset(startOffset);
								}

								selStartLine = sequenceStyledText
										.getLineAtOffset(sequenceView
												.getOffsetAtNucleotideReverseComplementPosition(selStartPosition));
							}
							else if (sequenceView.isRnaComplementLine(startLine))
							{
								if (startOffset > sequenceView.getCharCount() - 1)
								{
									selStartPosition = dna.getLength();
								}
								else
								{
									selStartPosition = sequenceView
											.getNucleotidePositionAtOffset(startOffset);
								}

								selStartLine = sequenceStyledText
										.getLineAtOffset(sequenceView
												.getOffsetAtNucleotideReverseComplementPosition(selStartPosition));
							}
							else if (sequenceView.isFrameF1Line(startLine))
							{
								if (startOffset > sequenceView.getCharCount() - 1)
								{
									selStartPosition = frame1Length;
								}
								else
								{
									selStartPosition = sequenceView
											.getFrameF1PositionAtOffset(startOffset);
								}

								selStartLine = sequenceStyledText
										.getLineAtOffset(sequenceView
												.getOffsetAtFrameF1Position(selStartPosition));
							}
							else if (sequenceView.isFrameF2Line(startLine))
							{
								if (startOffset > sequenceView.getCharCount() - 1)
								{
									selStartPosition = frame2Length;
								}
								else
								{
									selStartPosition = sequenceView
											.getFrameF2PositionAtOffset(startOffset);
								}

								selStartLine = sequenceStyledText
										.getLineAtOffset(sequenceView
												.getOffsetAtFrameF2Position(selStartPosition));
							}
							else if (sequenceView.isFrameF3Line(startLine))
							{
								if (startOffset > sequenceView.getCharCount() - 1)
								{
									selStartPosition = frame3Length;
								}
								else
								{
									selStartPosition = sequenceView
											.getFrameF3PositionAtOffset(startOffset);
								}

								selStartLine = sequenceStyledText
										.getLineAtOffset(sequenceView
												.getOffsetAtFrameF3Position(selStartPosition));
							}
							else if (sequenceView.isFrameR1Line(startLine))
							{
								if (startOffset > sequenceView.getCharCount() - 1)
								{
									// A start click on a reverse frame clamps to the same
									// forward-frame length, while mouseMove clamps a reverse-frame
									// end to 0.
									selStartPosition = frame1Length;
								}
								else
								{
									selStartPosition = sequenceView
											.getFrameR1PositionAtOffset(startOffset);
								}

								selStartLine = sequenceStyledText
										.getLineAtOffset(sequenceView
												.getOffsetAtFrameR1Position(selStartPosition));
							}
							else if (sequenceView.isFrameR2Line(startLine))
							{
								if (startOffset > sequenceView.getCharCount() - 1)
								{
									selStartPosition = frame2Length;
								}
								else
								{
									selStartPosition = sequenceView
											.getFrameR2PositionAtOffset(startOffset);
								}

								selStartLine = sequenceStyledText
										.getLineAtOffset(sequenceView
												.getOffsetAtFrameR2Position(selStartPosition));
							}
							else if (sequenceView.isFrameR3Line(startLine))
							{
								if (startOffset > sequenceView.getCharCount() - 1)
								{
									selStartPosition = frame3Length;
								}
								else
								{
									selStartPosition = sequenceView
											.getFrameR3PositionAtOffset(startOffset);
								}

								selStartLine = sequenceStyledText
										.getLineAtOffset(sequenceView
												.getOffsetAtFrameR3Position(selStartPosition));
							}
						}
						catch (Exception e)
						{
							// Any lookup failure cancels the drag before it starts.
							isSelecting = false;
						}
					}
				}

				@Override
				public void mouseUp(MouseEvent event)
				{
					// Releasing the left button ends the drag, and a non-empty selection is copied
					// to the selection clipboard, leaving the main clipboard alone.
					if (event.button == 1)
					{
						/*
						 * Stop selecting and copy to the selection clipboard
						 * if highlighted
						 */
						if (isSelecting)
						{
							isSelecting = false;
							if (canCopy())
							{
								copy(DND.SELECTION_CLIPBOARD);
							}
						}
					}
				}
			});

			/*
			 * MouseMoveListener extending the selection while dragging
			 */
			sequenceStyledText.addMouseMoveListener(new MouseMoveListener()
			{
				// Extends the selection while dragging. The end position is computed on the line
				// type under the pointer, and the range is applied only when the start was on the
				// same type of line, so dragging onto another kind of line leaves the last
				// selection in place.
				public void mouseMove(MouseEvent event)
				{
					try
					{
						if (isSelecting)
						{
							int endOffset = sequenceStyledText
									.getOffsetAtLocation(new Point(event.x,
											event.y));

							int endLine = sequenceStyledText
									.getLineAtOffset(endOffset);

							if (sequenceView.isDnaForwardLine(endLine))
							{
								if (endOffset > sequenceView.getCharCount() - 1)
								{
									selEndPosition = dna.getLength();
								}
								else
								{
									selEndPosition = sequenceView
											.getNucleotidePositionAtOffset(endOffset);
								}

								if (sequenceView.isDnaForwardLine(selStartLine))
								{
									// selectDna treats its second argument as exclusive, so
									// dragging from base 3 to base 7 selects bases 3 to 6, like a
									// text caret sitting between characters.
									if (selStartPosition < selEndPosition)
									{
										selectDna(selStartPosition, selEndPosition, false);
									}
									else
									{
										selectDna(selEndPosition, selStartPosition, false);
									}
								}
							}
							else if (sequenceView.isRnaForwardLine(endLine))
							{
								if (endOffset > sequenceView.getCharCount() - 1)
								{
									selEndPosition = dna.getLength();
								}
								else
								{
									selEndPosition = sequenceView
											.getNucleotidePositionAtOffset(endOffset);
								}

								if (sequenceView.isRnaForwardLine(selStartLine))
								{
									if (selStartPosition < selEndPosition)
									{
										selectDna(selStartPosition, selEndPosition, false);
									}
									else
									{
										selectDna(selEndPosition, selStartPosition, false);
									}
								}
							}
							else if (sequenceView.isDnaComplementLine(endLine))
							{
								if (endOffset > sequenceView.getCharCount() - 1)
								{
									selEndPosition = dna.getLength();
								}
								else
								{
									selEndPosition = sequenceView
											.getNucleotidePositionAtOffset(endOffset);
								}

								if (sequenceView.isDnaComplementLine(selStartLine))
								{
									// Complement strands use the same ordering through selectDnaR.
									if (selStartPosition < selEndPosition)
									{
										selectDnaR(selStartPosition, selEndPosition, false);
									}
									else
									{
										selectDnaR(selEndPosition, selStartPosition, false);
									}
								}
							}
							else if (sequenceView.isRnaComplementLine(endLine))
							{
								if (endOffset > sequenceView.getCharCount() - 1)
								{
									selEndPosition = dna.getLength();
								}
								else
								{
									selEndPosition = sequenceView
											.getNucleotidePositionAtOffset(endOffset);
								}

								if (sequenceView.isRnaComplementLine(selStartLine))
								{
									if (selStartPosition < selEndPosition)
									{
										selectDnaR(selStartPosition, selEndPosition, false);
									}
									else
									{
										selectDnaR(selEndPosition, selStartPosition, false);
									}
								}
							}
							else if (sequenceView.isFrameF1Line(endLine))
							{
								if (endOffset > sequenceView.getCharCount() - 1)
								{
									/* Clip to the end of the sequence */
									selEndPosition = frame1Length - 1;
								}
								else
								{
									selEndPosition = sequenceView
											.getFrameF1PositionAtOffset(endOffset);
								}

								// Example: dragging on F1 from residue 2 to residue 5 calls
								// selectFrameF1(2, 6), which covers residues 2 through 5.
								if (sequenceView.isFrameF1Line(selStartLine))
								{
									if (selStartPosition < selEndPosition)
									{
										/* +1 to include the caret position */
										selectFrameF1(selStartPosition, selEndPosition + 1, false);
									}
									else
									{
										/* +1 on the start position to include it */
										selectFrameF1(selEndPosition, selStartPosition + 1, false);
									}
								}
							}
							else if (sequenceView.isFrameF2Line(endLine))
							{
								if (endOffset > sequenceView.getCharCount() - 1)
								{
									/* Clip to the end of the sequence */
									selEndPosition = frame2Length - 1;
								}
								else
								{
									selEndPosition = sequenceView
											.getFrameF2PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameF2Line(selStartLine))
								{
									if (selStartPosition < selEndPosition)
									{
										/* +1 to include the caret position */
										selectFrameF2(selStartPosition, selEndPosition + 1, false);
									}
									else
									{
										/* +1 on the start position to include it */
										selectFrameF2(selEndPosition, selStartPosition + 1, false);
									}
								}
							}
							else if (sequenceView.isFrameF3Line(endLine))
							{
								if (endOffset > sequenceView.getCharCount() - 1)
								{
									/* Clip to the end of the sequence */
									selEndPosition = frame3Length - 1;
								}
								else
								{
									selEndPosition = sequenceView
											.getFrameF3PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameF3Line(selStartLine))
								{
									if (selStartPosition < selEndPosition)
									{
										/* +1 to include the caret position */
										selectFrameF3(selStartPosition, selEndPosition + 1, false);
									}
									else
									{
										/* +1 on the start position to include it */
										selectFrameF3(selEndPosition, selStartPosition + 1, false);
									}
								}
							}
							else if (sequenceView.isFrameR1Line(endLine))
							{
								// On reverse frames a drag past the text clips to position 0,
								// while forward frames clip to their last residue.
								if (endOffset > sequenceView.getCharCount() - 1)
								{
									/* Clip to the end of the sequence */
									selEndPosition = 0;
								}
								else
								{
									selEndPosition = sequenceView
											.getFrameR1PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameR1Line(selStartLine))
								{
									if (selStartPosition < selEndPosition)
									{
										/* +1 to include the caret position */
										selectFrameR1(selStartPosition, selEndPosition + 1, false);
									}
									else
									{
										/* +1 on the start position to include it */
										selectFrameR1(selEndPosition, selStartPosition + 1, false);
									}
								}
							}
							else if (sequenceView.isFrameR2Line(endLine))
							{
								if (endOffset > sequenceView.getCharCount() - 1)
								{
									/* Clip to the end of the sequence */
									selEndPosition = 0;
								}
								else
								{
									selEndPosition = sequenceView
											.getFrameR2PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameR2Line(selStartLine))
								{
									if (selStartPosition < selEndPosition)
									{
										/* +1 to include the caret position */
										selectFrameR2(selStartPosition, selEndPosition + 1, false);
									}
									else
									{
										/* +1 on the start position to include it */
										selectFrameR2(selEndPosition, selStartPosition + 1, false);
									}
								}
							}
							else if (sequenceView.isFrameR3Line(endLine))
							{
								if (endOffset > sequenceView.getCharCount() - 1)
								{
									/* Clip to the end of the sequence */
									selEndPosition = 0;
								}
								else
								{
									selEndPosition = sequenceView
											.getFrameR3PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameR3Line(selStartLine))
								{
									if (selStartPosition < selEndPosition)
									{
										/* +1 to include the caret position */
										selectFrameR3(selStartPosition, selEndPosition + 1, false);
									}
									else
									{
										/* +1 on the start position to include it */
										selectFrameR3(selEndPosition, selStartPosition + 1, false);
									}
								}
							}
						}
					}
					catch (IllegalArgumentException e)
					{
						/* Ignore locations outside the text */
					}
				}
			});

			/* MouseListener to select a whole strand or frame on double click */
			sequenceStyledText.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseDoubleClick(MouseEvent event)
				{
					try
					{
						/* Get the line under the mouse */
						int lineIndex = sequenceStyledText
								.getLineAtOffset(sequenceStyledText
										.getOffsetAtLocation(new Point(
												event.x, event.y)));

						if (event.button == 1
								&& (sequenceView.isDnaForwardLine(lineIndex) || sequenceView
										.isRnaForwardLine(lineIndex)))
						{
							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText
									.getLineCount(); i++)
							{
								if (sequenceView.isDnaForwardLine(i)
										|| sequenceView.isRnaForwardLine(i))
								{
									for (int j = i; j < sequenceStyledText
											.getLineCount(); j += sequenceView
											.getLineSkip())
									{
										int lineStart = sequenceStyledText
												.getOffsetAtLine(j);
										int lineLength = sequenceStyledText
												.getLine(j).length();
										selectionMultirange.add(lineStart,
												lineLength);
									}
									// Only the first matching line starts the walk; the others are
									// reached by stepping lineSkip.
									break;
								}
							}

							sequenceStyledText.redraw();
						}
						else if (event.button == 1
								&& (sequenceView.isDnaComplementLine(lineIndex) || sequenceView
										.isRnaComplementLine(lineIndex)))
						{
							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText
									.getLineCount(); i++)
							{
								if (sequenceView.isDnaComplementLine(i)
										|| sequenceView.isRnaComplementLine(i))
								{
									for (int j = i; j < sequenceStyledText
											.getLineCount(); j += sequenceView
											.getLineSkip())
									{
										int lineStart = sequenceStyledText
												.getOffsetAtLine(j);
										int lineLength = sequenceStyledText
												.getLine(j).length();
										selectionMultirange.add(lineStart,
												lineLength);
									}
									break;
								}
							}

							sequenceStyledText.redraw();
						}
						else if (event.button == 1
								&& sequenceView.isFrameF3Line(lineIndex))
						{
							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText
									.getLineCount(); i++)
							{
								if (sequenceView.isFrameF3Line(i))
								{
									for (int j = i; j < sequenceStyledText
											.getLineCount(); j += sequenceView
											.getLineSkip())
									{
										int lineStart = sequenceStyledText
												.getOffsetAtLine(j);
										int lineLength = sequenceStyledText
												.getLine(j).length();
										selectionMultirange.add(lineStart,
												lineLength);
									}
									break;
								}
							}

							sequenceStyledText.redraw();
						}
						else if (event.button == 1
								&& sequenceView.isFrameF2Line(lineIndex))
						{
							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText
									.getLineCount(); i++)
							{
								if (sequenceView.isFrameF2Line(i))
								{
									for (int j = i; j < sequenceStyledText
											.getLineCount(); j += sequenceView
											.getLineSkip())
									{
										int lineStart = sequenceStyledText
												.getOffsetAtLine(j);
										int lineLength = sequenceStyledText
												.getLine(j).length();
										selectionMultirange.add(lineStart,
												lineLength);
									}
									break;
								}
							}

							sequenceStyledText.redraw();
						}
						else if (event.button == 1
								&& sequenceView.isFrameF1Line(lineIndex))
						{
							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText
									.getLineCount(); i++)
							{
								if (sequenceView.isFrameF1Line(i))
								{
									for (int j = i; j < sequenceStyledText
											.getLineCount(); j += sequenceView
											.getLineSkip())
									{
										int lineStart = sequenceStyledText
												.getOffsetAtLine(j);
										int lineLength = sequenceStyledText
												.getLine(j).length();
										selectionMultirange.add(lineStart,
												lineLength);
									}
									break;
								}
							}

							sequenceStyledText.redraw();
						}
						else if (event.button == 1
								&& sequenceView.isFrameR1Line(lineIndex))
						{
							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText
									.getLineCount(); i++)
							{
								if (sequenceView.isFrameR1Line(i))
								{
									for (int j = i; j < sequenceStyledText
											.getLineCount(); j += sequenceView
											.getLineSkip())
									{
										int lineStart = sequenceStyledText
												.getOffsetAtLine(j);
										int lineLength = sequenceStyledText
												.getLine(j).length();
										selectionMultirange.add(lineStart,
												lineLength);
									}
									break;
								}
							}

							sequenceStyledText.redraw();
						}
						else if (event.button == 1
								&& sequenceView.isFrameR2Line(lineIndex))
						{
							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText
									.getLineCount(); i++)
							{
								if (sequenceView.isFrameR2Line(i))
								{
									for (int j = i; j < sequenceStyledText
											.getLineCount(); j += sequenceView
											.getLineSkip())
									{
										int lineStart = sequenceStyledText
												.getOffsetAtLine(j);
										int lineLength = sequenceStyledText
												.getLine(j).length();
										selectionMultirange.add(lineStart,
												lineLength);
									}
									break;
								}
							}

							sequenceStyledText.redraw();
						}
						else if (event.button == 1
								&& sequenceView.isFrameR3Line(lineIndex))
						{
							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText
									.getLineCount(); i++)
							{
								if (sequenceView.isFrameR3Line(i))
								{
									for (int j = i; j < sequenceStyledText
											.getLineCount(); j += sequenceView
											.getLineSkip())
									{
										int lineStart = sequenceStyledText
												.getOffsetAtLine(j);
										int lineLength = sequenceStyledText
												.getLine(j).length();
										selectionMultirange.add(lineStart,
												lineLength);
									}
									break;
								}
							}

							sequenceStyledText.redraw();
						}
					}
					catch (Exception ex)
					{
						/* Catch a generic exception if no line is selected */
					}
				}
			});

			/* DisposeListener to dispose resources */
			sequenceStyledText.addDisposeListener(new DisposeListener()
			{
				// Frees the graphics resources this constructor created and clears the outer
				// sequenceView, which getView then returns as null.
				public void widgetDisposed(DisposeEvent e)
				{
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

					sequenceView = null;
				}
			});
		}

		/**
		 * Sends the current amino colors to the line style listener again and repaints; the form's
		 * constructor calls it once, after the wrapper is built.
		 */
		private void updateAminoAcidsStyleListeners(){
			lineStyleListener.setStartAminosColor(startAminosForeground);
			lineStyleListener.setStopAminosColor(stopAminosForeground);
			sequenceStyledText.redraw();
		}

		public void redraw(){
			sequenceStyledText.redraw();
		}
		
		/**
		 * Sets both the indent and the right margin to half a column per digit of the sequence
		 * length, plus one pixel and four columns of padding. Example: 12345 bases and 8 px
		 * columns give 5 * 8 / 2 + 1 = 21, plus 32, so 53 px on each side. Returns false without
		 * touching the widget when both are already at that value.
		 */
		private boolean adjustMargins(){
			/* 
			 * We use 'M' because is the widest of the letters. This is considering
			 * a monospace font is being used for the StyledText widgets by TIME.
			 */
			GC textGC = new GC(sequenceStyledText);
			int sequenceCharWidth = textGC.getAdvanceWidth('M');

			textGC.dispose();

			int indent = Integer.toString(dna.getLength()).length()
					* sequenceCharWidth / 2 + 1;

			// Extra padding of four character widths on each side
			int paddingPixels = sequenceCharWidth * 4;
			if (sequenceStyledText.getIndent() == indent + paddingPixels
					&& sequenceStyledText.getRightMargin() == indent + paddingPixels)
				return false;

			sequenceStyledText.setIndent(indent + paddingPixels);
			sequenceStyledText.setRightMargin(indent + paddingPixels);
			return true;
		}

		public boolean isLocked(){
			return locked;
		}

		/** 
		 * We can only cut selections on nucleotide lines (we are not going to
		 * cut a selection on, for example, an amino line or an annotation line)
		 * 
		 * @return
		 */
		public boolean canCut(){
			// Requires an unlocked, non-empty selection that starts on a strand line; only the
			// start line is checked.
			if (locked || selectionMultirange.getTotalLength() <= 0)
				return false;

			int lineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());

			if (sequenceView.isDnaForwardLine(lineIndex)
					|| sequenceView.isRnaForwardLine(lineIndex)
					|| sequenceView.isDnaComplementLine(lineIndex)
					|| sequenceView.isRnaComplementLine(lineIndex))
				return true;

			return false;
		}

		public boolean canCopy(){
			// Any non-empty selection can be copied, frame lines included, and the lock does not
			// apply.
			if (selectionMultirange.getTotalLength() > 0)
				return true;

			return false;
		}

		public RGB getStartAminosColourRGB(){
			return startAminosForeground.getRGB();
		}

		public RGB getStopAminosColourRGB(){
			return stopAminosForeground.getRGB();
		}

		/**
		 * Only a different RGB replaces the color: the old one is freed, a new one is made on the
		 * main composite's display and handed to the line style listener, and the text is
		 * repainted.
		 */
		public void setStartAminosColour(RGB startAminosRGB){
			if (!startAminosForeground.getRGB().equals(startAminosRGB)){
				startAminosForeground.dispose();
				startAminosForeground = new Color(callbackComposite.getDisplay(), startAminosRGB);
				lineStyleListener.setStartAminosColor(startAminosForeground);
				sequenceStyledText.redraw();
			}
		}

		public void setStopAminosColour(RGB stopAminosColour){
			// Same replacement rule as for the start color.
			if (!stopAminosForeground.getRGB().equals(stopAminosColour)){
				stopAminosForeground.dispose();
				stopAminosForeground = new Color(callbackComposite.getDisplay(), stopAminosColour);
				lineStyleListener.setStopAminosColor(stopAminosForeground);
				sequenceStyledText.redraw();
			}
		}

		public void trimFullSelection(){
		}

		/**
		 * Snaps the selection's outer ends to whole symbols on strand lines and forward frame
		 * lines; the ranges in between are left as they are.
		 */
		public void trimSelectionEnds(){
			/*
			 * If the selection starts on a DNA or RNA line, it will be expanded or 
			 * shrinked to span only complete DNA letters. The same applies to amino 
			 * acids lines.
			 */
			if (selectionMultirange.size() > 0){
				int firstOffset = selectionMultirange.getStart();
				int firstLineIndex = sequenceView.getLineAtOffset(firstOffset);
				int lastOffset = selectionMultirange.getEnd();
				if (sequenceView.isDnaForwardLine(firstLineIndex) ||
						sequenceView.isRnaForwardLine(firstLineIndex)){
					int firstPosition = sequenceView.getNucleotidePositionAtOffset(firstOffset);
					int lastPosition = sequenceView.getNucleotidePositionAtOffset(lastOffset);
					// The first range is moved to start at the first symbol's offset.
					selectionMultirange.get(0).x = sequenceView.getOffsetAtNucleotideForwardPosition(firstPosition);
					// The last range's length becomes its last symbol's offset minus the range
					// start, plus one. With a single range the start was just rewritten, so the
					// length is measured from the snapped start. Example: a start of 100 and a
					// last symbol at 130 give a length of 31.
					selectionMultirange.get(selectionMultirange.size() -1).y = sequenceView.getOffsetAtNucleotideForwardPosition(lastPosition)
							- selectionMultirange.get(selectionMultirange.size() -1).x + 1; // It IS the number of characters after all
				} else
					if (sequenceView.isDnaComplementLine(firstLineIndex) ||
							sequenceView.isRnaComplementLine(firstLineIndex)){
						int firstPosition = sequenceView.getNucleotidePositionAtOffset(firstOffset);
						int lastPosition = sequenceView.getNucleotidePositionAtOffset(lastOffset);
						selectionMultirange.get(0).x = sequenceView.getOffsetAtNucleotideReverseComplementPosition(firstPosition);
						selectionMultirange.get(selectionMultirange.size() -1).y = sequenceView.getOffsetAtNucleotideReverseComplementPosition(lastPosition)
								- selectionMultirange.get(selectionMultirange.size() -1).x + 1; // It IS the number of characters after all
					} else
						if (sequenceView.isFrameF1Line(firstLineIndex)){
							int firstPosition = sequenceView.getFrameF1PositionAtOffset(firstOffset);
							int lastPosition = sequenceView.getFrameF1PositionAtOffset(lastOffset);
							selectionMultirange.get(0).x = sequenceView.getOffsetAtFrameF1Position(firstPosition);
							selectionMultirange.get(selectionMultirange.size() -1).y = sequenceView.getOffsetAtFrameF1Position(lastPosition)
									- selectionMultirange.get(selectionMultirange.size() -1).x + 1; // It IS the number of characters after all	
						} else
							if (sequenceView.isFrameF2Line(firstLineIndex)){
								int firstPosition = sequenceView.getFrameF2PositionAtOffset(firstOffset);
								int lastPosition = sequenceView.getFrameF2PositionAtOffset(lastOffset);
								selectionMultirange.get(0).x = sequenceView.getOffsetAtFrameF2Position(firstPosition);
								selectionMultirange.get(selectionMultirange.size() -1).y = sequenceView.getOffsetAtFrameF2Position(lastPosition)
										- selectionMultirange.get(selectionMultirange.size() -1).x + 1; // It IS the number of characters after all	
							} else
								if (sequenceView.isFrameF3Line(firstLineIndex)){
									int firstPosition = sequenceView.getFrameF3PositionAtOffset(firstOffset);
									int lastPosition = sequenceView.getFrameF3PositionAtOffset(lastOffset);
									selectionMultirange.get(0).x = sequenceView.getOffsetAtFrameF3Position(firstPosition);
									selectionMultirange.get(selectionMultirange.size() -1).y = sequenceView.getOffsetAtFrameF3Position(lastPosition)
											- selectionMultirange.get(selectionMultirange.size() -1).x + 1; // It IS the number of characters after all	
								}
			}
		}

		/**
		 * Decides, without changing anything, whether the clipboard text can be pasted; the menu
		 * listener calls it on every showing.
		 */
		public boolean canPaste(){
			
			if (locked)
				return false;
			
			// A new Clipboard is opened and disposed within this call.
			Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
			TextTransfer plainTextTransfer = TextTransfer.getInstance(); 
			String clipboardText = (String)clipboard.getContents(plainTextTransfer, DND.CLIPBOARD);
			clipboard.dispose();
			
			/*
			 * To check whether we may paste some text in the clipboard, we:
			 *  1.- Keep only the characters that are DNA or RNA bases.
			 *  2.- Change RNA-only characters into T's.
			 *  3.- We also discard numbers and whitespaces by erasing them.
			 *  4.- After that, we discard the final string if it contains other
			 *  characters than DNA or RNA.
			 */
			
			if (clipboardText != null){
				// Each character that DNABase accepts is kept, one that only RNABase accepts
				// becomes 'T', and every other character, digits and spaces included, is dropped.
				// The check below then decides on the letters that remain.
				StringBuilder goodClipboardTextSB = new StringBuilder(clipboardText.length());
				for (int i=0; i< clipboardText.length(); i++){
					if (DNABase.valueOf(clipboardText.charAt(i)) != null)
						goodClipboardTextSB.append(clipboardText.charAt(i));
					else if (RNABase.valueOf(clipboardText.charAt(i)) != null)
						goodClipboardTextSB.append('T');
				}
				
				// Digits and whitespaces are removed before validating
				clipboardText = goodClipboardTextSB.toString();
				clipboardText = clipboardText.replaceAll("\\d", "");
				clipboardText = clipboardText.replaceAll("\\s", "");
				
				// The result must match one of the two base classes in full; a clipboard with no
				// base letters fails.
				if (clipboardText.matches("[" + DNABase.getRegexes() + "]+") 
						|| clipboardText.matches("[" + RNABase.getRegexes() + "]+"))
					return true;
				else
					return false;
			} else
				return false;
		}

		/**
		 * Copies any selected text to the clipboard. By default the text will be 
		 * copied in DND.CLIPBOARD.
		 * 
		 * @see Clipboard for DND.CLIPBOARD and DND.SELECTION_CLIPBOARD details
		 */
		public void copy(){
			// Uses the main clipboard; the one-argument form lets mouseUp target the selection
			// clipboard instead.
			if (canCopy())
				copySelection(DND.CLIPBOARD);
		}

		/**
		 * Copies any selected text to the clipboard. By default the text will be 
		 * copied in DND.CLIPBOARD but copying to DND.SELECTION_CLIPBOARD is also supported.
		 * 
		 * @param clipboardType
		 * @see Clipboard for DND.CLIPBOARD and DND.SELECTION_CLIPBOARD details
		 */
		public void copy(int clipboardType){
			if (canCopy())
				copySelection(clipboardType);
		}

		/**
		 * Copies the selected text to the clipboard.
		 * @param type The type of clipboard to use. Either DND.CLIPBOARD 
		 * or DND.SELECTION_CLIPBOARD
		 * @return true if the copy was successful. False if there was no selection,
		 * the clipboard type is not supported, nothing was left to copy or the
		 * clipboard could not be set.
		 * 
		 * @see Clipboard for DND.CLIPBOARD and DND.SELECTION_CLIPBOARD details	
		 */
		boolean copySelection(int type){
			
			// The selected text of every range is joined in order, then '|' characters and
			// whitespace are stripped. Example: "ATGCA TGC|A" becomes "ATGCATGCA". A clipboard
			// type other than the two listed skips the copy and returns false.
			if (canCopy()){
				Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
			
				// The if has no braces, so it governs only the try block; the clipboard is still
				// freed at the end for other types.
				if ((type == DND.CLIPBOARD)
						|| type == DND.SELECTION_CLIPBOARD)
				try {				
					/* Clipboards can handle multi selected text. We copy all the ranges
					 * corresponding to the selection one by one
					 */
					StringBuilder selectionSB = new StringBuilder();
					
					for (Point range: selectionMultirange)
						selectionSB.append(sequenceStyledText.getTextRange(range.x, range.y));
					
					String text = selectionSB.toString();
				
					// we delete pipe thingies from the string (dashes convey other kind of information)
					text = text.replaceAll("\\|", "");
					text = text.replaceAll("\\s", "");
				
					// Nothing is set when the selection held only bars and spaces.
					if (text.length() > 0) {
						TextTransfer plainTextTransfer = TextTransfer.getInstance();
						clipboard.setContents(new Object[] { text },
								new Transfer[] { plainTextTransfer }, type);
						clipboard.dispose();
						return true;
					}
				} catch (SWTError error) {
					// A clipboard that cannot be set ends in false; any other SWT error is
					// rethrown after the clipboard is freed.
					if (error.code != DND.ERROR_CANNOT_SET_CLIPBOARD) {
						clipboard.dispose();
						throw error;
					}
				}
				
				clipboard.dispose();
			}
			
			return false;
		}

		/**
		 * Cuts any selected text to the clipboard. By default the text will be 
		 * copied in DND.CLIPBOARD.
		 * 
		 * @see Clipboard for DND.CLIPBOARD details.
		 */
		public void cut(){
			// Uses the main clipboard and asks before closing annotation tabs; refusing leaves
			// both the sequence and the clipboard unchanged. cut(int) below skips that question.
			if (canCut()){
				
				int caretOffset = sequenceStyledText.getCaretOffset();
				// The caret is clamped as in the key listeners, so the position lookup reads a
				// real character.
				if (caretOffset > sequenceView.getCharCount()-1)
					caretOffset = sequenceView.getCharCount()-1;
				int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);
				int topPixel = sequenceStyledText.getTopPixel(); // Scrollbars position
				
				if (annotationsComposite.annotationTabsCount() > 0){
					if (closeAnnotations()){
						
						annotationsComposite.closeAllTabs();
						sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
						sequenceStyledText.setTopPixel(topPixel);
						
						// The cut runs only after the tabs are closed and the caret and scroll
						// position are restored.
						cutSelection(DND.CLIPBOARD);
					}
				} else
					cutSelection(DND.CLIPBOARD);
			}			
		}

		/**
		 * Cuts any selected text to the clipboard. By default the text will be 
		 * copied in DND.CLIPBOARD but copying to DND.SELECTION_CLIPBOARD is also supported.
		 * 
		 * @param clipboardType
		 * @see Clipboard for DND.CLIPBOARD and DND.SELECTION_CLIPBOARD details
		 */
		public void cut(int clipboardType){
			if (canCut())
				cutSelection(clipboardType);
		}


		/**
		 * Cuts the selected text to the clipboard.
		 * @param type The type of clipboard to use. Either DND.CLIPBOARD 
		 * or DND.SELECTION_CLIPBOARD
		 * @return true if the cut operation was successful. False if the selection
		 * cannot be cut or the copy to the clipboard failed.
		 * 
		 * @see Clipboard for DND.CLIPBOARD and DND.SELECTION_CLIPBOARD details	
		 */
		boolean cutSelection(int type){
			
			// Deletion happens only after a successful copy, so a failed clipboard write never
			// loses the selected bases.
			if (canCut()){
				if (copySelection(type)){
					deleteSelection();
					selectionMultirange.reset();
					sequenceStyledText.redraw();
					return true;
				}
			}
			
			return false;
		}

		/**
		 * Removes the selected bases from dna with one RemoveSubsequence undo entry, then rebuilds
		 * and puts the caret at the first removed position. Nothing happens when the text is
		 * locked, the selection is empty, or the selection starts on a non-strand line. Index,
		 * argument and IO errors are printed, and the steps after the failure do not run.
		 */
		public void deleteSelection(){

			try {
				if (!locked && selectionMultirange.getTotalLength() > 0){
					// Only DNA and RNA lines can be selected
					int lineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
					if (sequenceView.isDnaForwardLine(lineIndex)
							|| sequenceView.isRnaForwardLine(lineIndex)){
						int selectionStartOffset = selectionMultirange.getStart();
						int selectionEndOffset = selectionMultirange.getEnd();
						
						// Both ends are inclusive base positions. Example: removing bases 4 to 9
						// calls removeRange(4, 10), six bases, and the undo entry stores 4 and 10,
						// so redo calls the same removeRange.
						int startPosition = sequenceView.getNucleotidePositionAtOffset(selectionStartOffset);
						int originalEndPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
						int endPosition = originalEndPosition;
						
						undoManager.pushUndoAction("RemoveSubsequence",
								dna.getSubsequence(startPosition, endPosition + 1),
								new Object[] { startPosition, endPosition + 1 });
						
						dna.removeRange(startPosition, endPosition+1);
						
						hasUnsavedChanges = true;
						
						updateSequence();
						adjustMargins();
						resetViewText(true);
						// If the start now lies past the end of the sequence, the caret goes to
						// base 0.
						if (dna.getLength() > 0 && startPosition >= 0 && startPosition < dna.getLength())
							sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(startPosition));
						else
							sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(0));
					} else
						if (sequenceView.isDnaComplementLine(lineIndex) 
								|| sequenceView.isRnaComplementLine(lineIndex)){
							/*
							 * Complement positions are the forward positions of the bases
							 * they pair with, so the selection is removed as on the forward
							 * strand.
							 */
							int selectionStartOffset = selectionMultirange.getStart();
							int selectionEndOffset = selectionMultirange.getEnd();
							
							int startPosition = sequenceView.getNucleotidePositionAtOffset(selectionStartOffset);
							
							int originalEndPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
							int endPosition = originalEndPosition;
							
							undoManager.pushUndoAction("RemoveSubsequence",
									dna.getSubsequence(startPosition, endPosition + 1), new Object[] {
											startPosition, endPosition + 1 });
						
							dna.removeRange(startPosition, endPosition+1);
							
							hasUnsavedChanges = true;
							
							updateSequence();
							adjustMargins();
							resetViewText(true);
							if (dna.getLength() > 0 && startPosition < dna.getLength())
								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(startPosition));
							else
								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(0));
						}
						
				}
				
			} catch (IndexOutOfBoundsException exception) {
				exception.printStackTrace();
			} catch (IllegalArgumentException exception) {
				exception.printStackTrace();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}

        /**
         * Pastes the clipboard text as DNA. An empty sequence takes the text at position 0,
         * wherever the caret is, and is then locked. Otherwise the text goes in at the caret only
         * when the caret is on a DNA forward line. The annotation question comes first, and
         * refusing it cancels the paste.
         */
        public void paste() {
            if (!canPaste())
                return;
            int caretOffset = sequenceStyledText.getCaretOffset();
            if (caretOffset > sequenceView.getCharCount() - 1)
                caretOffset = sequenceView.getCharCount() - 1;
            // Taken from the clamped caret so it can be restored after the annotation tabs close.
            int nucleotidePositionAtOffset = sequenceView.getNucleotidePositionAtOffset(caretOffset);
            int topPixel = sequenceStyledText.getTopPixel();
            if (annotationsComposite.annotationTabsCount() > 0) {
                if (closeAnnotations()) {
                    annotationsComposite.closeAllTabs();
                    sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(nucleotidePositionAtOffset));
                    sequenceStyledText.setTopPixel(topPixel);
                } else
                    return;
            }
            // Freed in the finally block on every path, early returns included.
            final Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
            final TextTransfer plainTextTransfer = TextTransfer.getInstance();
            try {
                // If the clipboard holds no text any more, nothing is pasted.
                String data = (String) clipboard.getContents(plainTextTransfer, DND.CLIPBOARD);
                if (data == null)
                    return;
                // Keep only the sequence letters: drop digits and whitespace
                data = data.replaceAll("\\d", "");
                data = data.replaceAll("\\s", "");
                int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());
                // Built with an empty description and the current directionality; any characters
                // other than digits and whitespace are left in the data.
                DNASequence subsequence = new DNASequence("", dna.getDirectionality(), data);
                if ((dna.getLength() == 0) && (subsequence != null) && (subsequence.getLength() > 0)) {
                    // Undoing this entry removes the whole pasted length starting at 0.
                    undoManager.pushUndoAction("InsertSubsequence", subsequence, new Object[] { 0 });
                    dna.add(0, subsequence);
                    hasUnsavedChanges = true;
                    updateSequence();
                    adjustMargins();
                    resetViewText(true);
                    // Sets the flag directly, without the caret change that switchLock makes.
                    locked = true;
                    return;
                } else if ((!sequenceView.isDnaForwardLine(lineIndex)) || ((subsequence == null) || (subsequence.getLength() <= 0)))
                    return;
                nucleotidePositionAtOffset = sequenceView.getNucleotidePositionAtOffset(sequenceStyledText.getCaretOffset());
                // Undoing this entry removes the pasted length starting at this position.
                undoManager.pushUndoAction("InsertSubsequence", subsequence, new Object[] { nucleotidePositionAtOffset });
                dna.add(nucleotidePositionAtOffset, subsequence);
                hasUnsavedChanges = true;
                updateSequence();
                adjustMargins();
                resetViewText(true);
            } catch (Exception exception) {
                // Text that is no sequence, or an insert that fails, is reported and nothing is
                // pasted.
                MessageDialog.openError(callbackComposite.getShell(), "Error", exception.getClass().getCanonicalName() + "\n\n" + exception.getCause() + "\n\n" + exception.getMessage());
            } finally {
                clipboard.dispose();
            }
        }

        /**
         * Selects the span from the first annotation's start to the last annotation's end. Plain
         * features select bases on their strand. Protein products select residues on the matching
         * frame if that frame is shown, and otherwise fall back to bases.
         */
        public void select(List<Annotation> annotations) {
            if (!annotations.get(0).getComplement()) {
                if (!annotations.get(0).getProteinProduct())
                    selectDna(annotations.get(0).normalizedStart(), annotations.get(annotations.size() - 1).normalizedEnd(), true);
                else {
                    boolean singleSelection = true;
                    // The forward frame comes from start % 3, and the frame's offset is subtracted
                    // before dividing by the codon length. Example: start 7 and end 19 give 7 % 3
                    // = 1, so F2 residues from (7 - 1) / 3 = 2 up to (19 - 1) / 3 = 6, selecting
                    // residues 2 to 5.
                    switch (annotations.get(0).normalizedStart() % 3) {
                        case 2:
                            if (sequenceView.isFrameF3Enabled()) {
                                selectFrameF3((annotations.get(0).normalizedStart() - 2) / gcode.getCodonLength(), (annotations.get(annotations.size() - 1).normalizedEnd() - 2) / gcode.getCodonLength(), true);
                                singleSelection = false;
                            }
                            break;
                        case 1:
                            if (sequenceView.isFrameF2Enabled()) {
                                selectFrameF2((annotations.get(0).normalizedStart() - 1) / gcode.getCodonLength(), (annotations.get(annotations.size() - 1).normalizedEnd() - 1) / gcode.getCodonLength(), true);
                                singleSelection = false;
                            }
                            break;
                        case 0:
                            if (sequenceView.isFrameF1Enabled()) {
                                selectFrameF1(annotations.get(0).normalizedStart() / gcode.getCodonLength(), annotations.get(annotations.size() - 1).normalizedEnd() / gcode.getCodonLength(), true);
                                singleSelection = false;
                            }
                            break;
                        default:
                            singleSelection = false;
                            break;
                    }
                    if (singleSelection) selectDna(annotations.get(0).normalizedStart(), annotations.get(annotations.size() - 1).normalizedEnd(), true);
                }
            } else {
                if (!annotations.get(0).getProteinProduct())
                    selectDnaR(annotations.get(0).normalizedStart(), annotations.get(annotations.size() - 1).normalizedEnd(), true);
                else {
                    boolean singleSelection = true;
                    // On the complement, the frame comes from (length - 1 - (end - 1)) % 3, which
                    // equals (length - end) % 3. Example: length 100 and end 94 give 6 % 3 = 0, so
                    // R1 is used.
                    switch ((dna.getLength() - 1 - (annotations.get(annotations.size() - 1).normalizedEnd() - 1)) % 3) {
                        case 2:
                            if (sequenceView.isFrameR3Enabled()) {
                                selectFrameR3(annotations.get(0).normalizedStart() / gcode.getCodonLength(), annotations.get(annotations.size() - 1).normalizedEnd() / gcode.getCodonLength(), true);
                                singleSelection = false;
                            }
                            break;
                        case 1:
                            if (sequenceView.isFrameR2Enabled()) {
                                selectFrameR2(annotations.get(0).normalizedStart() / gcode.getCodonLength(), annotations.get(annotations.size() - 1).normalizedEnd() / gcode.getCodonLength(), true);
                                singleSelection = false;
                            }
                            break;
                        case 0:
                            if (sequenceView.isFrameR1Enabled()) {
                                selectFrameR1(annotations.get(0).normalizedStart() / gcode.getCodonLength(), annotations.get(annotations.size() - 1).normalizedEnd() / gcode.getCodonLength(), true);
                                singleSelection = false;
                            }
                            break;
                        default:
                            singleSelection = false;
                            break;
                    }
                    if (singleSelection) selectDnaR(annotations.get(0).normalizedStart(), annotations.get(annotations.size() - 1).normalizedEnd(), true);
                }
            }
        }

        /**
         * Selects forward bases from x up to but not including y, as text ranges. When the span
         * covers several text lines, it takes the rest of the start line, every lineSkip-th line
         * in between, and the end line up to the last base. With scrolling on, the view moves to
         * the nearest top or skip line above the start so the whole row block shows. Nothing is
         * selected when the end offset comes before the start.
         */
        private void selectDna(int x, int y, boolean scrollToSelectionTop) {
            selectionMultirange.reset();
            sequenceStyledText.redraw();
            int start = sequenceView.getOffsetAtNucleotideForwardPosition(x);
            int end = 0;
            // A y of 0 leaves end at offset 0.
            if ((y - 1) >= 0)
                end = sequenceView.getOffsetAtNucleotideForwardPosition(y - 1);
            int startLineIndex = sequenceView.getLineAtOffset(start);
            int endLineIndex = sequenceView.getLineAtOffset(end);
            if (start <= end) {
                if (startLineIndex != endLineIndex) {
                    selectionMultirange.add(start, sequenceStyledText.getOffsetAtLine(startLineIndex + 1) - 1 - start);
                    for (int i = startLineIndex + sequenceView.getLineSkip(); i < endLineIndex; i += sequenceView.getLineSkip())
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLineIndex), end - sequenceStyledText.getOffsetAtLine(endLineIndex) + 1);
                } else
                    selectionMultirange.add(start, end - start + 1);
                if (scrollToSelectionTop) {
                    int i = startLineIndex;
                    // Walks upward from the start line to the first line that is a top line or a
                    // skip line.
                    while (!sequenceView.isTopLine(i) && !sequenceView.isSkipLine(i))
                        i--;
                    sequenceStyledText.setTopIndex(i);
                }
                // Only the span from the first to the last selected offset is repainted.
                sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
            }
        }

        /**
         * Same construction as selectDna, on the complement strand, with positions mapped through
         * the reverse-complement offset.
         */
        private void selectDnaR(int x, int y, boolean scrollToSelectionTop) {
            selectionMultirange.reset();
            sequenceStyledText.redraw();
            int start = sequenceView.getOffsetAtNucleotideReverseComplementPosition(x);
            int end = 0;
            if ((y - 1) >= 0)
                end = sequenceView.getOffsetAtNucleotideReverseComplementPosition(y - 1);
            int startLineIndex = sequenceView.getLineAtOffset(start);
            int endLineIndex = sequenceView.getLineAtOffset(end);
            if (start <= end) {
                if (startLineIndex != endLineIndex) {
                    selectionMultirange.add(start, sequenceStyledText.getOffsetAtLine(startLineIndex + 1) - 1 - start);
                    for (int i = startLineIndex + sequenceView.getLineSkip(); i < endLineIndex; i += sequenceView.getLineSkip())
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLineIndex), end - sequenceStyledText.getOffsetAtLine(endLineIndex) + 1);
                } else
                    selectionMultirange.add(start, end - start + 1);
                if (scrollToSelectionTop) {
                    int i = startLineIndex;
                    while (!sequenceView.isTopLine(i) && !sequenceView.isSkipLine(i))
                        i--;
                    sequenceStyledText.setTopIndex(i);
                }
                sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
            }
        }

        /**
         * Same construction as selectDna for F1 residue positions, with x inclusive and y
         * exclusive.
         */
        private void selectFrameF1(int x, int y, boolean scrollToSelectionTop) {
            selectionMultirange.reset();
            sequenceStyledText.redraw();
            int start = sequenceView.getOffsetAtFrameF1Position(x);
            int end = 0;
            if ((y - 1) >= 0)
                end = sequenceView.getOffsetAtFrameF1Position(y - 1);
            int startLineIndex = sequenceView.getLineAtOffset(start);
            int endLineIndex = sequenceView.getLineAtOffset(end);
            if (start <= end) {
                if (startLineIndex != endLineIndex) {
                    selectionMultirange.add(start, sequenceStyledText.getOffsetAtLine(startLineIndex + 1) - 1 - start);
                    for (int i = startLineIndex + sequenceView.getLineSkip(); i < endLineIndex; i += sequenceView.getLineSkip())
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLineIndex), end - sequenceStyledText.getOffsetAtLine(endLineIndex) + 1);
                } else
                    selectionMultirange.add(start, end - start + 1);
                if (scrollToSelectionTop) {
                    int i = startLineIndex;
                    while (!sequenceView.isTopLine(i) && !sequenceView.isSkipLine(i))
                        i--;
                    sequenceStyledText.setTopIndex(i);
                }
                sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
            }
        }

        /**
         * Same construction for F2 residue positions.
         */
        private void selectFrameF2(int x, int y, boolean scrollToSelectionTop) {
            selectionMultirange.reset();
            sequenceStyledText.redraw();
            int start = sequenceView.getOffsetAtFrameF2Position(x);
            int end = 0;
            if ((y - 1) >= 0)
                end = sequenceView.getOffsetAtFrameF2Position(y - 1);
            int startLineIndex = sequenceView.getLineAtOffset(start);
            int endLineIndex = sequenceView.getLineAtOffset(end);
            if (start <= end) {
                if (startLineIndex != endLineIndex) {
                    selectionMultirange.add(start, sequenceStyledText.getOffsetAtLine(startLineIndex + 1) - 1 - start);
                    for (int i = startLineIndex + sequenceView.getLineSkip(); i < endLineIndex; i += sequenceView.getLineSkip())
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLineIndex), end - sequenceStyledText.getOffsetAtLine(endLineIndex) + 1);
                } else
                    selectionMultirange.add(start, end - start + 1);
                if (scrollToSelectionTop) {
                    int i = startLineIndex;
                    while (!sequenceView.isTopLine(i) && !sequenceView.isSkipLine(i))
                        i--;
                    sequenceStyledText.setTopIndex(i);
                }
                sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
            }
        }

        /**
         * Same construction for F3 residue positions.
         */
        private void selectFrameF3(int x, int y, boolean scrollToSelectionTop) {
            selectionMultirange.reset();
            sequenceStyledText.redraw();
            int start = sequenceView.getOffsetAtFrameF3Position(x);
            int end = 0;
            if ((y - 1) >= 0)
                end = sequenceView.getOffsetAtFrameF3Position(y - 1);
            int startLineIndex = sequenceView.getLineAtOffset(start);
            int endLineIndex = sequenceView.getLineAtOffset(end);
            if (start <= end) {
                if (startLineIndex != endLineIndex) {
                    selectionMultirange.add(start, sequenceStyledText.getOffsetAtLine(startLineIndex + 1) - 1 - start);
                    for (int i = startLineIndex + sequenceView.getLineSkip(); i < endLineIndex; i += sequenceView.getLineSkip())
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLineIndex), end - sequenceStyledText.getOffsetAtLine(endLineIndex) + 1);
                } else
                    selectionMultirange.add(start, end - start + 1);
                if (scrollToSelectionTop) {
                    int i = startLineIndex;
                    while (!sequenceView.isTopLine(i) && !sequenceView.isSkipLine(i))
                        i--;
                    sequenceStyledText.setTopIndex(i);
                }
                sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
            }
        }

		/**
		 * Same range construction for R1 positions, with topLeft inclusive and bottomRight
		 * exclusive; the scroll walk stops at the first top line or skip line.
		 */
		private void selectFrameR1(int topLeft, int bottomRight,
				boolean scrollToSelectionTop) {
			selectionMultirange.reset();
			sequenceStyledText.redraw();
			int region2Line0 = sequenceView.getOffsetAtFrameR1Position(topLeft);
			int region2Line1 = 0;
			if ((bottomRight - 1) >= 0)
				region2Line1 = sequenceView
						.getOffsetAtFrameR1Position(bottomRight - 1);
			int line0 = sequenceView.getLineAtOffset(region2Line0);
			int line1 = sequenceView.getLineAtOffset(region2Line1);
			if (region2Line0 <= region2Line1) {
				if (line0 != line1) {
					selectionMultirange.add(region2Line0,
							sequenceStyledText.getOffsetAtLine(line0 + 1) - 1
									- region2Line0);
					for (int i = line0 + sequenceView.getLineSkip(); i < line1; i = i
							+ sequenceView.getLineSkip()) {
						selectionMultirange.add(
								sequenceStyledText.getOffsetAtLine(i),
								sequenceStyledText.getLine(i).length());
					}
					selectionMultirange.add(
							sequenceStyledText.getOffsetAtLine(line1),
							region2Line1
									- sequenceStyledText.getOffsetAtLine(line1)
									+ 1);

				} else {
					selectionMultirange.add(region2Line0, region2Line1
							- region2Line0 + 1);
				}
				if (scrollToSelectionTop) {
					int top = line0;
					while (true) {
						if (sequenceView.isTopLine(top)
								|| sequenceView.isSkipLine(top))
							break;
						top--;
					}
					sequenceStyledText.setTopIndex(top);
				}
				sequenceStyledText.redrawRange(selectionMultirange().getStart(),
						selectionMultirange().getEnd()
								- selectionMultirange().getStart(), true);

			}
		}

		/**
		 * Same construction for R2 positions.
		 */
		private void selectFrameR2(int topLeft, int bottomRight,
				boolean scrollToSelectionTop) {
			selectionMultirange.reset();
			sequenceStyledText.redraw();
			int region2Line0 = sequenceView.getOffsetAtFrameR2Position(topLeft);
			int region2Line1 = 0;
			if ((bottomRight - 1) >= 0)
				region2Line1 = sequenceView
						.getOffsetAtFrameR2Position(bottomRight - 1);
			int line0 = sequenceView.getLineAtOffset(region2Line0);
			int line1 = sequenceView.getLineAtOffset(region2Line1);
			if (region2Line0 <= region2Line1) {
				if (line0 != line1) {
					selectionMultirange.add(region2Line0,
							sequenceStyledText.getOffsetAtLine(line0 + 1) - 1
									- region2Line0);
					for (int i = line0 + sequenceView.getLineSkip(); i < line1; i = i
							+ sequenceView.getLineSkip()) {
						selectionMultirange.add(
								sequenceStyledText.getOffsetAtLine(i),
								sequenceStyledText.getLine(i).length());
					}
					selectionMultirange.add(
							sequenceStyledText.getOffsetAtLine(line1),
							region2Line1
									- sequenceStyledText.getOffsetAtLine(line1)
									+ 1);

				} else {
					selectionMultirange.add(region2Line0, region2Line1
							- region2Line0 + 1);
				}
				if (scrollToSelectionTop) {
					int top = line0;
					while (true) {
						if (sequenceView.isTopLine(top)
								|| sequenceView.isSkipLine(top))
							break;
						top--;
					}
					sequenceStyledText.setTopIndex(top);
				}
				sequenceStyledText.redrawRange(selectionMultirange().getStart(),
						selectionMultirange().getEnd()
								- selectionMultirange().getStart(), true);

			}
		}

		/**
		 * Same construction for R3 positions.
		 */
		private void selectFrameR3(int topLeft, int bottomRight,
				boolean scrollToSelectionTop) {
			selectionMultirange.reset();
			sequenceStyledText.redraw();
			int region2Line0 = sequenceView.getOffsetAtFrameR3Position(topLeft);
			int region2Line1 = 0;
			if ((bottomRight - 1) >= 0)
				region2Line1 = sequenceView
						.getOffsetAtFrameR3Position(bottomRight - 1);
			int line0 = sequenceView.getLineAtOffset(region2Line0);
			int line1 = sequenceView.getLineAtOffset(region2Line1);
			if (region2Line0 <= region2Line1) {
				if (line0 != line1) {
					selectionMultirange.add(region2Line0,
							sequenceStyledText.getOffsetAtLine(line0 + 1) - 1
									- region2Line0);
					for (int i = line0 + sequenceView.getLineSkip(); i < line1; i = i
							+ sequenceView.getLineSkip()) {
						selectionMultirange.add(
								sequenceStyledText.getOffsetAtLine(i),
								sequenceStyledText.getLine(i).length());
					}
					selectionMultirange.add(
							sequenceStyledText.getOffsetAtLine(line1),
							region2Line1
									- sequenceStyledText.getOffsetAtLine(line1)
									+ 1);

				} else {
					selectionMultirange.add(region2Line0, region2Line1
							- region2Line0 + 1);
				}
				if (scrollToSelectionTop) {
					int top = line0;
					while (true) {
						if (sequenceView.isTopLine(top)
								|| sequenceView.isSkipLine(top))
							break;
						top--;
					}
					sequenceStyledText.setTopIndex(top);
				}
				sequenceStyledText.redrawRange(selectionMultirange().getStart(),
						selectionMultirange().getEnd()
								- selectionMultirange().getStart(), true);

			}
		}

		public boolean canRedo() {
			// True when the redo stack holds at least one entry.
			return !undoManager.emptyRedoStack() ? true : false;
		}

		public boolean canUndo() {
			return !undoManager.emptyUndoStack() ? true : false;
		}

		/**
		 * Replays the newest redo entry by its name, then rebuilds. Insert entries add the stored
		 * base or subsequence at their position; RemoveResidue removes at its position, and
		 * RemoveSubsequence passes its two numbers to removeRange. Any other name only triggers
		 * the rebuild. IO errors are printed after the entry has already been popped.
		 */
		public void redo() {
			if (canRedo()) {
				try {
					UndoManager.UndoableAction action = undoManager
							.popRedoAction();
					if (action.getActionId().equals("InsertResidue")) {
						int position = (Integer) action.getParameters()[0];
						DNABase b = (DNABase) action.getData();
						dna.add(position, b);
						hasUnsavedChanges = true;

					} else if (action.getActionId().equals("InsertSubsequence")) {
						int position = (Integer) action.getParameters()[0];
						DNASequence subsequence = (DNASequence) action
								.getData();
						dna.add(position, subsequence);
						hasUnsavedChanges = true;

					} else if (action.getActionId().equals("RemoveResidue")) {
						int position = (Integer) action.getParameters()[0];
						dna.remove(position);
						hasUnsavedChanges = true;

					} else if (action.getActionId().equals("RemoveSubsequence")) {
						int fromIndex = (Integer) action.getParameters()[0];
						int toIndex = (Integer) action.getParameters()[1];
						dna.removeRange(fromIndex, toIndex);
						hasUnsavedChanges = true;
					}
					updateSequence();
					adjustMargins();
					resetViewText(true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Reverses the newest undo entry: inserts are removed, removals are put back from the
		 * stored data, and then the view is rebuilt. The unsaved flag is set even when this brings
		 * the text back to its opened state.
		 */
		public void undo() {
			if (canUndo()) {
				try {
					UndoManager.UndoableAction action = undoManager
							.popUndoAction();
					if (action.getActionId().equals("InsertResidue")) {
						int position = (Integer) action.getParameters()[0];
						dna.remove(position);
						hasUnsavedChanges = true;

					} else if (action.getActionId().equals("InsertSubsequence")) {
						int fromIndex = (Integer) action.getParameters()[0];
						// Example: a 12-base paste at position 40 is undone with removeRange(40,
						// 52).
						int toIndex = fromIndex
								+ ((DNASequence) action.getData()).getLength();
						dna.removeRange(fromIndex, toIndex);
						hasUnsavedChanges = true;

					} else if (action.getActionId().equals("RemoveResidue")) {
						int position = (Integer) action.getParameters()[0];
						DNABase b = (DNABase) action.getData();
						dna.add(position, b);
						hasUnsavedChanges = true;

					} else if (action.getActionId().equals("RemoveSubsequence")) {
						// The stored subsequence goes back in at the start of the removed range.
						int position = (Integer) action.getParameters()[0];
						DNASequence subsequence = (DNASequence) action
								.getData();
						dna.add(position, subsequence);
						hasUnsavedChanges = true;
					}
					updateSequence();
					adjustMargins();
					resetViewText(true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The form's menu listener and the resize listener reach the selection through this
		 * accessor or through the field.
		 */
		public Multirange selectionMultirange() {
			return selectionMultirange;
		}

		/**
		 * The caret is shown only while unlocked, so locked text has no insertion point.
		 */
		public void switchLock() {
			locked = !locked;
			if (!locked) {
				sequenceStyledText.setCaret(stdCaret);
			} else
				sequenceStyledText.setCaret(null);
		}

		/**
		 * Moves the current selection between the nucleotide lines and the
		 * matching reading frame lines.
		 * */
		public void transferSelection() {
			// Switches the selection between a strand and the frame that covers it. A strand
			// selection of at least three characters becomes the residues of the frame chosen by
			// its first base, or for the complement by the last base's distance from the sequence
			// end. A frame selection becomes the bases of its codons. When the frame is hidden or
			// the selection is shorter, the selection is left unchanged.
			int sel2Line0 = sequenceView.getLineAtOffset(selectionMultirange
					.getStart());
			if (sequenceView.isDnaForwardLine(sel2Line0)
					|| sequenceView.isRnaForwardLine(sel2Line0)) {

				int topLeft = sequenceView
						.getNucleotidePositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
								.getStart());
				int bottomRight = sequenceView
						.getNucleotidePositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
								.getEnd());
				// the forward frame is chosen by the first selected nucleotide
				switch (topLeft % 3) {
				case 0:
					if (sequenceView.isFrameF1Enabled()) {

						if (sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength() >= 3) {

							selectionMultirange.reset();
							// Example: bases 3 to 11 give residues from 1 up to 12 / 3 = 4, so F1
							// residues 1 to 3 are selected.
							selectFrameF1(topLeft / 3, (bottomRight + 1) / 3,
									false);
						}
					}
					break;
				case 1:
					if (sequenceView.isFrameF2Enabled()) {

						if (sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength() >= 3) {
							selectionMultirange.reset();
							// Example: bases 4 to 12 give (4 - 1) / 3 = 1 and 12 / 3 = 4, so F2
							// residues 1 to 3 are selected.
							selectFrameF2((topLeft - 1) / 3,
									(bottomRight - 0) / 3, false);
						}
					}
					break;
				case 2:
					if (sequenceView.isFrameF3Enabled()) {

						if (sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength() >= 3) {
							selectionMultirange.reset();
							// Example: bases 5 to 13 give (5 - 2) / 3 = 1 and (13 - 1) / 3 = 4, so
							// F3 residues 1 to 3 are selected.
							selectFrameF3((topLeft - 2) / 3,
									(bottomRight - 1) / 3, false);
						}
					}
					break;
				}

			} else if (sequenceView.isDnaComplementLine(sel2Line0)
					|| sequenceView.isRnaComplementLine(sel2Line0)) {
				// The first and the last selected nucleotides.
				int topLeft = sequenceView
						.getNucleotidePositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
								.getStart());
				int bottomRight = sequenceView
						.getNucleotidePositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
								.getEnd());

				// the reverse frame is chosen by the distance of the last
				// selected nucleotide from the sequence end
				switch ((dna.getLength() - 1 - bottomRight) % 3) {
				case 2:
					if (sequenceView.isFrameR3Enabled()) {
						if (sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength() >= 3) {
							// lft is the base offset that this frame's codons start from, the same
							// value the frame-to-base conversion below adds. R1 uses length % 3,
							// R2 uses (length + 2) % 3 and R3 uses (length + 1) % 3; for length
							// 100 these give 1, 0 and 2.
							int lft = (dna.getLength() + 1) % 3;
							selectionMultirange.reset();
							selectFrameR3(topLeft / 3,
									(bottomRight + 1 - lft) / 3, false);
						}
					}
					break;
				case 1:
					if (sequenceView.isFrameR2Enabled()) {
						if (sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength() >= 3) {
							int lft = (dna.getLength() + 2) % 3;
							selectionMultirange.reset();
							selectFrameR2(topLeft / 3,
									(bottomRight + 1 - lft) / 3, false);
						}
					}
					break;
				case 0:
					if (sequenceView.isFrameR1Enabled()) {
						if (sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength() >= 3) {
							// Example: length 100 and bases 4 to 96 give (100 - 1 - 96) % 3 = 0,
							// so R1 with lft 1, selecting residues from 4 / 3 = 1 up to (96 + 1 -
							// 1) / 3 = 32.
							int lft = dna.getLength() % 3;
							selectionMultirange.reset();
							selectFrameR1(topLeft / 3,
									(bottomRight + 1 - lft) / 3, false);
						}
					}
					break;
				}
			} else {
				// selection on a reading frame line: select its codons'
				// nucleotides
				if (sequenceView.isFrameF1Line(sel2Line0)) {
					int topLeft = sequenceView
							.getFrameF1PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getStart());
					int bottomRight = sequenceView
							.getFrameF1PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getEnd());
					selectionMultirange.reset();
					// Example: F1 residues 2 to 4 become bases from 6 up to 15, that is bases 6 to
					// 14.
					selectDna(topLeft * 3, (bottomRight + 1) * 3, false);
				} else if (sequenceView.isFrameF2Line(sel2Line0)) {
					int topLeft = sequenceView
							.getFrameF2PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getStart());
					int bottomRight = sequenceView
							.getFrameF2PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getEnd());
					selectionMultirange.reset();
					// F2 shifts by one base: residues 2 to 4 become bases 7 to 15.
					selectDna(topLeft * 3 + 1, (bottomRight + 1) * 3 + 1,
							false);
				} else if (sequenceView.isFrameF3Line(sel2Line0)) {
					int topLeft = sequenceView
							.getFrameF3PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getStart());
					int bottomRight = sequenceView
							.getFrameF3PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getEnd());
					selectionMultirange.reset();
					// F3 shifts by two bases: residues 2 to 4 become bases 8 to 16.
					selectDna(topLeft * 3 + 2, (bottomRight + 1) * 3 + 2,
							false);
				} else if (sequenceView.isFrameR1Line(sel2Line0)) {
					int lft = dna.getLength() % 3;
					int topLeft = sequenceView
							.getFrameR1PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getStart());
					int bottomRight = sequenceView
							.getFrameR1PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getEnd());
					selectionMultirange.reset();
					// Example: length 100 gives lft 1, so R1 residues 0 to 2 become complement
					// bases 1 to 9.
					selectDnaR(topLeft * 3 + lft, (bottomRight + 1) * 3 + lft,
							false);
				} else if (sequenceView.isFrameR2Line(sel2Line0)) {
					int lft = (dna.getLength() + 2) % 3;
					int topLeft = sequenceView
							.getFrameR2PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getStart());
					int bottomRight = sequenceView
							.getFrameR2PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getEnd());
					selectionMultirange.reset();
					selectDnaR(topLeft * 3 + lft, (bottomRight + 1) * 3 + lft,
							false);
				} else if (sequenceView.isFrameR3Line(sel2Line0)) {
					int lft = (dna.getLength() + 1) % 3;
					int topLeft = sequenceView
							.getFrameR3PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getStart());
					int bottomRight = sequenceView
							.getFrameR3PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getEnd());
					selectionMultirange.reset();
					selectDnaR(topLeft * 3 + lft, (bottomRight + 1) * 3 + lft,
							false);
				}
			}
		}
	}
}
