package com.calvetro.time.tab_composite;
import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.RNABase;
import com.calvetro.javabiotoolkit.utils.UndoManager;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.annotations_composite.AnnotationsComposite;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class GeneticSequenceSashForm extends BioSequenceSashForm
{
	private TimeMainComposite callbackComposite;

	private GeneticCode gcode;
	private DNASequence dna;

	/**
	 * Used as the selection start when a click on a frame line lands past the end of the text.
	 */
	int frame1Length;
	int frame2Length;
	int frame3Length;

	private GeneticSequenceView sequenceView;
	private AnnotationsComposite annotationsComposite;
	private UndoManager undoManager;

	/* Indicates if the chain has been changed since last save */
	private boolean hasUnsavedChanges = false;

	private Font numberFont;

	/**
	 * Wraps the read-only StyledText that shows the formatted sequence. Its key and mouse
	 * listeners edit dna directly, keep a custom multi-range selection, and paint markers, block
	 * bars and position numbers over the text.
	 */
	public class GeneticSequenceStyledTextWrapper
	{
		/**
		 * While set, base insertion and deletion from the keyboard are ignored. Navigation and
		 * selection still work.
		 */
		private boolean locked = false;
		private StyledText sequenceStyledText;
		/**
		 * Percentage of the sash width the sequence text needs for 12 characters. Computed on the
		 * first resize.
		 */
		private int minWidthWeight;
		private Caret stdCaret;
		/**
		 * True only between a left-button press that resolved a start position and the matching
		 * release.
		 */
		private boolean isSelecting;
		private int selStartLine;
		private int selStartPosition;
		private int selEndPosition;
		private Color defaultForeground;
		private Color defaultBackground;
		private Color selectionForeground;
		private Color selectionBackground;
		private Color startAminosForeground;
		private Color stopAminosForeground;
		private GeneticSequenceCompositeLineStyleListener lineStyleListener;
		/**
		 * Holds the user's selection as text-offset ranges. It can span several non-adjacent
		 * lines, one per row of a strand or frame.
		 */
		private Multirange selectionMultirange;
		/**
		 * Set after the first successful resize. Until then each resize recomputes the minimum
		 * width and the caret placement.
		 */
		private boolean firstRunResized = false;

		/**
		 * If formatting or display fails or is cancelled, construction stops early. The widget
		 * then has no listeners and no colors assigned.
		 */
		public GeneticSequenceStyledTextWrapper(GeneticSequenceSashForm parent)
		{
			/* The only colors needed */
			Color white = new Color(callbackComposite.getDisplay(), 255, 255, 255);
			Color black = new Color(callbackComposite.getDisplay(), 0, 0, 0);
			Color grey = new Color(callbackComposite.getDisplay(), 127, 127, 127);
			Color darkGrey = new Color(callbackComposite.getDisplay(), 80, 80, 80);
			Color red = new Color(callbackComposite.getDisplay(), 255, 0, 0);
			Color green = new Color(callbackComposite.getDisplay(), 0, 255, 0);
			Color blue = new Color(callbackComposite.getDisplay(), 0, 0, 255);

			/* Get the text font from JFaceResources registry */
			FontRegistry fr = JFaceResources.getFontRegistry();
			FontData fd = fr.get(JFaceResources.TEXT_FONT).getFontData()[0];
			// Position numbers use the text font one point smaller so they fit above their
			// columns.
			fd.setHeight(fd.getHeight() - 1);
			// Stored on the outer sash form but created here. The dispose listener below releases
			// it.
			numberFont = new Font(getDisplay(), fd);

			/* Cursors for the different line types */
			Cursor cursorIBeam = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_IBEAM);
			Cursor cursorHand = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_HAND);
			Cursor cursorArrow = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_ARROW);

			/* Initialise selection variables */
			defaultForeground = black;
			defaultBackground = white;
			selectionMultirange = new Multirange();

			/* Initializing the sequence styled text */
			sequenceStyledText = new StyledText(parent, SWT.V_SCROLL);

			/* No caret required in read-only mode */
			this.stdCaret = this.sequenceStyledText.getCaret();
			// The standard caret is kept in stdCaret and the widget shows none while read-only.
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
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					try
					{
						// The task length is the sequence length, so the view can report progress
						// per residue.
						monitor.beginTask("Formatting sequence. Please wait...", dna.getLength());
						// 100 is passed as the initial line size. The first resize reflows the
						// view to the real width.
						sequenceView = new GeneticSequenceView(dna, gcode, 100, monitor);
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
				// The formatting pass runs forked and can be cancelled, so it must not touch SWT
				// widgets. On either exception the styled text is disposed and the constructor
				// returns, so none of the listeners below are attached. Only the cancel path also
				// clears sequenceView.
				progressMonitorDialog.run(true, true, runnable);
			}
			catch (InvocationTargetException e1)
			{
				sequenceStyledText.dispose();
				return;
			}
			catch (InterruptedException e1)
			{
				sequenceView = null;
				sequenceStyledText.dispose();
				return;
			}

			IRunnableWithProgress runnable2 = new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					try
					{
						monitor.beginTask("Displaying sequence. Please wait...", -1);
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
				// Not forked, because setContent and the listener notification act on the
				// StyledText, and SWT widgets may only be touched on the UI thread. A failure or
				// cancel here returns early and skips all further setup.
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

			// The line style listener receives this wrapper together with the selection and
			// start/stop codon colors.
			lineStyleListener = new GeneticSequenceCompositeLineStyleListener(parent, this,
					selectionForeground, selectionBackground,
					startAminosForeground, stopAminosForeground);
			sequenceStyledText.addLineStyleListener(lineStyleListener);

			// Margins must be set before painting, because the 5'/3' labels are drawn left of the
			// indent.
			adjustMargins();

			// Disallow editing
			sequenceStyledText.setEditable(false);

			GridData sequenceStyledTextData = new GridData(SWT.FILL,
					SWT.FILL, true, true, 1, 1);
			sequenceStyledText.setLayoutData(sequenceStyledTextData);

			/* Listener which moves the caret along a strand or frame when an arrow key is pressed */
			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener()
			{
				public void verifyKey(VerifyEvent event)
				{
					int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText
							.getCaretOffset());

					// A move past either end of the sequence throws from the offset mapping and is
					// swallowed. doit has already been cleared, so the caret stays where it was.
					try
					{
						// Only arrow keys on sequence and frame lines are handled here. Any other
						// key, or a caret on a padding line, falls through to the widget.
						if ((sequenceView.isDnaForwardLine(lineIndex) || sequenceView
								.isRnaForwardLine(lineIndex))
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
									// One forward line holds getLineSymbolCount() nucleotides. Up
									// and down therefore move one whole line of bases in the
									// sequence, not one text line.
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
									// and are mapped back with the reverse-complement offset. On
									// these lines every direction is mirrored relative to the
									// forward strand.
									position += sequenceView.getLineSymbolCount();
									break;

								case SWT.ARROW_DOWN:
									position -= sequenceView.getLineSymbolCount();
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
									// Frame lines move by a third of the symbols per line, plus
									// one. With 60 symbols per line, up and down move 21
									// positions.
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
									// Reverse frames mirror the forward frames: up adds and down
									// subtracts, and left moves to the lower position.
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
						// This runs even when an arrow key was handled above. It stops the caret
						// from entering the line directly above the first sequence line.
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
				public void handleEvent(Event event)
				{
					// Selection ranges are text offsets, and those no longer match the bases once
					// lines are reflowed, so the selection is dropped.
					if (selectionMultirange().size() > 0)
					{
						selectionMultirange().reset();
					}

					/* Get the font metrics */
					GC gc = new GC(sequenceStyledText);
					FontMetrics fm = gc.getFontMetrics();
					// Only the metrics are needed. Every GC created must be disposed, so it is
					// released at once.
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

						// With avgCharWidth 8, indent 40, right margin 10 and no scroll bar,
						// minWidth is 96 + 40 + 20 = 156. In a 1000 pixel client area that gives
						// minWidthWeight 15. The annotations panel is then capped at 844 pixels
						// and weight 85.
						annotationsComposite.setMaximumWidth(getClientArea().width - minWidth,
								100 - minWidthWeight);
					}

					Rectangle sstRectangle = sequenceStyledText.getClientArea();

					/* Calculate how many chars fit in a line */
					int tempMaxCharsPerLine = ((sstRectangle.width - sequenceStyledText
							.getIndent() - sequenceStyledText.getRightMargin() - (sequenceStyledText
							.getRightMargin() / 2)) / avgCharWidth);
					// Worked example: client width 600, indent 40, right margin 10 and average
					// char width 8 give (600 - 40 - 10 - 5) / 8 = 68 characters. Then 68 - 6 - 1 =
					// 61. The tenth taken off matches the 11-column step per 10 symbols used by
					// the number painter.
					int maxCharsPerLine = tempMaxCharsPerLine
							- (tempMaxCharsPerLine / 10) - 1;

					/*
					 * Ignore the event if less than 10 chars per line are being
					 * allowed
					 */
					if (maxCharsPerLine < 10)
					{
						// Below 10 characters per line the view is not reflowed. Only the sash
						// weights are restored, so the sequence keeps its minimum share.
						setWeights(new int[] { minWidthWeight, 100 - minWidthWeight });
						return;
					}

					// Reflows only when the number of whole blocks per line changes. With a block
					// size of 10, both 58 and 52 characters give 5 blocks, so no reflow happens.
					// Moving to 61 gives 6 blocks and triggers one.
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
							// Runs on the UI thread and cannot be cancelled. Listeners are
							// notified only after the view has been rebuilt for the new line
							// length.
							progressMonitorDialog.run(false, false, runnable);
							sequenceView.notifyListenersAfter();
						}
						catch (InvocationTargetException e)
						{
							// On failure, firstRunResized stays false, so the next resize
							// recomputes the minimum width and retries the initial caret
							// placement.
							return;
						}
						catch (InterruptedException e)
						{
							return;
						}
					}

					if (firstRunResized == false)
					{
						// The first-resize work happens only once, and only after the view has
						// been laid out for the real line width. Offset 0 is never used before
						// that.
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
				public void paintControl(PaintEvent event)
				{
					if (dna.getLength() == 0)
					{
						return;
					}

					String leftEnd = "5'";
					String rightEnd = "3'";

					// For a 3'-to-5' sequence the end labels are swapped. The complement markers
					// further down swap again.
					if (dna.getDirectionality() == NucleotideSequenceDirectionality.C3_C5)
					{
						leftEnd = "3'";
						rightEnd = "5'";
					}

					// The 5' marker sits on the forward strand's first line, below any enabled
					// forward frame lines. The 3' marker sits on its last line, above the
					// complement and any reverse frame lines. This assumes the last line of text
					// ends the final row.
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
					int charWidth = event.gc.getAdvanceWidth('M');

					/* Get the pixels of the top of the first and last lines */
					int firstLinePixel = sequenceStyledText
							.getLinePixel(firstLine);
					int lastLinePixel = sequenceStyledText
							.getLinePixel(lastLine);

					// Worked example: with an 'M' width of 8, the two-character label is drawn 24
					// pixels left of the indent. The indent set by adjustMargins must leave that
					// room.
					int leftMargin = sequenceStyledText.getIndent();

					/* Get the width of the line in pixels */
					int lastLineWidth = event.gc
							.stringExtent(sequenceStyledText.getLine(lastLine)).x;

					/* Add the 5' and 3' markers */
					event.gc.drawString(leftEnd, leftMargin
							- (charWidth * (leftEnd.length() + 1)),
							firstLinePixel);
					event.gc.drawString(rightEnd, leftMargin + lastLineWidth
							+ charWidth, lastLinePixel);

					/*
					 * If complements are visible draw the opposite strand
					 * markers at one lineHeight below
					 */
					if (sequenceView.isDnaComplementEnabled() || sequenceView.isRnaComplementEnabled())
					{
						// The complement strand runs antiparallel, so its labels are the reverse
						// of the forward line and are drawn one line lower.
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
					String searchString = sequenceView
							.getDelimiterString();
					int charWidth = event.gc.getAdvanceWidth('M');
					int lineHeight = sequenceStyledText.getLineHeight();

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

					if (sequenceStyledText.getLinePixel(topLineIndex) < topMargin)
					{
						// The top visible line is partly hidden under the top margin. Only its
						// visible part, from the margin down, gets bars.
						int rectHeight = lineHeight
								- (topMargin - sequenceStyledText
										.getLinePixel(topLineIndex));

						int index = topLine.indexOf(searchString);
						while (index != -1)
						{
							int rectWidth = 3;
							// For a width of 3 this is 1 + 1 = 2. With indent 40, char width 8 and
							// a delimiter at index 5, the middle pixel is 84 and the bar spans
							// pixels 83 and 84.
							int rectAddWidth = (rectWidth / 2)
									+ (rectWidth % 2);
							int middlePixel = (sequenceStyledText.getIndent())
									+ (index * charWidth) + (charWidth / 2);

							event.gc.fillRectangle(middlePixel - rectWidth / 2,
									topMargin, rectAddWidth, rectHeight);

							// Searching from index + 1 finds every delimiter on the line, with one
							// bar for each.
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
					int topLine = sequenceStyledText.getTopIndex();

					/* Adjust top and bottom line to avoid drawing clipping */
					if (topLine > 0)
					{
						// Numbers are drawn one line height above their sequence line. The line
						// just outside each end of the visible range can therefore still place
						// numbers inside it, so the range is widened by one on each side.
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
					// Measured before the smaller number font is set, because positions follow the
					// sequence columns and labels are centred using the number font.
					int sequenceCharWidth = event.gc.getAdvanceWidth('M');

					/* Set the font to smaller size for drawing sequence numbers */
					event.gc.setFont(numberFont);
					/*
					 * Reset the width of the char because the font has changed
					 */
					int numCharWidth = event.gc.getAdvanceWidth('M');

					for (int i = topLine; i <= bottomLine; i++)
					{
						// Only the first text line of each row group carries numbers. Each row
						// spans getLineSkip() text lines.
						if ((i % sequenceView.getLineSkip()) == 0)
						{
							int j = 0;
							int hPos = 0;
							while (j <= sequenceView.getLineSymbolCount())
							{
								// With 60 symbols per line and a line skip of 5, text line 10 is
								// row 2. Its labels read 120, 130 and so on up to 180.
								int nextNumber = (sequenceView.getLineSymbolCount() * (i / sequenceView
										.getLineSkip()))
										+ j;
								// Labels may equal the sequence length, so the final boundary is
								// labelled. Anything beyond it is skipped.
								if (nextNumber <= dna.getLength())
								{
									String nextNumberString = numberFormat
											.format(nextNumber);
									// The label is centred on its column. For "120" with a number
									// char width of 7, the x shift is -(3 * 7 / 2) + 7 / 2 = -10 +
									// 3 = -7 pixels.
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

								// Every 10 symbols the text has 11 columns, because one separator
								// column follows each group.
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
				public void verifyKey(VerifyEvent event)
				{
					// Edits are allowed only when not locked, and only with no modifier or with
					// Shift alone. Ctrl or Alt combinations pass through untouched.
					try
					{
						/*
						 * Check that no modifier other than Shift was pressed
						 */
						if (!locked
								&& (event.stateMask == SWT.NONE || event.stateMask == SWT.MOD2))
						{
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
									// A non-base character leaves doit set and is passed on to the
									// widget. The widget is read-only, so it is never inserted.
									return;
								}

								/* Prevent the key from being displayed */
								event.doit = false;

								/* Get the closest base to the caret */
								int caretOffset = sequenceStyledText
										.getCaretOffset();
								// A caret after the last character has no base. It is clamped onto
								// the last character so the position lookup stays valid.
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
									// If the user declines closing the annotations, nothing is
									// changed. The key is still consumed because doit is already
									// false.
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
									// Closing the tabs can relayout the text. The caret and scroll
									// position are restored so the view stays where the user was
									// typing.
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
								// When the selection lies on a strand line, typed bases replace
								// it. The selection is removed first, and the new base goes in at
								// its start.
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

									// Every edit pushes its undo record before it changes dna,
									// holding the exact removed subsequence or inserted base and
									// its indices.
									undoManager.pushUndoAction(
									"RemoveSubsequence",
									dna.getSubsequence(position,
											endPosition), new Object[]
									{
										position, endPosition
									});
									// The removed range covers both end columns: endPosition is
									// included and endPosition + 1 is excluded.
									dna.removeRange(position, endPosition + 1);
									hasUnsavedChanges = true;

									if (dna.getLength() == 0)
									{
										// After the whole sequence is removed, the only valid
										// insert position is 0.
										position = 0;
									}
								}
								else
								{
									if (sequenceStyledText
											.getCaretOffset() > sequenceView
											.getCharCount() - 1)
									{
										// A caret past the last character appends at the end of
										// the sequence.
										position = dna.getLength();
									}
									else
									{
										position = sequenceView
												.nucleotideColumnAtOffset(sequenceStyledText
														.getCaretOffset());
									}
								}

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
									// dna stores only the forward strand. Typing on the complement
									// line therefore stores the complementary base, and the undo
									// record holds that same base.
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

								// Margins are recomputed before the text is reset, because a
								// longer sequence can need wider position labels.
								adjustMargins();
								resetViewText(true);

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
										// Caret offsets include one separator per block. With
										// block size 10, inserting at position 9 puts the caret
										// after the tenth base, so it skips one more character
										// past the separator.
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
							else if (sequenceView.isRnaForwardLine(lineIndex)
									|| sequenceView.isRnaComplementLine(lineIndex))
							{
								/*
								 * Check if the character entered is an upper
								 * or lower case base
								 */
								if (null == RNABase.valueOf(event.character))
								{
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
									// On RNA lines the selected range is removed by
									// deleteSelection, after the same undo record as on DNA lines.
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
									// RNA bases are reverse-transcribed to DNA bases before being
									// stored, because dna holds DNA residues.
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
									// The complement RNA line stores the complement of the
									// reverse-transcribed base.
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
				public void verifyKey(VerifyEvent event)
				{
					try
					{
						// Only DEL and BS are handled, and they are always consumed, even when
						// locked or on a frame line. They never reach the widget.
						if (event.character != SWT.DEL
								&& event.character != SWT.BS)
						{
							return;
						}

						/* Prevent the key from being used */
						event.doit = false;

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

							// A non-empty selection on the same strand kind is deleted as a whole,
							// and the single-base removal is skipped.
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
								"RemoveResidue", (DNABase) dna.get(position), new Object[]
								{
									position
								});
								dna.remove(position);
							}
							else if (event.character == SWT.BS && position > 0)
							{
								/* Save the undo info and remove the base */
								undoManager.pushUndoAction(
								"RemoveResidue", (DNABase) dna.get(position - 1), new Object[]
								{
									position - 1
								});
								dna.remove(position - 1);
							}
							else
							{
								/* Otherwise do nothing */
								return;
							}

							hasUnsavedChanges = true;
							updateSequence();
							adjustMargins();
							resetViewText(true);

							// After DEL the caret keeps its position, which now holds the
							// following base. After BS it steps back one position onto where the
							// removed base was.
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
							if (selectionMultirange.getTotalLength() > 0
									&& (sequenceView.isDnaComplementLine(selectionLineIndex) || sequenceView
											.isRnaComplementLine(selectionLineIndex)))
							{
								deleteSelection();
								return;
							}

							/*
							 * If it is a delete a position should not fall
							 * below 0
							 */
							if (event.character == SWT.DEL && position >= 0)
							{
								/* Save the undo info and remove the base */
								undoManager.pushUndoAction(
								"RemoveResidue", (DNABase) dna.get(dna.getLength()
										- position - 1), new Object[]
								{
									dna.getLength() - position - 1
								});
								// Complement positions count from the other end. With length 100,
								// complement position 0 maps to forward index 99.
								dna.remove(dna.getLength() - position - 1);
								hasUnsavedChanges = true;
								updateSequence();
								adjustMargins();
							}
							else if (event.character == SWT.BS
									&& position < dna.getLength())
							{
								/* Save the undo info and remove the base */
								undoManager.pushUndoAction(
								"RemoveResidue", (DNABase) dna.get(dna.getLength()
										- position - 2), new Object[]
								{
									dna.getLength() - position - 2
								});
								// Backspace on the complement removes one index further in forward
								// coordinates. With length 100 and position 0, that is index 98.
								dna.remove(dna.getLength() - position - 2);
								hasUnsavedChanges = true;
								adjustMargins();
								updateSequence();
							}
							else
							{
								/* Otherwise do nothing */
								return;
							}

							resetViewText(true);

							// On the complement strand DEL moves the caret to position - 1 and BS
							// keeps it at position, mirroring the forward strand.
							if (event.character == SWT.DEL)
							{
								sequenceStyledText
										.setCaretOffset(sequenceView
												.getOffsetAtNucleotideReverseComplementPosition(position - 1));
								sequenceStyledText.showSelection();
							}
							else
							{
								sequenceStyledText
										.setCaretOffset(sequenceView
												.getOffsetAtNucleotideReverseComplementPosition(position));
								sequenceStyledText.showSelection();
							}
						}
					}
					catch (Exception ex)
					{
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
						@Override
						public void widgetSelected(SelectionEvent event)
						{
							try
							{
								int caretOffset = sequenceStyledText
										.getCaretOffset();
								// The widget's own selection is collapsed to the caret end at
								// once. Highlighting comes only from selectionMultirange, which
								// the line style listener draws.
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
				@Override
				public void mouseDown(MouseEvent event)
				{
					// Only a single left click starts a drag selection. Double clicks are handled
					// by the whole-line listener.
					if (event.count == 1 && event.button == 1)
					{
						/* Reset the selection */
						selectionMultirange.reset();
						sequenceStyledText.redraw();

						isSelecting = true;
						try
						{
							int startOffset = sequenceStyledText
									.getOffsetAtLocation(new Point(event.x,
											event.y));

							int startLine = sequenceStyledText
									.getLineAtOffset(startOffset);

							if (sequenceView.isDnaForwardLine(startLine))
							{
								// A click beyond the last character starts at the end. That is the
								// sequence length on strand lines and the frame length on frame
								// lines.
								if (startOffset > sequenceView.getCharCount() - 1)
								{
									selStartPosition = dna.getLength();
								}
								else
								{
									selStartPosition = sequenceView
											.getNucleotidePositionAtOffset(startOffset);
								}

								// The start line is recomputed from the offset of the resolved
								// position. A click past the end then still records the line
								// holding that position.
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
							// Any failure to map the click leaves no drag in progress, so mouse
							// moves cannot extend a stale start.
							isSelecting = false;
						}
					}
				}

				@Override
				public void mouseUp(MouseEvent event)
				{
					if (event.button == 1)
					{
						/*
						 * Stop selecting and copy to the selection clipboard
						 * if highlighted
						 */
						if (isSelecting)
						{
							isSelecting = false;
							// A finished drag selection is copied to the selection clipboard, the
							// primary selection on platforms that have one.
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

								// A drag extends only when the start and end are on the same kind
								// of line. Dragging from one strand onto another leaves the
								// selection unchanged.
								if (sequenceView.isDnaForwardLine(selStartLine))
								{
									// The lower position is always passed first, whichever way the
									// mouse moved.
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
								// Past the text, forward frames clip to their last codon.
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

								if (sequenceView.isFrameF1Line(selStartLine))
								{
									// Frame selections pass the upper position plus one so the
									// codon under the pointer is included.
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
								// Past the text, reverse frames clip to position 0, their end of
								// the sequence.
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

						// A double click selects every line of the clicked strand or frame.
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
									// Every row spans getLineSkip() text lines, so stepping by it
									// from the first matching line visits that strand or frame in
									// every row.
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
									// Only the first matching line starts the walk. The inner loop
									// already covers every later row.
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
				public void widgetDisposed(DisposeEvent e)
				{
					// The colors, cursors and number font created in this constructor are released
					// together with the widget.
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

					// The view is dropped with the widget, so its formatted text is not kept
					// alive.
					sequenceView = null;
				}
			});
		}
	}

}
