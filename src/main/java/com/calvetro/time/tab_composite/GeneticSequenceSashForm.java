package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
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
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/*
 * A composite that shows a genetic sequence with its translation frames,
 * context menu and undo/redo handling.
 */
public class GeneticSequenceSashForm extends BioSequenceSashForm {

	private TimeMainComposite callbackComposite;
	
	/**
	 * Starts as the standard genetic code. It is replaced only through setGeneticCode.
	 */
	private GeneticCode gcode;
	private DNASequence dna;
	/**
	 * Residue counts for the three forward frames, recomputed by updateSequence whenever the
	 * sequence changes.
	 */
	int frame1Length, frame2Length, frame3Length;
	/**
	 * The view that wraps the DNA and displays the sequence.
	 */
	private GeneticSequenceView sequenceView;
	private GeneticSequenceStyledTextWrapper sequenceStyledTextWrapper;

	private AnnotationsComposite annotationsComposite;

	private MenuManager contextMenuManager;
	private Menu contextMenu;

	private EditLockUnlockAction lockUnlockAction;
	private EditCopyAction copyAction;
	private EditCutAction cutAction;
	private EditPasteAction pasteAction;
	private FileCloseAction closeAction;

	private UndoManager undoManager;
	
	/**
	 * true if a non-trivial change has been done after opening
	 */
	private boolean hasUnsavedChanges = false;

	/**
	 * Font for the DNA line numbers
	 */
	private Font numberFont;

	public GeneticSequenceSashForm(TimeMainComposite callbackComposite, Composite parent, DNASequence sequence,
			File directory, File file) {
		// Create the control for the given DNA.
		super(parent, SWT.HORIZONTAL);
		this.callbackComposite = callbackComposite;
		this.file = file;
		this.directory = directory;
		// The undo manager is created and its actions are registered before the sequence and the
		// views are set up.
		this.undoManager = new UndoManager("TIME");
		// register the undoable actions
		registerUndoableActions(this.undoManager);
		this.dna = sequence;
		gcode = GeneticCode.standardGeneticCode();

		// This needs callbackComposite to be assigned first, because updateSequence refreshes its
		// ribbon buttons.
		updateSequence();

		this.sequenceStyledTextWrapper = new GeneticSequenceStyledTextWrapper(this);

		this.sequenceStyledTextWrapper.updateAminoAcidsStyleListeners();

		// Created with the same DNA object as the view, so annotations refer to the sequence being
		// edited.
		annotationsComposite = new AnnotationsComposite(this,callbackComposite, dna);

		// Only the sequence text is shown at first. The annotations pane stays hidden until an ORF
		// or motif tab is added.
		this.setMaximizedControl(this.sequenceStyledTextWrapper.sequenceStyledText);

		// create the context menu
		final Action transferSelectionAction = new Action() {
			@Override
			public void run() {
				GeneticSequenceSashForm.this.sequenceStyledTextWrapper.transferSelection();
			}
		};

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

		this.contextMenu = this.contextMenuManager.createContextMenu(this);

		// add a listener to the menu : when shown, must set the label of
		// the transferSelection item.
		this.contextMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// The line holding the selection start decides whether the item translates
				// nucleotides to protein or maps protein back to nucleotides.
				int selectionLineIndex = sequenceView.getLineAtOffset(sequenceStyledTextWrapper.selectionMultirange
						.getStart());
				
				if (sequenceView.isDnaForwardLine(selectionLineIndex)
						|| sequenceView.isRnaForwardLine(selectionLineIndex)) {
					int position = sequenceView.getNucleotidePositionAtOffset(sequenceStyledTextWrapper.selectionMultirange.getStart());
					
					// The nucleotide position of the selection start picks the forward frame:
					// remainder 0 is +1, 1 is +2 and 2 is +3. For example, position 4 gives 4 % 3
					// = 1, so the item reads "(+2)".
					switch (position%3) {
					case 0:
						transferSelectionAction.setText("Select protein sequence (+1)");
						// The item is enabled only if the matching frame is shown and the
						// selection spans at least three symbols (one codon).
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
							.getNucleotidePositionAtOffset(sequenceStyledTextWrapper.selectionMultirange.getEnd() - 1);
					// Reverse frames are counted from the end of the sequence, so the last
					// selected nucleotide (getEnd() - 1) is used instead of the start. For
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
					// Selections on protein frame lines can always be mapped back to nucleotides,
					// so no length check is done here.
					transferSelectionAction.setText("Selection to nucleotides +");
					transferSelectionAction.setEnabled(true);
				}
				else if (sequenceView.isFrameR1Line(selectionLineIndex)
						|| sequenceView.isFrameR2Line(selectionLineIndex)
						|| sequenceView.isFrameR3Line(selectionLineIndex)) {
					transferSelectionAction.setText("Selection to nucleotides -");
					transferSelectionAction.setEnabled(true);
				}
				else {
					// Any other line, such as a ruler or number line, gives a disabled item.
					transferSelectionAction.setText("No selection");
					transferSelectionAction.setEnabled(false);
				}

				// Locking disables cut and paste, because both change the sequence. Copy is
				// checked separately, since it does not depend on the lock.
				if (sequenceStyledTextWrapper.isLocked()) {
					lockUnlockAction.setText("Locked");
					lockUnlockAction.setChecked(true);
					cutAction.setEnabled(false);
					pasteAction.setEnabled(false);
				}
				else {
					lockUnlockAction.setText("Unlocked");
					lockUnlockAction.setChecked(false);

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
			// The key shortcuts come from the main composite, so every open sequence tab reacts to
			// the same keys.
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
		// Each action name is registered with the argument types it takes. The remove and replace
		// subsequence actions take two Integer values.
		undoManager.registerUndoableAction("InsertSubsequence", new Class[] { Integer.class });
		// deletion
		undoManager.registerUndoableAction("RemoveResidue", new Class[] { Integer.class });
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
	// Returns the user's answer: true to go on with the change and lose the searches, false to
	// cancel.
	return MessageDialog.openQuestion(this.getShell(), "Close your recent searches?",
				"The modification you are about to commit in the sequence will cause\n" +
				"all your searches to be lost. Are you sure you want to continue?");		 
	}

	/**
	 * Disposes the context menu and the styled text
	 */
	@Override
	public void dispose() {
	
		// The menu is disposed before its manager, and then the styled text is disposed.
		this.contextMenu.dispose();
		this.contextMenuManager.dispose();
		this.sequenceStyledTextWrapper.sequenceStyledText.dispose();
	}
	
	public void updateSequence(){		
		// Java integer division truncates toward zero, so the negative numerators for lengths
		// under 3 give 0, never -1. For example, length 10 gives 3, 2 and 2, and length 2 gives 0,
		// 0 and 0.
		frame1Length = (dna.getLength()-dna.getLength()%3)/3;
		frame2Length = (dna.getLength()-dna.getLength()%3-1)/3;
		frame3Length = (dna.getLength()-dna.getLength()%3-2)/3;

		// Runs after the frame lengths are recomputed, so the ribbon buttons see the current
		// sequence length.
		this.callbackComposite.updateRibbonButtons();
	}

	/**
	 * Returns false and keeps the field unchanged when the given code equals the current one.
	 * Returns true only when the code was replaced.
	 */
	public boolean setGeneticCode(GeneticCode gc){
		if(this.gcode!=null && this.gcode.equals(gc))
			return false;
		this.gcode = gc;
		return true;
	}

	
	public ISequenceView getView(){
		return this.sequenceView;
	}

	public void reverseSequence(IProgressMonitor monitor){
		this.dna.reverse(monitor);
	}

	/**
	 * The reverse complement is built in place on this.dna, by complementing first and then
	 * reversing.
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
	
	@Override
	public boolean canSave() {
		return this.hasUnsavedChanges;
	}
	
	/**
	 * canSave reports this flag, so a save is offered only after setChanged(true).
	 */
	public void setChanged(boolean changed){
		this.hasUnsavedChanges = changed;
	}
	
	@Override
	public boolean canSaveAs() {
		// Save As is always offered, even with no unsaved changes.
		return true;
	}

	@Override
	public boolean canUndo() {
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
		// Locking is always available for genetic sequences.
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
	
	@Override
	public boolean canTranslate(){
		// Translation needs at least one full codon of the current genetic code.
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
		// ORF search needs at least two codons, for example 6 nucleotides with a codon length of
		// 3.
		if(this.dna.getLength()>=(this.gcode.getCodonLength()*2))
			return true;
		return false;
	}
	
	@Override
	public boolean canFindMotifs(){
		// Motif search only needs a non-empty sequence.
		if(this.dna.getLength()>0)
			return true;
		return false;
	}
	
	public void resetViewText(boolean keepPosition){
		try{
			// The top visible line is read before the view is rebuilt, so it can be restored when
			// keepPosition is true.
			int currentLine = this.sequenceStyledTextWrapper.sequenceStyledText.getTopIndex();
			// Clears the selection, because its offsets may no longer match the rebuilt text.
			this.sequenceStyledTextWrapper.selectionMultirange.reset();
			this.sequenceView.setLineSymbolCount(sequenceView.getLineSymbolCount());
			// A NullProgressMonitor is used, so this rebuild reports no progress.
			sequenceView.updateView(this.dna, this.gcode, new NullProgressMonitor());
			sequenceView.notifyListenersAfter();
			if(keepPosition)
				this.sequenceStyledTextWrapper.sequenceStyledText.setTopIndex(currentLine);
			this.sequenceStyledTextWrapper.redraw();
		}catch(Exception e){
			// Errors are shown to the user in a dialog and are not passed on to the caller.
			MessageDialog.openError((this.callbackComposite.getShell()), "Error", e.getClass().getCanonicalName()+"\n\n"+e.getCause()+"\n\n"+e.getMessage());
		}
	}
	public void resetNucleotideViewText(boolean keepPosition){
		try{
			this.sequenceStyledTextWrapper.selectionMultirange.reset();
			this.sequenceStyledTextWrapper.sequenceStyledText.redraw();
			sequenceView.updateView(this.dna, this.gcode, new NullProgressMonitor());
			sequenceView.notifyListenersAfter();
		}catch(Exception e){
			MessageDialog.openError((this.callbackComposite.getShell()), "Error", e.getClass().getCanonicalName()+"\n\n"+e.getCause()+"\n\n"+e.getMessage());
		}
	}
	public void updateViewText(boolean keepPosition){
		try{
			this.sequenceStyledTextWrapper.selectionMultirange.reset();
			this.sequenceStyledTextWrapper.sequenceStyledText.redraw();
			sequenceView.updateView(this.dna, this.gcode, new NullProgressMonitor());
			sequenceView.notifyListenersAfter();
		}catch(Exception e){
			MessageDialog.openError((this.callbackComposite.getShell()), "Error", e.getClass().getCanonicalName()+"\n\n"+e.getCause()+"\n\n"+e.getMessage());
		}
	}
	
	/**
	 * Uses the caller's progress monitor and has no try/catch, so exceptions reach the caller.
	 */
	public void updateViewText(boolean keepPosition,IProgressMonitor progressMonitor,boolean forked) {
		this.sequenceStyledTextWrapper.selectionMultirange.reset();
		this.sequenceStyledTextWrapper.sequenceStyledText.redraw();
		sequenceView.updateView(this.dna, this.gcode, progressMonitor);
		sequenceView.notifyListenersAfter();
	}
	
	
	
	public void addORFsAnnotationsTab(String tabName, List<List<Annotation>> annotations){
		annotationsComposite.addORFsAnnotationsTab(tabName, annotations);
		// Clearing the maximized control shows the annotations pane next to the sequence.
		if(this.getMaximizedControl()!=null)
			this.setMaximizedControl(null);
	}
	
	public void addMotifsAnnotationsTab(String tabName, List<List<Annotation>> annotations){
		annotationsComposite.addMotifsAnnotationsTab(tabName, annotations);
		if(this.getMaximizedControl()!=null)
			this.setMaximizedControl(null);
	}
	
	public void closeAnnotationsComposite(){
		// Maximizing the sequence text hides the annotations pane without disposing it, so its
		// tabs are kept.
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
	 * Holds the styled text, the lock flag, the colors and the selection state. As an inner class
	 * it reaches the form's view, sequence and menus.
	 */
	public class GeneticSequenceStyledTextWrapper{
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

		private boolean firstRunResized = false;

	}
}
