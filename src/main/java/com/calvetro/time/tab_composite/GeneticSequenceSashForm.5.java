package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.utils.UndoManager;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.BioSequenceSashForm;
import java.io.IOException;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Caret;

/**
 * <code>GeneticSequenceSashForm</code> provides a view to a genetic sequence,
 * its complementary strand and its 3 forward and 3 reverse reading frames.
 * */
public class GeneticSequenceSashForm extends BioSequenceSashForm {

	private DNASequence dna;
	private GeneticSequenceStyledTextWrapper sequenceStyledTextWrapper;
	private GeneticSequenceView sequenceView;
	private UndoManager undoManager;
	private boolean hasUnsavedChanges = false;

	public class GeneticSequenceStyledTextWrapper {
		private boolean locked = false;
		private Multirange selectionMultirange;
		private StyledText sequenceStyledText;
		private Caret stdCaret;

		/**
		 * Highlights reverse frame R1 codons from topLeft (inclusive) to bottomRight (exclusive),
		 * with one range for each displayed line. When bottomRight is 0 the end offset stays 0, so
		 * nothing is added unless the start offset is also 0.
		 */
		private void selectFrameR1(int topLeft, int bottomRight,
				boolean scrollToSelectionTop) {
			selectionMultirange.reset();
			// Repainting everything clears the old highlight before the new ranges are drawn.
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
					// The first piece runs from the start offset to the character before the next
					// line's offset.
					selectionMultirange.add(region2Line0,
							sequenceStyledText.getOffsetAtLine(line0 + 1) - 1
									- region2Line0);
					// Stepping by the line skip keeps the selection on this frame's row in each
					// block and skips the other rows in between.
					for (int i = line0 + sequenceView.getLineSkip(); i < line1; i = i
							+ sequenceView.getLineSkip()) {
						selectionMultirange.add(
								sequenceStyledText.getOffsetAtLine(i),
								sequenceStyledText.getLine(i).length());
					}
					// The last piece ends at region2Line1 inclusive, hence the +1.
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
					// Walks up to the first line of the block, stopping at a top line or a skip
					// line, so the whole block comes into view.
					while (true) {
						if (sequenceView.isTopLine(top)
								|| sequenceView.isSkipLine(top))
							break;
						top--;
					}
					sequenceStyledText.setTopIndex(top);
				}
				// Only the span from the first to the last selected offset is repainted.
				sequenceStyledText.redrawRange(selectionMultirange().getStart(),
						selectionMultirange().getEnd()
								- selectionMultirange().getStart(), true);

			}
		}

		/**
		 * Same layout as selectFrameR1, but positions are taken from frame R2.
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
		 * Same layout as selectFrameR1, but positions are taken from frame R3.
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
			return !undoManager.emptyRedoStack() ? true : false;
		}

		public boolean canUndo() {
			return !undoManager.emptyUndoStack() ? true : false;
		}

		/**
		 * An unknown action id leaves dna unchanged, but the view is still rebuilt.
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
						// Parameter 0 is the start index and parameter 1 the end index given to
						// removeRange.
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
		 * Undoing InsertSubsequence removes from the stored position to that position plus the
		 * inserted length, so position 5 and a 4-base insert call removeRange(5, 9). Every undone
		 * action also marks the sequence as changed.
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

		public Multirange selectionMultirange() {
			return selectionMultirange;
		}

		/**
		 * Locking removes the caret, and unlocking puts stdCaret back.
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

						// With fewer than three selected characters the selection is left
						// unchanged.
						if (sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength() >= 3) {

							selectionMultirange.reset();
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
							selectFrameF3((topLeft - 2) / 3,
									(bottomRight - 1) / 3, false);
						}
					}
					break;
				}

			} else if (sequenceView.isDnaComplementLine(sel2Line0)
					|| sequenceView.isRnaForwardLine(sel2Line0)) {
				// Both offsets are moved back by one before they are turned into nucleotide
				// positions.
				int topLeft = sequenceView
						.getNucleotidePositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
								.getStart() - 1);
				int bottomRight = sequenceView
						.getNucleotidePositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
								.getEnd() - 1);

				// the reverse frame is chosen by the distance of the last
				// selected nucleotide from the sequence end
				switch ((dna.getLength() - 1 - bottomRight) % 3) {
				case 2:
					if (sequenceView.isFrameR3Enabled()) {
						if (sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength() >= 3) {
							// lft is the number of nucleotides before the first whole reverse
							// codon at the sequence start: R1 uses length % 3, R2 (length + 2) % 3
							// and R3 (length + 1) % 3, so for length 10 these are 1, 0 and 2.
							int lft = (dna.getLength() + 1) % 3;
							selectionMultirange.reset();
							selectFrameR3((topLeft + 1) / 3,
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
							selectFrameR2((topLeft + 1) / 3,
									(bottomRight + 1 - lft) / 3, false);
						}
					}
					break;
				case 0:
					if (sequenceView.isFrameR1Enabled()) {
						if (sequenceStyledTextWrapper.selectionMultirange
								.getTotalLength() >= 3) {
							int lft = dna.getLength() % 3;
							selectionMultirange.reset();
							selectFrameR1((topLeft + 1) / 3,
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
					// Codon i covers nucleotides 3i to 3i + 2 and the end passed on is exclusive,
					// so codons 2 to 4 select nucleotides 6 up to 15.
					selectDna(topLeft * 3, (bottomRight + 1) * 3, false);
				} else if (sequenceView.isFrameF2Line(sel2Line0)) {
					int topLeft = sequenceView
							.getFrameF2PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getStart());
					int bottomRight = sequenceView
							.getFrameF2PositionAtOffset(sequenceStyledTextWrapper.selectionMultirange
									.getEnd());
					selectionMultirange.reset();
					// F2 is shifted one nucleotide to the right, so codons 2 to 4 give 7 up to 16.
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
					// Reverse frame codons are counted after the lft leading nucleotides, so codon
					// i starts at nucleotide 3i + lft.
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
