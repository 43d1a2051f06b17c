package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.RNABase;
import com.calvetro.javabiotoolkit.utils.UndoManager;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.annotations_composite.AnnotationsComposite;
import java.io.IOException;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

public class GeneticSequenceSashForm extends BioSequenceSashForm{
	
	private TimeMainComposite			callbackComposite;
	private DNASequence					dna;
	private UndoManager					undoManager;
	private boolean						hasUnsavedChanges				= false;	
	private AnnotationsComposite 		annotationsComposite;
	private GeneticSequenceView			sequenceView;
	public class GeneticSequenceStyledTextWrapper{

		private boolean								locked 							= false;
		private StyledText							sequenceStyledText;
		private Color								startAminosForeground;
		private Color								stopAminosForeground;
		private GeneticSequenceCompositeLineStyleListener 	lineStyleListener;
		private Multirange							selectionMultirange;

		private void updateAminoAcidsStyleListeners(){
			lineStyleListener.setStartAminosColor(startAminosForeground);
			lineStyleListener.setStopAminosColor(stopAminosForeground);
			sequenceStyledText.redraw();
		}

		public void redraw(){
			sequenceStyledText.redraw();
		}
		
		private boolean adjustMargins(){
			/* 
			 * We use 'M' because is the widest of the letters. This is considering
			 * a monospace font is being used for the StyledText widgets by TIME.
			 */
			GC textGC = new GC(sequenceStyledText);
			int sequenceCharWidth = textGC.getAdvanceWidth('M');

			// The GC is only needed to measure the glyph, and it holds a native resource.
			textGC.dispose();

			// The digit count of the sequence length sets the indent. Java evaluates this as
			// (digits * width) / 2 + 1, so 5 digits at 8 px give 21 px, and padding brings the
			// total to 53.
			int indent = Integer.toString(dna.getLength()).length()
					* sequenceCharWidth / 2 + 1;

			// Extra padding of four character widths on each side
			int paddingPixels = sequenceCharWidth * 4;
			// Returning false when both margins already match lets callers skip a relayout when
			// nothing changed.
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
			// Cutting is refused while locked or with an empty selection. It is allowed only when
			// the selection starts on a DNA or RNA forward or complement line.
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

		/**
		 * Copying ignores the lock, since it does not change the sequence.
		 */
		public boolean canCopy(){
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

		public void setStartAminosColour(RGB startAminosRGB){
			// The old Color is disposed before being replaced, so the listener must get the new
			// one or it would paint with a disposed resource. Nothing happens when the RGB is
			// unchanged.
			if (!startAminosForeground.getRGB().equals(startAminosRGB)){
				startAminosForeground.dispose();
				startAminosForeground = new Color(callbackComposite.getDisplay(), startAminosRGB);
				lineStyleListener.setStartAminosColor(startAminosForeground);
				sequenceStyledText.redraw();
			}
		}

		public void setStopAminosColour(RGB stopAminosColour){
			// The old Color is disposed before being replaced and the listener is handed the new
			// one. Nothing happens when the RGB is unchanged.
			if (!stopAminosForeground.getRGB().equals(stopAminosColour)){
				stopAminosForeground.dispose();
				stopAminosForeground = new Color(callbackComposite.getDisplay(), stopAminosColour);
				lineStyleListener.setStopAminosColor(stopAminosForeground);
				sequenceStyledText.redraw();
			}
		}

		public void trimFullSelection(){
		}

		public void trimSelectionEnds(){
			/*
			 * If the selection starts on a DNA or RNA line, it will be expanded or 
			 * shrinked to span only complete DNA letters. The same applies to amino 
			 * acids lines.
			 */
			if (selectionMultirange.size() > 0){
				// Only the first range's start and the last range's end are snapped. Inner ranges
				// are left as they are, and a selection starting on any other line kind is not
				// touched.
				int firstOffset = selectionMultirange.getStart();
				int firstLineIndex = sequenceView.getLineAtOffset(firstOffset);
				int lastOffset = selectionMultirange.getEnd();
				if (sequenceView.isDnaForwardLine(firstLineIndex) ||
						sequenceView.isRnaForwardLine(firstLineIndex)){
					int firstPosition = sequenceView.getNucleotidePositionAtOffset(firstOffset);
					int lastPosition = sequenceView.getNucleotidePositionAtOffset(lastOffset);
					selectionMultirange.get(0).x = sequenceView.getOffsetAtNucleotideForwardPosition(firstPosition);
					// The last range's y is a length, not an offset, so it is rebuilt as end
					// offset minus its own start plus one. An end offset of 14 with x at 10 gives
					// 5 characters.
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

		public boolean canPaste(){
			
			if (locked)
				return false;
			
			Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
			TextTransfer plainTextTransfer = TextTransfer.getInstance(); 
			String clipboardText = (String)clipboard.getContents(plainTextTransfer, DND.CLIPBOARD);
			// The clipboard is disposed as soon as its text is read. Nothing else here uses it.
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
				StringBuilder goodClipboardTextSB = new StringBuilder(clipboardText.length());
				for (int i=0; i< clipboardText.length(); i++){
					// Only characters known to DNABase are kept as they are. RNA-only characters
					// become T, and everything else, including digits and whitespace, is dropped
					// here.
					if (DNABase.valueOf(clipboardText.charAt(i)) != null)
						goodClipboardTextSB.append(clipboardText.charAt(i));
					else if (RNABase.valueOf(clipboardText.charAt(i)) != null)
						goodClipboardTextSB.append('T');
				}
				
				// Digits and whitespaces are removed before validating
				clipboardText = goodClipboardTextSB.toString();
				clipboardText = clipboardText.replaceAll("\\d", "");
				clipboardText = clipboardText.replaceAll("\\s", "");
				
				// The + quantifier needs at least one character, so a clipboard with no usable
				// base is rejected.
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
			
			if (canCopy()){
				Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
			
				// An unsupported clipboard type skips the copy, disposes the clipboard and returns
				// false.
				if ((type == DND.CLIPBOARD)
						|| type == DND.SELECTION_CLIPBOARD)
				try {				
					/* Clipboards can handle multi selected text. We copy all the ranges
					 * corresponding to the selection one by one
					 */
					StringBuilder selectionSB = new StringBuilder();
					
					// Each range's y is a length, which matches the start/length form of
					// getTextRange.
					for (Point range: selectionMultirange)
						selectionSB.append(sequenceStyledText.getTextRange(range.x, range.y));
					
					String text = selectionSB.toString();
				
					// we delete pipe thingies from the string (dashes convey other kind of information)
					text = text.replaceAll("\\|", "");
					// Pipes and whitespace are view decoration. If nothing is left after removing
					// them, nothing is copied and false is returned.
					text = text.replaceAll("\\s", "");
				
					if (text.length() > 0) {
						TextTransfer plainTextTransfer = TextTransfer.getInstance();
						clipboard.setContents(new Object[] { text },
								new Transfer[] { plainTextTransfer }, type);
						clipboard.dispose();
						return true;
					}
				} catch (SWTError error) {
					// Only a failure to set the clipboard is tolerated, and it falls through to
					// return false. Any other SWTError is rethrown after the clipboard is
					// disposed.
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
			if (canCut()){
				
				int caretOffset = sequenceStyledText.getCaretOffset();
				// The caret may sit one past the last character, so it is clamped to keep the
				// position lookup in range.
				if (caretOffset > sequenceView.getCharCount()-1)
					caretOffset = sequenceView.getCharCount()-1;
				int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);
				// The caret position and scroll offset are saved here and restored after the
				// annotation tabs close. If closeAnnotations() returns false, the cut is
				// abandoned.
				int topPixel = sequenceStyledText.getTopPixel(); // Scrollbars position
				
				if (annotationsComposite.annotationTabsCount() > 0){
					if (closeAnnotations()){
						
						annotationsComposite.closeAllTabs();
						sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
						sequenceStyledText.setTopPixel(topPixel);
						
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
			// Unlike cut(), this overload does not close annotation tabs before cutting.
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
			
			if (canCut()){
				// Bases are removed only after the clipboard accepted the text, so a failed copy
				// leaves the sequence unchanged.
				if (copySelection(type)){
					deleteSelection();
					selectionMultirange.reset();
					sequenceStyledText.redraw();
					return true;
				}
			}
			
			return false;
		}

		public void deleteSelection(){

			try {
				// A locked view or an empty selection leaves the sequence untouched. Selections
				// starting on amino or annotation lines are ignored as well.
				if (!locked && selectionMultirange.getTotalLength() > 0){
					// Only DNA and RNA lines can be selected
					int lineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
					if (sequenceView.isDnaForwardLine(lineIndex)
							|| sequenceView.isRnaForwardLine(lineIndex)){
						int selectionStartOffset = selectionMultirange.getStart();
						int selectionEndOffset = selectionMultirange.getEnd();
						
						int startPosition = sequenceView.getNucleotidePositionAtOffset(selectionStartOffset);
						int originalEndPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
						int endPosition = originalEndPosition;
						
						// The undo entry is pushed before removal so it still holds the removed
						// bases. The range is half-open, covering start through end + 1.
						undoManager.pushUndoAction("RemoveSubsequence",
								dna.getSubsequence(startPosition, endPosition + 1),
								new Object[] { startPosition, endPosition + 1 });
						
						dna.removeRange(startPosition, endPosition+1);
						
						hasUnsavedChanges = true;
						
						updateSequence();
						adjustMargins();
						resetViewText(true);
						// The caret goes back to the old start if that position still exists after
						// removal, otherwise to position 0.
						if (dna.getLength() > 0 && startPosition >= 0 && startPosition < dna.getLength())
							sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(startPosition));
						else
							sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(0));
					} else
						if (sequenceView.isDnaComplementLine(lineIndex) 
								|| sequenceView.isRnaComplementLine(lineIndex)){
							/*
							 * In the case of complements, since the positions of the lines
							 * go from right to left and we will delete the selection that way
							 * we have to work in a different way.
							 */
							int selectionStartOffset = selectionMultirange.getStart();
							int selectionEndOffset = selectionMultirange.getEnd();
							
							// We also have to convert the positions
							int startPosition = dna.getLength()-1-
							sequenceView.getNucleotidePositionAtOffset(selectionStartOffset);
							
							int originalEndPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
							int endPosition = dna.getLength()-1 - originalEndPosition;
							
							undoManager.pushUndoAction("RemoveSubsequence",
									dna.getSubsequence(startPosition, endPosition + 1), new Object[] {
											startPosition, endPosition + 1 });
						
							dna.removeRange(startPosition, endPosition+1);
							
							hasUnsavedChanges = true;
							
							updateSequence();
							adjustMargins();
							resetViewText(true);
							if (dna.getLength() > 0 && originalEndPosition > 0)
								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(originalEndPosition - 1));
							else
								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(0)+1);
						}
						
				}
				
			} catch (IndexOutOfBoundsException exception) {
				// These errors are printed and swallowed, so callers always see deleteSelection
				// return normally.
				exception.printStackTrace();
			} catch (IllegalArgumentException exception) {
				exception.printStackTrace();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
	}
}
