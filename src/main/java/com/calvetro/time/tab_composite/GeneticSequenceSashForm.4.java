package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.utils.UndoManager;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.annotations_composite.AnnotationsComposite;
import java.util.List;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Sash form for a DNA sequence; holds the sequence, its undo manager and the unsaved-changes flag,
 * which the inner wrapper updates on paste.
 */
public class GeneticSequenceSashForm extends BioSequenceSashForm {

    private TimeMainComposite callbackComposite;

    private UndoManager undoManager;

    private boolean hasUnsavedChanges = false;

    private DNASequence dna;

    private GeneticSequenceView sequenceView;

    private AnnotationsComposite annotationsComposite;

    private GeneticCode gcode;

    // Wraps the sequence text widget: pastes sequence text and selects annotated ranges.
    public class GeneticSequenceStyledTextWrapper {
        private boolean locked;

        private Multirange selectionMultirange;

        private StyledText sequenceStyledText;

        public GeneticSequenceStyledTextWrapper() {
            locked = false;
        }

        /**
         * Inserts the clipboard text into the sequence at the caret. Open annotation tabs must be
         * closed first; if closeAnnotations returns false, nothing is pasted.
         */
        public void paste() {
            if (!canPaste())
                return;
            int caretOffset = sequenceStyledText.getCaretOffset();
            // Clamp the caret to the last character so a caret at the very end still maps to a
            // nucleotide position.
            if (caretOffset > sequenceView.getCharCount() - 1)
                caretOffset = sequenceView.getCharCount() - 1;
            // Position and scroll are captured before the tabs close so the caret and view can be
            // put back afterwards.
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
            final Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
            final TextTransfer plainTextTransfer = TextTransfer.getInstance();
            // If the clipboard holds no text this is null, and the replaceAll below throws into
            // the catch, ending the paste with no message.
            String data = (String) clipboard.getContents(plainTextTransfer, DND.CLIPBOARD);
            // Keep only the sequence letters: drop digits and whitespace
            data = data.replaceAll("\\d", "");
            data = data.replaceAll("\\s", "");
            try {
                int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());
                DNASequence subsequence = new DNASequence("", (NucleotideSequenceDirectionality) dna.getDirectionality(), data);
                // An empty sequence takes the paste at position 0 whatever line the caret is on;
                // this is also the only path that sets locked.
                if ((dna.getLength() == 0) && (subsequence != null) && (subsequence.getLength() > 0)) {
                    undoManager.pushUndoAction("InsertSubsequence", subsequence, new Object[] { 0 });
                    dna.add(0, subsequence);
                    hasUnsavedChanges = true;
                    updateSequence();
                    adjustMargins();
                    resetViewText(true);
                    locked = true;
                    clipboard.dispose();
                    return;
                } else if ((!sequenceView.isDnaForwardLine(lineIndex)) || ((subsequence == null) || (subsequence.getLength() <= 0)))
                    return;
                // Reached only when the caret is on a forward DNA line and the cleaned text is
                // non-empty. The position is read again from the current caret, which may have
                // been moved when the tabs were closed.
                nucleotidePositionAtOffset = sequenceView.getNucleotidePositionAtOffset(sequenceStyledText.getCaretOffset());
                // The undo entry is pushed before the insert and records the insert position.
                undoManager.pushUndoAction("InsertSubsequence", subsequence, new Object[] { nucleotidePositionAtOffset });
                dna.add(nucleotidePositionAtOffset, subsequence);
                hasUnsavedChanges = true;
                updateSequence();
                adjustMargins();
                resetViewText(true);
                clipboard.dispose();
            } catch (Exception exception) {
            }
        }

        /**
         * Selects from the first annotation's start to the last annotation's end, so the list must
         * be non-empty and is taken as ordered by position. Strand and protein flags come from the
         * first annotation only. A protein annotation is highlighted in its reading frame when
         * that frame is enabled, otherwise as plain DNA.
         */
        public void select(List<Annotation> annotations) {
            if (!annotations.get(0).getComplement()) {
                if (!annotations.get(0).getProteinProduct())
                    selectDna(annotations.get(0).normalizedStart(), annotations.get(annotations.size() - 1).normalizedEnd(), true);
                else {
                    boolean singleSelection = true;
                    // The frame comes from the start remainder: 0 gives F1, 1 gives F2, 2 gives
                    // F3. The frame offset is subtracted before dividing into codon indexes, e.g.
                    // start 7 gives F2 and codon (7 - 1) / 3 = 2 with a codon length of 3. A
                    // negative start gives a negative remainder, lands in default and selects
                    // nothing.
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
                    // The reverse frame counts from the sequence end; the value reduces to (length
                    // - end) % 3, e.g. length 100 and end 95 give 5 % 3 = 2, so R3. Reverse
                    // positions are divided without subtracting a frame offset.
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
         * Highlights forward nucleotides x to y - 1 (y is exclusive) and, if asked, scrolls the
         * start into view. The other select methods below repeat these steps with their own offset
         * mapping.
         */
        private void selectDna(int x, int y, boolean scrollToSelectionTop) {
            // Clear and repaint first, so the previous highlight is gone even when the new range
            // selects nothing.
            selectionMultirange.reset();
            sequenceStyledText.redraw();
            int start = sequenceView.getOffsetAtNucleotideForwardPosition(x);
            int end = 0;
            // With y of 0 there is no last nucleotide and end stays at offset 0.
            if ((y - 1) >= 0)
                end = sequenceView.getOffsetAtNucleotideForwardPosition(y - 1);
            int startLineIndex = sequenceView.getLineAtOffset(start);
            int endLineIndex = sequenceView.getLineAtOffset(end);
            // A range whose start lies after its end selects nothing.
            if (start <= end) {
                // On one line the piece is end - start + 1 long, e.g. offsets 10 to 14 give 5.
                if (startLineIndex != endLineIndex) {
                    // The first piece runs from start toward the end of its line; its length stops
                    // one character short of the next line's offset.
                    selectionMultirange.add(start, sequenceStyledText.getOffsetAtLine(startLineIndex + 1) - 1 - start);
                    // Middle pieces are whole lines, stepping getLineSkip lines at a time so the
                    // lines in between are not highlighted.
                    for (int i = startLineIndex + sequenceView.getLineSkip(); i < endLineIndex; i += sequenceView.getLineSkip())
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    // The last piece runs from its line start through end inclusive.
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLineIndex), end - sequenceStyledText.getOffsetAtLine(endLineIndex) + 1);
                } else
                    selectionMultirange.add(start, end - start + 1);
                if (scrollToSelectionTop) {
                    int i = startLineIndex;
                    // Walk up from the start line to the nearest top or skip line at or above it,
                    // and make that the first visible line.
                    while (!sequenceView.isTopLine(i) && !sequenceView.isSkipLine(i))
                        i--;
                    sequenceStyledText.setTopIndex(i);
                }
                // Repaint only the span the multirange covers.
                sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
            }
        }

        /**
         * Same steps as selectDna, using reverse-complement offsets.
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
         * Same steps as selectDna, using frame F1 offsets; x and y are codon indexes.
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
         * Same steps as selectDna, using frame F2 offsets; x and y are codon indexes.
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
         * Same steps as selectDna, using frame F3 offsets; x and y are codon indexes.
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
    }

}
