package com.calvetro.time.annotations_composite.maps;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.time.annotations_composite.ExtendedAnnotationList;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/*
 * This class does the calculations necessary to generate an Image representing
 * one or more annotations drawn over a linear biological sequence.
 */
public class LinearSimpleMotifsMapImageFactory {
	/*
	 * The number format used to draw labels and markers
	 */
	private static final NumberFormat numberFormat = NumberFormat.getInstance();
	/*
	 * The maximum and minimum number of pixels that can be used to represent
	 * the sequence
	 */
	private static final int I_MAX_SIZE = 10000;
	/**
	 * Sequences shorter than this are stretched to 200 pixels. Sequences of this length or less
	 * get only start and end labels instead of a scale.
	 */
	private static final int I_MIN_SIZE = 200;
	/*
	 * The maximum length of an annotation label.
	 */
	private static final int I_ANNOTATION_DESCRIPTION_MAX_LENGTH = 30;
	/*
	 * The minimum vertical distance between two annotation labels
	 */
	private static final int I_MIN_VPADDING = 5;
	/*
	 * The Display used for getting color information
	 */
	private Display display;
	/*
	 * The sequence on which the annotations are to be drawn and the range of
	 * positions to be drawn
	 */
	private BioSequence bs;
	/**
	 * These bounds only filter annotations and supply the printed end labels. The line width,
	 * scale and title all come from the whole length of bs.
	 */
	private int fromIndex;
	private int toIndex;
	/*
	 * The list of "pretty" residue counts (5, 10, 50, 100, ...) used to place
	 * scale markers and to space annotation labels
	 */
	private static final int I_PRETTY_MARK_MAX_POWER = (int) Math
			.log10(Integer.MAX_VALUE);
	/**
	 * Each pass of the constructor loop adds 5·10^i and 10·10^i while they fit in an int, giving
	 * 5, 10, 50, 100, ..., 500,000,000, 1,000,000,000.
	 */
	private static List<Integer> prettyMarkResidues = new ArrayList<Integer>(
			I_PRETTY_MARK_MAX_POWER * 2);
	/*
	 * The list of direct annotations that will be drawn above the sequence
	 * and the map between these annotations and their start position which
	 * might be different after adjusting the layout because it would make an
	 * annotation collide with one next to it. Also a map between each position
	 * and the list of annotations that start at that position and the map
	 * between positions and the corresponding labels afterwards
	 */
	private List<ExtendedAnnotationList> motifsD;
	/**
	 * After adjustAnnotationStartPositionsD, every direct annotation maps to its display position,
	 * and the next map groups annotations under those adjusted positions.
	 */
	private Map<ExtendedAnnotationList, Integer> annotationToStartPositionMapD;
	private Map<Integer, List<ExtendedAnnotationList>> startPositionToAnnotationListMapD;
	private Map<Integer, List<String>> seqPositionToLabelsMapD;
	/*
	 * The list of annotations that will be drawn below the sequence (because
	 * they are complemented) and the map between these annotations
	 * and their start position which might be different after adjusting the
	 * layout because it would make an annotation collide with one next to it.
	 * Also a map between each position and the list of annotations that start
	 * at that position and the map between positions and the corresponding
	 * labels afterwards
	 */
	private List<ExtendedAnnotationList> motifsC;
	private Map<ExtendedAnnotationList, Integer> annotationToStartPositionMapC;
	private Map<Integer, List<ExtendedAnnotationList>> startPositionToAnnotationListMapC;
	private Map<Integer, List<String>> seqPositionToLabelListMapC;
	/*
	 * The dimensions in pixels of the image that will be drawn
	 */
	private int imageHeight;
	private int imageWidth;
	/*
	 * The size, in pixels, of the sequence as it will be displayed (adjusted so
	 * as to ensure it fits in the range defined by I_MIN_SIZE and I_MAX_SIZE)
	 */
	private int sequenceWidth;
	/*
	 * The number of residues per pixel, or the number of pixels per residue
	 * when small sequences are enlarged
	 */
	private int residuesPerPixel;
	/**
	 * True only when bs is shorter than sequenceWidth, that is, shorter than I_MIN_SIZE.
	 * residuesPerPixel then means pixels per residue, so every residue-to-pixel conversion must
	 * branch on this flag.
	 */
	private boolean enlarge;
	/*
	 * The maximum length of a label for an annotation
	 */
	private int annotationDescriptionMaxLength;
	/*
	 * Movable sequence drawing paddings inside the element
	 */
	private int marginLeft;
	/**
	 * marginLeft is shifted right by drawSequenceName when the title is wider than the sequence
	 * line.
	 */
	private int marginRight;
	private int marginTop;
	private int marginBottom;
	/*
	 * The width of the line used to draw the sequence
	 */
	private int sequenceLineWidth;
	/*
	 * The height of the markers marking the beginning and end of the sequence
	 * in number of pixels
	 */
	private int sequenceEndsMarkHeight;
	/*
	 * The height of the "pretty" scale markers drawn along the sequence
	 */
	private int sequencePrettyMarkHeight;
	/*
	 * The height of the marker lines for annotations start positions
	 */
	private int annotationMarkHeight;
	/*
	 * The minimum number of pixels between two adjacent starting annotation
	 * positions
	 */
	private int minPixelsBetweenLabels;
	/*
	 * The vertical distance between adjacent annotation labels that belong to
	 * the same position
	 */
	private int vPadding;
	/*
	 * The minimum number of residues between two adjacent starting annotation
	 * positions
	 */
	private int minResiduesBetweenLabels;
	/*
	 * The vertical position of the sequence line
	 */
	private int sequenceLineY;
	/*
	 * The the lowest position on the vertical axis and rightmost position on
	 * the horizontal axis which are filled with image elements so that the
	 * height of the image to be drawn can be computed
	 */
	private int lowestY;
	private int rightmostX;
	/*
	 * The width in pixels of the position labels for the sequence's ends
	 */
	private int fromIndexLabelWidth;
	private int toIndexLabelWidth;
	/*
	 * The font used to draw the sequence name
	 */
	private Font sequenceNameFont;
	/*
	 * The font used to draw the sequence's ends
	 */
	private Font sequenceEndFont;
	/*
	 * The font used to draw "pretty" scale markers
	 */
	private Font sequencePrettyMarkFont;
	/*
	 * The font used to draw the annotation labels
	 */
	private Font motifLabelFont;

	/*
	 * The constructor records necessary information, allocates space for
	 * instance fields and selects the annotations to be drawn
	 */
	public LinearSimpleMotifsMapImageFactory(final Display display,
			final BioSequence bs, final int fromIndex, final int toIndex,
			final List<ExtendedAnnotationList> motifAnnotations) {
		/*
		 * Fill in the prettyMarkResidues list
		 */
		for (int i = 0; i <= I_PRETTY_MARK_MAX_POWER; i++) {
			// The bound is checked in double, so products beyond Integer.MAX_VALUE are skipped
			// before the int cast.
			if (5d * Math.pow(10, i) < Integer.MAX_VALUE) {
				prettyMarkResidues.add(5 * (int) Math.pow(10, i));
			}
			if (10d * Math.pow(10, i) < Integer.MAX_VALUE) {
				prettyMarkResidues.add(10 * (int) Math.pow(10, i));
			}
		}
		/*
		 * Initialize the remaining instance fields
		 */
		this.enlarge = false;
		this.marginLeft = 20;
		this.marginRight = 20;
		this.marginTop = 20;
		this.marginBottom = 20;
		this.sequenceLineWidth = 2;
		this.minPixelsBetweenLabels = 20;
		this.vPadding = 60;
		this.minResiduesBetweenLabels = 0;
		this.sequenceLineY = marginTop * 4;
		this.lowestY = 0;
		this.rightmostX = 0;
		this.display = display;
		this.bs = bs;
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
		// Fonts must exist before sequenceLineY is computed from the title font's height.
		this.initializeFonts();
		// The sequence line starts below the title row (20 + title font height + 20).
		// drawAnnotationsD only ever moves it further down.
		this.sequenceLineY = marginTop + sequenceNameFont.getFontData()[0].getHeight()
				+ marginTop;
		/*
		 * Filter out only the annotations to be drawn and sort them.
		 */
		this.motifsD = new ArrayList<ExtendedAnnotationList>();
		this.motifsC = new ArrayList<ExtendedAnnotationList>();
		// Filtering must run before computeAnnotationLabelMaxLength, which reads motifsD and
		// motifsC.
		this.filterSortAnnotations(motifAnnotations);
		/*
		 * Compute the maximum length of an annotation's description
		 */
		this.annotationDescriptionMaxLength = this
				.computeAnnotationLabelMaxLength();
	}

	/*
	 * This method draws the linear map on an image which is then returned
	 */
	public Image getImage(final IProgressMonitor monitor) {
		/*
		 * Compute image size
		 */
		monitor.subTask("Computing image size");
		// computeSize performs a full dry-run draw. This fixes sequenceLineY, rightmostX and
		// lowestY, and shifts marginLeft, all before the real image can be allocated at the right
		// size.
		final Point size = this.computeSize(monitor);
		/*
		 * Allocate space for the image (plus some on the righthand side and at
		 * the bottom)
		 */
		this.imageWidth = size.x + this.marginRight;
		this.imageHeight = size.y + this.marginBottom;
		/*
		 * Create the image for the map and a GC to be used for drawing on it
		 */
		monitor.subTask("Drawing image");
		final Image linearMotifsMapImage = new Image(this.display,
				this.imageWidth, this.imageHeight);
		final GC gc = new GC(linearMotifsMapImage);
		/*
		 * Restore margins to the original values set when creating the factory
		 */
		this.marginLeft = 20;
		this.marginRight = 20;
		this.marginTop = 20;
		this.marginBottom = 20;
		/*
		 * Draw map components
		 */
		try {
			this.drawSequenceName(gc, monitor);
			this.drawAnnotationsD(gc, monitor);
			this.drawAnnotationsC(gc, monitor);
			this.drawSequence(gc, monitor);
		} catch (final OperationCanceledException exception) {
			// A cancelled map is not returned, so its image is freed here.
			linearMotifsMapImage.dispose();
			throw exception;
		} finally {
			/*
			 * Free memory
			 */
			gc.dispose();
			this.disposeFonts();
		}
		/*
		 * Return image
		 */
		return linearMotifsMapImage;
	}

	/*
	 * This method computes the width in pixels of the sequence line, keeping
	 * it between I_MIN_SIZE and I_MAX_SIZE
	 */
	private int computeSequenceWidth(final BioSequence bs) {
		if (bs.getLength() < I_MIN_SIZE) {
			return I_MIN_SIZE;
		}
		if (bs.getLength() > I_MAX_SIZE) {
			return I_MAX_SIZE;
		}
		return bs.getLength();
	}

	/*
	 * This method draws the map on a temporary image and determines the
	 * image's dimensions using it
	 */
	private Point computeSize(final IProgressMonitor monitor) {
		/*
		 * Compute the sequence's width in pixels
		 */
		this.sequenceWidth = this.computeSequenceWidth(this.bs);
		/*
		 * An integer number of residues will be represented by a pixel. If the
		 * sequence is shorter than its width, it is enlarged and an integer
		 * number of pixels will represent a residue instead.
		 */
		this.residuesPerPixel = bs.getLength() / this.sequenceWidth;
		// Integer division picks the scale, rounded up for a length that is not a multiple of the
		// width, and the line is shortened to the pixels the residues then take. 25,000 residues
		// over 10,000 pixels give 3 residues per pixel on a line of 8,334 pixels, so every
		// position lies on the line. 150 residues give 0, so the map is enlarged with 200 / 150 =
		// 1 pixel per residue; 50 residues give 4 pixels per residue.
		if (this.residuesPerPixel == 0) {
			this.enlarge = true;
			this.residuesPerPixel = this.sequenceWidth / bs.getLength();
		} else if (bs.getLength() % this.sequenceWidth != 0) {
			this.residuesPerPixel++;
			this.sequenceWidth = (bs.getLength() + this.residuesPerPixel - 1) / this.residuesPerPixel;
		}
		/*
		 * Get heights of various types of marks on the sequence
		 */
		this.sequencePrettyMarkHeight = this.sequencePrettyMarkFont
				.getFontData()[0].getHeight();
		// FontData heights are in points and are used here directly as pixel amounts.
		this.sequenceEndsMarkHeight = this.sequenceEndFont.getFontData()[0]
				.getHeight();
		// Marker lines are eight label-font heights long, leaving a gap between the labels and the
		// sequence.
		this.annotationMarkHeight = this.motifLabelFont.getFontData()[0]
				.getHeight() * 8;
		/*
		 * Compute reasonable vertical padding for annotations maps and labels
		 */
		this.vPadding = Math.max(I_MIN_VPADDING, this.motifLabelFont.getFontData()[0]
				.getHeight() * 2);
		/*
		 * Compute the minimum number of pixels between annotation labels based
		 * on the width of "M" in the font used to display them and the
		 * annotationDescriptionMaxLength and the number of residues per pixel
		 * so that same-start-location annotations can be merged into one label
		 */
		final Image tmpLinearMotifsMapImage = new Image(this.display, 1, 1);
		// The 1×1 image only gives the dry run a GC to draw on. Drawing outside it is clipped;
		// only the recorded extents matter.
		final GC gc = new GC(tmpLinearMotifsMapImage);
		gc.setFont(this.sequenceEndFont);
		this.fromIndexLabelWidth = gc.stringExtent(numberFormat
				.format(this.fromIndex)).x;
		this.toIndexLabelWidth = gc.stringExtent(
				numberFormat.format(this.toIndex)).x;
		gc.setFont(this.motifLabelFont);
		// Uses the width of "M" times the longest allowed label, so a label never runs past the
		// next label position.
		this.minPixelsBetweenLabels = this.annotationDescriptionMaxLength
				* gc.stringExtent("M").x;
		if (this.enlarge) {
			// Example: 20 characters × 10 pixels for "M" = 200 pixels. At 4 pixels per residue
			// that is 50 residues, which stays 50 because the entry after 10 is 50. Converted
			// back, 50 × 4 = 200 pixels.
			final int unadjustedMinResiduesBetweenLabels = this.minPixelsBetweenLabels
					/ this.residuesPerPixel;
			this.minResiduesBetweenLabels = unadjustedMinResiduesBetweenLabels;
			/*
			 * "Bump" minResiduesBetweenLabels to the next "pretty" value (as
			 * defined by prettyMarkResidues
			 */
			for (int i = prettyMarkResidues.size() - 1; i >= 0; i--) {
				// The search runs from the end and takes the entry just after the largest entry
				// strictly below the value. A value equal to an entry keeps that entry, and a
				// value of 5 or less is left unchanged.
				if (this.minResiduesBetweenLabels > prettyMarkResidues.get(i)) {
					this.minResiduesBetweenLabels = prettyMarkResidues
							.get(i + 1);
					break;
				}
			}
			this.minPixelsBetweenLabels = this.minResiduesBetweenLabels
					* this.residuesPerPixel;
		} else {
			// Example: 200 pixels at 2 residues per pixel = 400 residues. The largest entry below
			// 400 is 100, so the value becomes 500 residues, or 500 / 2 = 250 pixels.
			final int unadjustedMinResiduesBetweenLabels = this.minPixelsBetweenLabels
					* this.residuesPerPixel;
			this.minResiduesBetweenLabels = unadjustedMinResiduesBetweenLabels;
			/*
			 * "Bump" minResiduesBetweenLabels to the next "pretty" value (as
			 * defined by prettyMarkResidues; note this is far from an efficient
			 * search)
			 */
			for (int i = prettyMarkResidues.size() - 1; i >= 0; i--) {
				if (this.minResiduesBetweenLabels > prettyMarkResidues.get(i)) {
					this.minResiduesBetweenLabels = prettyMarkResidues
							.get(i + 1);
					break;
				}
			}
			this.minPixelsBetweenLabels = this.minResiduesBetweenLabels
					/ this.residuesPerPixel;
		}
		try {
			/*
			 * Adjust annotations positions so that there is always sufficient
			 * space between successive labels
			 */
			this.startPositionToAnnotationListMapD = new HashMap<Integer, List<ExtendedAnnotationList>>(
					this.motifsD.size());
			this.annotationToStartPositionMapD = new HashMap<ExtendedAnnotationList, Integer>(
					this.motifsD.size());
			this.adjustAnnotationStartPositionsD(monitor);
			this.startPositionToAnnotationListMapC = new HashMap<Integer, List<ExtendedAnnotationList>>(
					this.motifsC.size());
			this.annotationToStartPositionMapC = new HashMap<ExtendedAnnotationList, Integer>(
					this.motifsC.size());
			this.adjustAnnotationStartPositionsC(monitor);
			/*
			 * Compute labels and positions for annotations
			 */
			this.seqPositionToLabelsMapD = new HashMap<Integer, List<String>>(
					this.startPositionToAnnotationListMapD.size());
			this.computeLabelsAndPositionsD(monitor);
			this.seqPositionToLabelListMapC = new HashMap<Integer, List<String>>(
					this.startPositionToAnnotationListMapC.size());
			this.computeLabelsAndPositionsC(monitor);
			/*
			 * Compute the lowest and rightmost points by drawing on the temporary
			 * image
			 */
			this.drawSequenceName(gc, monitor);
			// drawAnnotationsD pushes sequenceLineY below the deepest label stack. lowestY depends on
			// sequenceLineY, so it can only be set after this call, and drawAnnotationsC must come
			// after it.
			this.drawAnnotationsD(gc, monitor);
			// The lowest point is at least the bottom of the end labels under the line: line + end
			// mark height + 4 + font height. drawAnnotationsC only raises it.
			this.lowestY = this.sequenceLineY + this.sequenceEndsMarkHeight + 4
					+ this.sequenceEndFont.getFontData()[0].getHeight();
			this.drawAnnotationsC(gc, monitor);
			this.drawSequence(gc, monitor);
		} catch (final OperationCanceledException exception) {
			// A cancelled map draws nothing more, so its fonts are freed here.
			this.disposeFonts();
			throw exception;
		} finally {
			/*
			 * Free resources used temporarily
			 */
			gc.dispose();
			tmpLinearMotifsMapImage.dispose();
		}
		/*
		 * Return the dimensions of the linear map image
		 */
		return new Point(this.rightmostX, this.lowestY);
	}

	/*
	 * This method finds which annotations are suitable to be drawn according to
	 * the range given to the factory. Also note that this method performs
	 * another functionality, i.e. assigning the annotations associated to this
	 * factory to various bins (e.g. they are complemented or not, contained in
	 * ranges etc.)
	 */
	private void filterSortAnnotations(
			final List<ExtendedAnnotationList> motifAnnotations) {
		/*
		 * Find annotations that should be drawn
		 */
		for (final ExtendedAnnotationList ea : motifAnnotations) {
			/*
			 * Discard non checked annotations
			 */
			if (ea.isChecked()) {
				// Direct annotations must lie inside the range (start >= fromIndex and end <
				// toIndex). Complement annotations are kept as soon as they overlap it.
				if (!ea.getFirstAnnotation().getComplement()
						&& ea.getStart() >= this.fromIndex
						&& ea.getEnd() < this.toIndex) {
					this.motifsD.add(ea);
				} else if (ea.getFirstAnnotation().getComplement()
						&& ea.getStart() <= this.toIndex
						&& ea.getEnd() > this.fromIndex) {
					this.motifsC.add(ea);
				}
			}
		}
		/*
		 * Sort annotations by ascending start position
		 */
		final Comparator<ExtendedAnnotationList> annotationComparator = new Comparator<ExtendedAnnotationList>() {
			public int compare(final ExtendedAnnotationList first,
					final ExtendedAnnotationList second) {
				return first.getStart() - second.getStart();
			}
		};
		// Collections.sort is stable, so annotations with equal starts keep their input order. The
		// adjustment passes rely on this ascending start order.
		Collections.sort(this.motifsD, annotationComparator);
		Collections.sort(this.motifsC, annotationComparator);
	}

	/*
	 * This method goes through the list of motifs and makes sure there is
	 * enough space between labels. If not, then the previous label is moved
	 * back to a multiple of minResiduesBetweenLabels and colliding labels are
	 * merged together. The adjusted positions are stored in
	 * annotationToStartPositionMapD and the annotations grouped by position in
	 * startPositionToAnnotationListMapD.
	 */
	private void adjustAnnotationStartPositionsD(final IProgressMonitor monitor) {
		/*
		 * Adjust the range tuples: compute the adjusted positions of overlapping
		 * annotations
		 */
		if (this.motifsD.size() > 0) {
			/*
			 * Store the first annotation as is after updating the two maps
			 * needed for the algorithm implementation
			 */
			ExtendedAnnotationList previousAnnotation = this.motifsD.get(0);
			// Gaps are always measured from the previous annotation's adjusted position, not its
			// real start, so this map must hold previousAnnotation before each comparison.
			this.annotationToStartPositionMapD.put(previousAnnotation,
					previousAnnotation.getStart());
			/*
			 * Create the list of annotations that have the same starting
			 * position as the previous one
			 */
			List<ExtendedAnnotationList> currentPositionAnnotations = new ArrayList<ExtendedAnnotationList>();
			currentPositionAnnotations.add(previousAnnotation);
			this.startPositionToAnnotationListMapD.put(previousAnnotation
					.getStart(), currentPositionAnnotations);
			// One unit of work per annotation. Cancelling throws OperationCanceledException and
			// leaves the maps partly filled.
			monitor.worked(1);
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			/*
			 * Go through all of them
			 */
			for (int i = 1; i < this.motifsD.size(); i++) {
				/*
				 * Store the annotation
				 */
				ExtendedAnnotationList currentAnnotation = this.motifsD.get(i);
				/*
				 * If there is not enough space between the previous annotation
				 * and it, then we need to adjust at least one of the two
				 * annotations' positions, starting with the previous.
				 */
				if (currentAnnotation.getStart()
						- this.annotationToStartPositionMapD
								.get(previousAnnotation).intValue() < this.minResiduesBetweenLabels) {
					/*
					 * If the previous annotation is in a position which is a
					 * multiple of minResiduesBetweenLabels, then merge the two
					 * together.
					 */
					if (this.annotationToStartPositionMapD.get(
							previousAnnotation).intValue()
							% this.minResiduesBetweenLabels == 0) {
						/*
						 * Add the current annotation to the list of annotations
						 * that start at the same position as the previous one
						 */
						this.annotationToStartPositionMapD.put(
								currentAnnotation,
								this.annotationToStartPositionMapD
										.get(previousAnnotation));
						// The group at the previous position is extended in place, so a merged
						// position lists its annotations in ascending start order.
						currentPositionAnnotations = this.startPositionToAnnotationListMapD
								.get(this.annotationToStartPositionMapD
										.get(previousAnnotation));
						currentPositionAnnotations.add(currentAnnotation);
						this.startPositionToAnnotationListMapD.put(
								this.annotationToStartPositionMapD
										.get(previousAnnotation),
								currentPositionAnnotations);
					} else {
						/*
						 * Adjust previous annotation position and add it to the
						 * list of annotations starting at the new position
						 */
						final int unadjustedPosition = this.annotationToStartPositionMapD
								.get(previousAnnotation).intValue();
						// Example with minResiduesBetweenLabels 50 and starts 73, 90, 110. At 90
						// the gap 90 - 73 is under 50 and 73 is not a multiple, so 73 moves down
						// to 50 and 90 merges there (90 - 50 = 40). At 110 the gap is measured
						// from 90's adjusted position 50, giving 60, so 110 keeps its own
						// position.
						final int adjustedPosition = (unadjustedPosition / this.minResiduesBetweenLabels)
								* this.minResiduesBetweenLabels;
						this.annotationToStartPositionMapD.put(
								previousAnnotation, adjustedPosition);
						/*
						 * Remove the old position from the start position,
						 * annotations map and update it with the new position
						 * afterwards
						 */
						this.startPositionToAnnotationListMapD
								.remove(unadjustedPosition);
						// The old key is removed first. If an earlier group already sits at the
						// rounded-down multiple, previousAnnotation joins that list instead of
						// replacing it, so several groups can collapse onto one position.
						if (this.startPositionToAnnotationListMapD
								.get(this.annotationToStartPositionMapD
										.get(previousAnnotation)) != null) {
							currentPositionAnnotations = this.startPositionToAnnotationListMapD
									.get(this.annotationToStartPositionMapD
											.get(previousAnnotation));
						} else {
							currentPositionAnnotations = new ArrayList<ExtendedAnnotationList>();
						}
						currentPositionAnnotations.add(previousAnnotation);
						this.startPositionToAnnotationListMapD
								.put(
										this.annotationToStartPositionMapD
												.get(previousAnnotation),
										currentPositionAnnotations);
						/*
						 * Now adjust the current annotation, merging it with
						 * the previous one if it is still too close to the
						 * adjusted position
						 */
						if (currentAnnotation.getStart() - adjustedPosition < this.minResiduesBetweenLabels) {
							this.annotationToStartPositionMapD.put(
									currentAnnotation,
									this.annotationToStartPositionMapD
											.get(previousAnnotation));
							currentPositionAnnotations = this.startPositionToAnnotationListMapD
									.get(this.annotationToStartPositionMapD
											.get(previousAnnotation));
							currentPositionAnnotations.add(currentAnnotation);
							this.startPositionToAnnotationListMapD.put(
									this.annotationToStartPositionMapD
											.get(previousAnnotation),
									currentPositionAnnotations);
						} else {
							this.annotationToStartPositionMapD.put(
									currentAnnotation, currentAnnotation
											.getStart());
							// A fresh list is created so that later merges attach to this
							// annotation's own group, not the one before it.
							currentPositionAnnotations = new ArrayList<ExtendedAnnotationList>();
							currentPositionAnnotations.add(currentAnnotation);
							this.startPositionToAnnotationListMapD
									.put(currentAnnotation.getStart(),
											currentPositionAnnotations);
						}
					}
				} else {
					/*
					 * Just record the current annotation start and start
					 * position map entry
					 */
					this.annotationToStartPositionMapD.put(currentAnnotation,
							currentAnnotation.getStart());
					currentPositionAnnotations = new ArrayList<ExtendedAnnotationList>();
					currentPositionAnnotations.add(currentAnnotation);
					this.startPositionToAnnotationListMapD.put(currentAnnotation
							.getStart(), currentPositionAnnotations);
				}
				/*
				 * Move to next range tuple
				 */
				previousAnnotation = currentAnnotation;
				monitor.worked(1);
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
			}
		}
	}

	/*
	 * This method goes through the list of motifs and makes sure there is
	 * enough space between labels. If not, then the previous label is moved
	 * back to a multiple of minResiduesBetweenLabels and colliding labels are
	 * merged together. The adjusted positions are stored in
	 * annotationToStartPositionMapC and the annotations grouped by position in
	 * startPositionToAnnotationListMapC.
	 */
	private void adjustAnnotationStartPositionsC(final IProgressMonitor monitor) {
		/*
		 * Adjust the range tuples: compute the adjusted positions of
		 * overlapping annotations
		 */
		if (this.motifsC.size() > 0) {
			/*
			 * Store the first annotation as is after updating the two maps
			 * needed for the algorithm implementation
			 */
			ExtendedAnnotationList previousAnnotation = this.motifsC.get(0);
			// This is the same algorithm as adjustAnnotationStartPositionsD, applied to the
			// complement annotations; keep the two in step when changing either.
			this.annotationToStartPositionMapC.put(previousAnnotation,
					previousAnnotation.getStart());
			/*
			 * Create the list of annotations that have the same starting
			 * position as the previous one
			 */
			List<ExtendedAnnotationList> currentPositionAnnotations = new ArrayList<ExtendedAnnotationList>();
			currentPositionAnnotations.add(previousAnnotation);
			this.startPositionToAnnotationListMapC.put(previousAnnotation
					.getStart(), currentPositionAnnotations);
			monitor.worked(1);
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			/*
			 * Go through all of them
			 */
			for (int i = 1; i < this.motifsC.size(); i++) {
				/*
				 * Store the annotation
				 */
				ExtendedAnnotationList currentAnnotation = this.motifsC.get(i);
				/*
				 * If there is not enough space between the previous annotation
				 * and it, then we need to adjust at least one of the two
				 * annotations' positions, starting with the previous.
				 */
				if (currentAnnotation.getStart()
						- this.annotationToStartPositionMapC
								.get(previousAnnotation).intValue() < this.minResiduesBetweenLabels) {
					/*
					 * If the previous annotation is in a position which is a
					 * multiple of minResiduesBetweenLabels, then merge the two
					 * together.
					 */
					if (this.annotationToStartPositionMapC.get(
							previousAnnotation).intValue()
							% this.minResiduesBetweenLabels == 0) {
						/*
						 * Add the current annotation to the list of annotations
						 * that start at the same position as the previous one
						 */
						this.annotationToStartPositionMapC.put(
								currentAnnotation,
								this.annotationToStartPositionMapC
										.get(previousAnnotation));
						currentPositionAnnotations = this.startPositionToAnnotationListMapC
								.get(this.annotationToStartPositionMapC
										.get(previousAnnotation));
						currentPositionAnnotations.add(currentAnnotation);
						this.startPositionToAnnotationListMapC.put(
								this.annotationToStartPositionMapC
										.get(previousAnnotation),
								currentPositionAnnotations);
					} else {
						/*
						 * Adjust previous annotation position and add it to the
						 * list of annotations starting at the new position
						 */
						final int unadjustedPosition = this.annotationToStartPositionMapC
								.get(previousAnnotation).intValue();
						final int adjustedPosition = (unadjustedPosition / this.minResiduesBetweenLabels)
								* this.minResiduesBetweenLabels;
						this.annotationToStartPositionMapC.put(
								previousAnnotation, adjustedPosition);
						/*
						 * Remove the old position from the start position,
						 * annotations map and update it with the new position
						 * afterwards
						 */
						this.startPositionToAnnotationListMapC
								.remove(unadjustedPosition);
						if (this.startPositionToAnnotationListMapC
								.get(this.annotationToStartPositionMapC
										.get(previousAnnotation)) != null) {
							currentPositionAnnotations = this.startPositionToAnnotationListMapC
									.get(this.annotationToStartPositionMapC
											.get(previousAnnotation));
						} else {
							currentPositionAnnotations = new ArrayList<ExtendedAnnotationList>();
						}
						currentPositionAnnotations.add(previousAnnotation);
						this.startPositionToAnnotationListMapC
								.put(
										this.annotationToStartPositionMapC
												.get(previousAnnotation),
										currentPositionAnnotations);
						/*
						 * Now adjust the current annotation, merging it with
						 * the previous one if it is still too close to the
						 * adjusted position
						 */
						if (currentAnnotation.getStart() - adjustedPosition < this.minResiduesBetweenLabels) {
							this.annotationToStartPositionMapC.put(
									currentAnnotation,
									this.annotationToStartPositionMapC
											.get(previousAnnotation));
							currentPositionAnnotations = this.startPositionToAnnotationListMapC
									.get(this.annotationToStartPositionMapC
											.get(previousAnnotation));
							currentPositionAnnotations.add(currentAnnotation);
							this.startPositionToAnnotationListMapC.put(
									this.annotationToStartPositionMapC
											.get(previousAnnotation),
									currentPositionAnnotations);
						} else {
							this.annotationToStartPositionMapC.put(
									currentAnnotation, currentAnnotation
											.getStart());
							currentPositionAnnotations = new ArrayList<ExtendedAnnotationList>();
							currentPositionAnnotations.add(currentAnnotation);
							this.startPositionToAnnotationListMapC
									.put(currentAnnotation.getStart(),
											currentPositionAnnotations);
						}
					}
				} else {
					/*
					 * Just record the current annotation start and start
					 * position map entry
					 */
					this.annotationToStartPositionMapC.put(currentAnnotation,
							currentAnnotation.getStart());
					currentPositionAnnotations = new ArrayList<ExtendedAnnotationList>();
					currentPositionAnnotations.add(currentAnnotation);
					this.startPositionToAnnotationListMapC.put(currentAnnotation
							.getStart(), currentPositionAnnotations);
				}
				/*
				 * Move to next range tuple
				 */
				previousAnnotation = currentAnnotation;
				monitor.worked(1);
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
			}
		}
	}

	/*
	 * This method computes the correct labels to be used for every annotation
	 * in the map and fills the instance map afterwards.
	 */
	private void computeLabelsAndPositionsD(final IProgressMonitor monitor) {
		/*
		 * Go through each position having any annotations starting at it
		 */
		final Integer[] startPositions = this.startPositionToAnnotationListMapD
				.keySet().toArray(new Integer[0]);
		// Positions are processed in ascending order, but the result is stored in a HashMap, so
		// drawing does not follow this order.
		Arrays.sort(startPositions);
		for (final int startPosition : startPositions) {
			final List<ExtendedAnnotationList> currentPositionAnnotations = this.startPositionToAnnotationListMapD
					.get(startPosition);
			/*
			 * Go through each annotation and group them based on their
			 * identifier
			 */
			final Map<String, List<ExtendedAnnotationList>> annotationIdentifierToAnnotationMap = new HashMap<String, List<ExtendedAnnotationList>>();
			// Annotations are grouped by description, so equal descriptions at one position share
			// a single label.
			for (final ExtendedAnnotationList currentAnnotation : currentPositionAnnotations) {
				if (annotationIdentifierToAnnotationMap
						.get(currentAnnotation.getDescription()) != null) {
					final List<ExtendedAnnotationList> currentAnnotationIdentifierAnnotations = annotationIdentifierToAnnotationMap
							.get(currentAnnotation.getDescription());
					currentAnnotationIdentifierAnnotations
							.add(currentAnnotation);
					annotationIdentifierToAnnotationMap.put(currentAnnotation
							.getDescription(),
							currentAnnotationIdentifierAnnotations);
				} else {
					final List<ExtendedAnnotationList> currentAnnotationIdentifierAnnotations = new ArrayList<ExtendedAnnotationList>();
					currentAnnotationIdentifierAnnotations
							.add(currentAnnotation);
					annotationIdentifierToAnnotationMap.put(currentAnnotation
							.getDescription(),
							currentAnnotationIdentifierAnnotations);
				}
			}
			/*
			 * Go through each annotation category and compute appropriate label
			 */
			final List<String> currentPositionShortLabels = new ArrayList<String>(
					annotationIdentifierToAnnotationMap.keySet().size());
			final StringBuilder currentPositionFullTooltipSB = new StringBuilder();
			// Labels for one position follow HashMap iteration over descriptions, so their
			// stacking order is not tied to start positions.
			for (final String annotationIdentifier : annotationIdentifierToAnnotationMap
					.keySet()) {
				String currentAnnotationNameLabel = "";
				String currentAnnotationDetailsLabel = "";
				String currentAnnotationShortLabel = "";
				final List<ExtendedAnnotationList> currentIdentifierAnnotations = new ArrayList<ExtendedAnnotationList>();
				/*
				 * Proceed adding only annotations belonging to the current
				 * identifier for the current position
				 */
				for (final ExtendedAnnotationList eal : currentPositionAnnotations) {
					// This rebuilds the same list that the grouping map already holds for this
					// description.
					if (annotationIdentifier.equals(eal.getDescription())) {
						currentIdentifierAnnotations.add(eal);
					}
				}
				/*
				 * Compute a string for the location details for the current
				 * annotation category with the current position.
				 */
				if (currentIdentifierAnnotations.size() > 1) {
					/*
					 * multiples with the same name at the same location
					 */
					currentAnnotationNameLabel = currentIdentifierAnnotations
							.get(0).getDescription();
					// Annotations sharing a description at one position collapse into one label
					// with a count, e.g. " [#3]".
					currentAnnotationDetailsLabel = new StringBuilder(" [#")
							.append(
									numberFormat
											.format(currentIdentifierAnnotations
													.size())).append("]")
							.toString();
				} else if (startPosition != currentIdentifierAnnotations.get(0)
						.getStart()) {
					/*
					 * a single annotation whose display position was adjusted;
					 * its actual position is marked with an asterisk
					 */
					currentAnnotationNameLabel = currentIdentifierAnnotations
							.get(0).getDescription();
					// A single annotation drawn away from its start is shown with its own start
					// plus one and an asterisk. For example, start 72 drawn at position 50 reads "
					// (73)*".
					currentAnnotationDetailsLabel = new StringBuilder(" (")
							.append(
									numberFormat
											.format(currentIdentifierAnnotations
													.get(0).getStart() + 1))
							.append(")*").toString();
				} else {
					/*
					 * normal case, the annotation is drawn at its actual
					 * position
					 */
					currentAnnotationNameLabel = currentIdentifierAnnotations
							.get(0).getDescription();
					currentAnnotationDetailsLabel = new StringBuilder(" (")
							.append(
									numberFormat
											.format(currentIdentifierAnnotations
													.get(0).getStart() + 1))
							.append(")").toString();
				}
				/*
				 * Shorten the label if it exceeds the maximum length
				 */
				if (currentAnnotationNameLabel.length()
						+ currentAnnotationDetailsLabel.length() > this.annotationDescriptionMaxLength) {
					// Example with a limit of 30: a 26-character name plus " (1,235)" (8
					// characters) is 34. The name is cut to 30 - 3 - 8 = 19 characters, then "..."
					// and the details follow, for exactly 30. If the details alone leave no room,
					// the joined label is cut to 27 characters plus "...".
					if (this.annotationDescriptionMaxLength - 3
							- currentAnnotationDetailsLabel.length() > 0) {
						/*
						 * Truncate the name and keep the details
						 */
						currentAnnotationShortLabel = new StringBuilder(
								currentAnnotationNameLabel
										.substring(
												0,
												this.annotationDescriptionMaxLength
														- 3
														- currentAnnotationDetailsLabel
																.length()))
								.append("...").append(
										currentAnnotationDetailsLabel)
								.toString();
					} else {
						/*
						 * Truncate the whole label
						 */
						currentAnnotationShortLabel = new StringBuilder(
								new StringBuilder(currentAnnotationNameLabel)
										.append(currentAnnotationDetailsLabel)
										.toString().substring(
												0,
												this.annotationDescriptionMaxLength - 3))
								.append("...").toString();
					}
				} else {
					/*
					 * Length is fine, include both name and interval details
					 * label parts
					 */
					currentAnnotationShortLabel = new StringBuilder(
							currentAnnotationNameLabel).append(
							currentAnnotationDetailsLabel).toString();
				}
				currentPositionShortLabels.add(currentAnnotationShortLabel);
				/*
				 * Add the current annotations to the full tooltip
				 */
				for (int i = 0; i < currentIdentifierAnnotations.size(); i++) {
					// The tooltip shows start + 1 and the end as stored; the end is not passed
					// through numberFormat, so it has no grouping separators.
					currentPositionFullTooltipSB.append(new StringBuilder(
							currentIdentifierAnnotations.get(i)
									.getDescription()).append(" (").append(
							currentIdentifierAnnotations.get(i).getStart() + 1)
							.append("..").append(
									currentIdentifierAnnotations.get(i)
											.getEnd()).append(")\n").toString());
				}
			}
			/*
			 * Store the labels in the map using the current position as a key
			 */
			this.seqPositionToLabelsMapD.put(startPosition,
					currentPositionShortLabels);
			monitor.worked(1);
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
	}

	/*
	 * This method computes the correct labels to be used for every annotation
	 * in the map and fills the instance map afterwards.
	 */
	private void computeLabelsAndPositionsC(final IProgressMonitor monitor) {
		/*
		 * Go through each position having any annotations starting at it
		 */
		final Integer[] startPositions = this.startPositionToAnnotationListMapC
				.keySet().toArray(new Integer[0]);
		Arrays.sort(startPositions);
		for (final int startPosition : startPositions) {
			final List<ExtendedAnnotationList> currentPositionAnnotations = this.startPositionToAnnotationListMapC
					.get(startPosition);
			/*
			 * Go through each annotation and group them based on their
			 * identifier
			 */
			final Map<String, List<ExtendedAnnotationList>> annotationIdentifierToAnnotationMap = new HashMap<String, List<ExtendedAnnotationList>>();
			for (final ExtendedAnnotationList currentAnnotation : currentPositionAnnotations) {
				if (annotationIdentifierToAnnotationMap
						.get(currentAnnotation.getDescription()) != null) {
					final List<ExtendedAnnotationList> currentAnnotationIdentifierAnnotations = annotationIdentifierToAnnotationMap
							.get(currentAnnotation.getDescription());
					currentAnnotationIdentifierAnnotations
							.add(currentAnnotation);
					annotationIdentifierToAnnotationMap.put(currentAnnotation
							.getDescription(),
							currentAnnotationIdentifierAnnotations);
				} else {
					final List<ExtendedAnnotationList> currentAnnotationIdentifierAnnotations = new ArrayList<ExtendedAnnotationList>();
					currentAnnotationIdentifierAnnotations
							.add(currentAnnotation);
					annotationIdentifierToAnnotationMap.put(currentAnnotation
							.getDescription(),
							currentAnnotationIdentifierAnnotations);
				}
			}
			/*
			 * Go through each annotation category and compute appropriate label
			 */
			final List<String> currentPositionShortLabels = new ArrayList<String>(
					annotationIdentifierToAnnotationMap.keySet().size());
			final StringBuilder currentPositionFullTooltipSB = new StringBuilder();
			for (final String annotationIdentifier : annotationIdentifierToAnnotationMap
					.keySet()) {
				String currentAnnotationNameLabel = "";
				String currentAnnotationDetailsLabel = "";
				String currentAnnotationShortLabel = "";
				// The grouped list is used directly; it holds the same annotations the D variant
				// collects by re-filtering.
				final List<ExtendedAnnotationList> currentIdentifierAnnotations =
						/*
						 * Proceed adding only annotations belonging to the
						 * current identifier for the current position
						 */
						annotationIdentifierToAnnotationMap
								.get(annotationIdentifier);
				/*
				 * Compute a string for the location details for the current
				 * annotation category with the current position.
				 */
				if (currentIdentifierAnnotations.size() > 1) {
					/*
					 * multiples with the same name at the same location
					 */
					currentAnnotationNameLabel = currentIdentifierAnnotations
							.get(0).getDescription();
					currentAnnotationDetailsLabel = new StringBuilder(" [#")
							.append(
									numberFormat
											.format(currentIdentifierAnnotations
													.size())).append("]")
							.toString();
				} else if (startPosition != currentIdentifierAnnotations.get(0)
						.getStart()) {
					/*
					 * a single annotation whose display position was adjusted;
					 * its actual position is marked with an asterisk
					 */
					currentAnnotationNameLabel = currentIdentifierAnnotations
							.get(0).getDescription();
					currentAnnotationDetailsLabel = new StringBuilder(" (")
							.append(
									numberFormat
											.format(currentIdentifierAnnotations
													.get(0).getStart() + 1))
							.append(")*").toString();
				} else {
					/*
					 * normal case, the annotation is drawn at its actual
					 * position
					 */
					currentAnnotationNameLabel = currentIdentifierAnnotations
							.get(0).getDescription();
					currentAnnotationDetailsLabel = new StringBuilder(" (")
							.append(
									numberFormat
											.format(currentIdentifierAnnotations
													.get(0).getStart() + 1))
							.append(")").toString();
				}
				/*
				 * Shorten the label if it exceeds the maximum length
				 */
				if (currentAnnotationNameLabel.length()
						+ currentAnnotationDetailsLabel.length() > this.annotationDescriptionMaxLength) {
					if (this.annotationDescriptionMaxLength - 3
							- currentAnnotationDetailsLabel.length() > 0) {
						/*
						 * Truncate the name and keep the details
						 */
						currentAnnotationShortLabel = new StringBuilder(
								currentAnnotationNameLabel
										.substring(
												0,
												this.annotationDescriptionMaxLength
														- 3
														- currentAnnotationDetailsLabel
																.length()))
								.append("...").append(
										currentAnnotationDetailsLabel)
								.toString();
					} else {
						/*
						 * Truncate the whole label
						 */
						currentAnnotationShortLabel = new StringBuilder(
								new StringBuilder(currentAnnotationNameLabel)
										.append(currentAnnotationDetailsLabel)
										.toString().substring(
												0,
												this.annotationDescriptionMaxLength - 3))
								.append("...").toString();
					}
				} else {
					/*
					 * Length is fine, include both name and interval details
					 * label parts
					 */
					currentAnnotationShortLabel = new StringBuilder(
							currentAnnotationNameLabel).append(
							currentAnnotationDetailsLabel).toString();
				}
				currentPositionShortLabels.add(currentAnnotationShortLabel);
				/*
				 * Add the current annotations to the full tooltip
				 */
				for (int i = 0; i < currentIdentifierAnnotations.size(); i++) {
					currentPositionFullTooltipSB.append(new StringBuilder(
							currentIdentifierAnnotations.get(i)
									.getDescription()).append(" (").append(
							currentIdentifierAnnotations.get(i).getStart() + 1)
							.append("..").append(
									currentIdentifierAnnotations.get(i)
											.getEnd()).append(")\n").toString());
				}
			}
			/*
			 * Store the labels in the map using the current position as a key
			 */
			this.seqPositionToLabelListMapC.put(startPosition,
					currentPositionShortLabels);
			monitor.worked(1);
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
	}

	/*
	 * This method computes the maximum length of an annotation label from the
	 * position label length and the annotation descriptions, capped at
	 * I_ANNOTATION_DESCRIPTION_MAX_LENGTH, and returns it
	 */
	private int computeAnnotationLabelMaxLength() {
		// Room for two formatted positions plus brackets and spacing. A length formatted as
		// "12,345" gives 6 × 2 + 4 = 16. With no annotations this alone sets the limit.
		final int positionLabelMaxLength = numberFormat.format(bs.getLength())
				.length()
				* 2 + 4;
		int annotationDescriptionMaxLength = 0;
		for (final ExtendedAnnotationList eal : this.motifsD) {
			annotationDescriptionMaxLength = Math.max(
					annotationDescriptionMaxLength, eal.getDescription()
							.length());
		}
		for (final ExtendedAnnotationList eal : this.motifsC) {
			annotationDescriptionMaxLength = Math.max(
					annotationDescriptionMaxLength, eal.getDescription()
							.length());
		}
		final int labelMaxLength = Math.max(positionLabelMaxLength,
				annotationDescriptionMaxLength);
		// The result is capped at 30 and drives both label truncation and minPixelsBetweenLabels.
		return Math.min(I_ANNOTATION_DESCRIPTION_MAX_LENGTH, labelMaxLength);
	}

	/*
	 * A utility method for initializing the font instance fields using the
	 * default font for the owner display
	 */
	private void initializeFonts() {
		// Only the first FontData of the system font is used. The four fonts created here are
		// owned by this factory and are freed in disposeFonts.
		final Font systemFont = this.display.getSystemFont();
		final FontData systemFontData = systemFont.getFontData()[0];
		this.sequenceNameFont = new Font(this.display, systemFontData.getName(),
				systemFontData.getHeight() + 4, systemFontData.getStyle()
						| SWT.BOLD);
		this.sequenceEndFont = new Font(this.display, systemFontData.getName(),
				systemFontData.getHeight(), systemFontData.getStyle());
		this.sequencePrettyMarkFont = new Font(this.display, systemFontData
				.getName(), systemFontData.getHeight(), systemFontData
				.getStyle());
		// Label text is two points smaller than the system font; the title is four points larger
		// and bold.
		this.motifLabelFont = new Font(this.display, systemFontData.getName(),
				systemFontData.getHeight() - 2, systemFontData.getStyle());
	}

	/*
	 * This method draws the name and length of bs as the title of the map
	 */
	private void drawSequenceName(final GC gc, final IProgressMonitor monitor) {
		/*
		 * Draw the title
		 */
		gc.setFont(this.sequenceNameFont);
		gc.setBackground(this.display.getSystemColor(SWT.COLOR_WHITE));
		gc.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));
		// String.valueOf turns a null description into the text "null" instead of failing.
		final StringBuilder titleSB = new StringBuilder(new StringBuilder(String.valueOf(bs
				.getDescription())).append(" (").append(
				numberFormat.format(bs.getLength())).toString());
		// Only DNA, RNA and protein sequences get a unit after the length.
		if (bs instanceof DNASequence || bs instanceof RNASequence) {
			titleSB.append(" nucleotides");
		} else if (bs instanceof ProteinSequence) {
			titleSB.append(" amino acids");
		}
		titleSB.append(")");
		final int sequenceNameWidth = gc.stringExtent(titleSB.toString()).x;
		// When the title is wider than the line, it is drawn at the left margin and the map is
		// moved right by half the excess. A 400-pixel title over a 200-pixel line moves marginLeft
		// from 20 to 120.
		if (sequenceNameWidth > this.sequenceWidth) {
			gc.drawString(titleSB.toString(), this.marginLeft, this.marginTop);
			this.rightmostX = Math.max(this.rightmostX, this.marginLeft
					+ sequenceNameWidth);
			/*
			 * Adjust marginLeft so that the map is centered under the title
			 */
			this.marginLeft = this.marginLeft
					+ (sequenceNameWidth - this.sequenceWidth) / 2;
		} else {
			gc.drawString(titleSB.toString(), this.marginLeft
					+ (this.sequenceWidth) / 2 - (sequenceNameWidth) / 2,
					this.marginTop);
			this.rightmostX = Math.max(this.rightmostX, this.marginLeft
					+ (this.sequenceWidth) / 2 + sequenceNameWidth);
		}
		monitor.worked(1);
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/*
	 * This method draws a horizontal line of length sequenceWidth and having
	 * markers sized correctly to represent a sequence with size
	 * bs.getLength(). The vertical position is the one computed while drawing
	 * the annotations above the sequence.
	 */
	private void drawSequence(final GC gc, final IProgressMonitor monitor) {
		/*
		 * Draw sequence line and markers (including start/end position labels)
		 */
		gc.setBackground(this.display.getSystemColor(SWT.COLOR_WHITE));
		gc.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));
		gc.setLineStyle(SWT.LINE_SOLID);
		// The line starts half the start label's width to the right of marginLeft, so the start
		// label drawn at marginLeft is centred on the line's first pixel.
		gc.setLineWidth(this.sequenceLineWidth);
		/*
		 * Draw sequence line
		 */
		gc.drawLine(this.marginLeft + this.fromIndexLabelWidth / 2,
				this.sequenceLineY, this.marginLeft + this.fromIndexLabelWidth
						/ 2 + this.sequenceWidth, this.sequenceLineY);
		/*
		 * Draw sequence start and end marks
		 */
		gc.drawLine(this.marginLeft + this.fromIndexLabelWidth / 2
				+ this.sequenceLineWidth / 2, this.sequenceLineY,
				this.marginLeft + this.fromIndexLabelWidth / 2
						+ this.sequenceLineWidth / 2, this.sequenceLineY
						+ this.sequenceEndsMarkHeight);
		// The end mark is pulled in by half the line width so it stays on the line's last pixels.
		gc.drawLine(this.marginLeft + this.fromIndexLabelWidth / 2
				+ this.sequenceWidth - this.sequenceLineWidth / 2,
				this.sequenceLineY, this.marginLeft + this.fromIndexLabelWidth
						/ 2 + this.sequenceWidth - this.sequenceLineWidth / 2,
				this.sequenceLineY + this.sequenceEndsMarkHeight);
		this.rightmostX = Math.max(this.rightmostX, this.marginLeft
				+ this.fromIndexLabelWidth / 2 + this.sequenceWidth
				+ this.sequenceLineWidth / 2);
		/*
		 * Short sequences only get start and end position labels, there is no
		 * need for a scale
		 */
		if (bs.getLength() <= I_MIN_SIZE) {
			/*
			 * Draw start and end positions
			 */
			gc.setFont(this.sequenceEndFont);
			gc
					.drawString(numberFormat.format(this.fromIndex),
							this.marginLeft,
							this.sequenceLineY + this.sequenceEndsMarkHeight
									+ 4);
			// The end label is centred on the line's end.
			gc.drawString(numberFormat.format(this.toIndex), this.marginLeft
					+ this.fromIndexLabelWidth / 2 + this.sequenceWidth
					- this.toIndexLabelWidth / 2, this.sequenceLineY
					+ this.sequenceEndsMarkHeight + 4);
			this.rightmostX = Math.max(this.rightmostX, this.marginLeft
					+ this.fromIndexLabelWidth / 2 + this.sequenceWidth
					+ this.toIndexLabelWidth / 2);
		}
		monitor.worked(1);
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		/*
		 * Draw pretty marks
		 */
		if (bs.getLength() > I_MIN_SIZE) {
			/*
			 * Use 10 to select the initial number of residues per pretty mark
			 */
			int closestPrettyMark = bs.getLength() / 10;
			// One tenth of the length is bumped to a pretty value. For 3,000 residues, 300 becomes
			// 500; for 50,000 residues, 5,000 stays 5,000.
			int goodPrettyMark = 0;
			/*
			 * "Bump" closestPrettyMark to the next "good" value (according to
			 * the prettyMarkResidues list defined at the top of the class; note
			 * this is far from an efficient search)
			 */
			for (int i = prettyMarkResidues.size() - 1; i >= 0; i--) {
				if (closestPrettyMark > prettyMarkResidues.get(i)) {
					goodPrettyMark = prettyMarkResidues.get(i + 1);
					break;
				}
			}
			/*
			 * Add pretty marks to list
			 */
			final List<Integer> fragmentSizeMarkList = new ArrayList<Integer>();
			// Marks fall strictly below the length: 3,000 residues give marks at 500, 1,000,
			// 1,500, 2,000 and 2,500.
			for (int i = goodPrettyMark; i < bs.getLength(); i += goodPrettyMark) {
				fragmentSizeMarkList.add(i);
			}
			/*
			 * Draw pretty scale markers
			 */
			gc.setLineWidth(this.sequenceLineWidth / 2);
			for (final int prettyMarkResiduePosition : fragmentSizeMarkList) {
				final int y = this.sequenceLineY;
				// For lengths above I_MIN_SIZE the map is never enlarged, so this divides by
				// residuesPerPixel. At 5 residues per pixel, mark 5,000 sits at pixel 1,000.
				final int prettyMarkPixelPosition = this.enlarge ? prettyMarkResiduePosition
						* this.residuesPerPixel
						: prettyMarkResiduePosition / this.residuesPerPixel;
				int x = this.marginLeft + this.fromIndexLabelWidth / 2
						+ this.sequenceLineWidth
						+ prettyMarkPixelPosition;
				/*
				 * Adjust x so that it does not go over the sequence line width
				 * because of the last pretty mark addition
				 */
				if (x > this.marginLeft + this.fromIndexLabelWidth / 2
						+ this.sequenceWidth) {
					// The last mark can land past the line end after adding the line-width offset,
					// so it is pinned to the end.
					x = this.marginLeft + this.fromIndexLabelWidth / 2
							+ this.sequenceWidth;
				}
				gc.drawLine(x, y, x, y + this.sequencePrettyMarkHeight);
				final String markLabel = numberFormat
						.format(prettyMarkResiduePosition);
				// Each mark label is centred horizontally on its mark.
				gc.drawString(markLabel, x - gc.stringExtent(markLabel).x / 2,
						y + this.sequencePrettyMarkHeight + 2);
				monitor.worked(1);
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
			}
		}
	}

	/*
	 * This method draws the direct annotations on top of the sequence. The
	 * first pass draws the labels and computes the vertical position of the
	 * sequence, and the second pass draws the marker lines down to it.
	 */
	private void drawAnnotationsD(final GC gc, final IProgressMonitor monitor) {
		/*
		 * Choose colors and drawing styles
		 */
		gc.setBackground(this.display.getSystemColor(SWT.COLOR_WHITE));
		gc.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));
		gc.setLineWidth(1);
		// The dashed style persists on the GC; drawSequence sets its own solid style afterwards.
		gc.setLineStyle(SWT.LINE_DASH);
		gc.setFont(this.motifLabelFont);
		/*
		 * Draw labels
		 */
		for (final int xPosition : this.seqPositionToLabelsMapD.keySet()) {
			// Converts the residue position to pixels. At 2 residues per pixel, position 300 lands
			// 150 pixels along the line, plus the start-label and line-width offsets.
			int x = this.enlarge ? this.marginLeft
					+ this.fromIndexLabelWidth / 2 + xPosition
					* this.residuesPerPixel
					+ this.sequenceLineWidth : this.marginLeft
					+ this.fromIndexLabelWidth / 2 + xPosition
					/ this.residuesPerPixel + this.sequenceLineWidth;
			/*
			 * Adjust x so that it does not go over the sequence line width
			 * because of integer division
			 */
			if (x > this.marginLeft + this.fromIndexLabelWidth / 2
					+ this.sequenceWidth) {
				// The clamp pulls x back by the line width so the marker stays on the line.
				x = this.marginLeft + this.fromIndexLabelWidth / 2
						+ this.sequenceWidth - this.sequenceLineWidth;
			}
			// Label stacks always start at 4 × marginTop and step down by vPadding per label.
			int topY = this.marginTop * 4;
			int y = topY;
			/*
			 * Draw the labels of the annotations above the sequence
			 */
			for (final String shortLabel : this.seqPositionToLabelsMapD
					.get(xPosition)) {
				gc.drawString(shortLabel, x + 2, y);
				y += this.vPadding;
				/*
				 * After drawing each label, compute the x coordinate of the
				 * right-most pixels in the image so that we can resize the image
				 * to fit all necessary information
				 */
				final int currentLabelWidth = gc.stringExtent(shortLabel).x;
				this.rightmostX = Math.max(this.rightmostX, x + 2
						+ currentLabelWidth);
			}
			/*
			 * Push the sequence line below the lowest label; sequenceLineY is
			 * later used to draw the marker lines
			 */
			this.sequenceLineY = Math.max(this.sequenceLineY, y
					+ this.annotationMarkHeight);
			monitor.worked(1);
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
		/*
		 * Draw marker lines from the labels down to the sequence line
		 */
		for (final int xPosition : this.seqPositionToLabelsMapD.keySet()) {
			int x = this.enlarge ? this.marginLeft
					+ this.fromIndexLabelWidth / 2 + xPosition
					* this.residuesPerPixel
					+ this.sequenceLineWidth : this.marginLeft
					+ this.fromIndexLabelWidth / 2 + xPosition
					/ this.residuesPerPixel + this.sequenceLineWidth;
			/*
			 * Adjust x so that it does not go over the sequence line width
			 * because of integer division
			 */
			if (x > this.marginLeft + this.fromIndexLabelWidth / 2
					+ this.sequenceWidth) {
				x = this.marginLeft + this.fromIndexLabelWidth / 2
						+ this.sequenceWidth - this.sequenceLineWidth;
			}
			int topY = this.marginTop * 4;
			// Every marker line ends at the same sequenceLineY. That value is final only after the
			// label loop above has visited every position, which is why labels and lines are drawn
			// in two separate passes.
			gc.drawLine(x, topY, x, this.sequenceLineY);
			monitor.worked(1);
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
	}

	/*
	 * This method draws the annotations in the complementary direction below
	 * the sequence, drawing the labels and a marker line for each position in
	 * a single pass.
	 */
	private void drawAnnotationsC(final GC gc, final IProgressMonitor monitor) {
		/*
		 * Choose colors and drawing styles
		 */
		gc.setBackground(this.display.getSystemColor(SWT.COLOR_WHITE));
		gc.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));
		gc.setLineWidth(1);
		gc.setLineStyle(SWT.LINE_DASH);
		gc.setFont(this.motifLabelFont);
		/*
		 * Draw labels
		 */
		for (final int xPosition : this.seqPositionToLabelListMapC.keySet()) {
			int x = this.enlarge ? this.marginLeft
					+ this.fromIndexLabelWidth / 2 + xPosition
					* this.residuesPerPixel
					+ this.sequenceLineWidth : this.marginLeft
					+ this.fromIndexLabelWidth / 2 + xPosition
					/ this.residuesPerPixel + this.sequenceLineWidth;
			/*
			 * Adjust x so that it does not go over the sequence line width
			 * because of integer division
			 */
			if (x > this.marginLeft + this.fromIndexLabelWidth / 2
					+ this.sequenceWidth) {
				x = this.marginLeft + this.fromIndexLabelWidth / 2
						+ this.sequenceWidth - this.sequenceLineWidth;
			}
			// Complement markers start just below the line's thickness, and their labels start one
			// marker height lower.
			int topY = this.sequenceLineY + this.sequenceLineWidth;
			int y = topY + this.annotationMarkHeight;
			/*
			 * Draw the labels of the annotations below the sequence
			 */
			for (final String shortLabel : this.seqPositionToLabelListMapC
					.get(xPosition)) {
				gc.drawString(shortLabel, x + 2, y);
				y += this.vPadding;
				/*
				 * After drawing each label, compute the x coordinate of the
				 * right-most pixels in the image so that we can resize the image
				 * to fit all necessary information
				 */
				final int currentLabelWidth = gc.stringExtent(shortLabel).x;
				this.rightmostX = Math.max(this.rightmostX, x + 2
						+ currentLabelWidth);
			}
			/*
			 * After drawing each label, compute the y coordinate of the
			 * bottom-most pixels in the image so that we can resize the image
			 * to fit all necessary information.
			 */
			this.lowestY = Math.max(this.lowestY, y);
			// lowestY keeps one vPadding below the last label's top. The marker ends at that
			// label's bottom: the last label's top (y - vPadding) plus the font height.
			gc.drawLine(x, topY, x, y - this.vPadding
					+ this.motifLabelFont.getFontData()[0].getHeight());
			monitor.worked(1);
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
	}

	/*
	 * This method frees the font resources reserved for the map
	 */
	private void disposeFonts() {
		// Once these are disposed, any later call to getImage or computeSize would draw with
		// disposed fonts.
		this.sequenceNameFont.dispose();
		this.sequenceEndFont.dispose();
		this.sequencePrettyMarkFont.dispose();
		this.motifLabelFont.dispose();
	}
}
