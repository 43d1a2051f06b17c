/*
 * Sorts FASTA records in a JFace viewer by one of three columns: position in the reader's record
 * list, description text, or length. setColumn picks the column and flips direction when the same
 * column is picked again. compare applies the column and negates the result when descending, and
 * getDirection gives the matching SWT sort arrow.
 */
package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.javabiotoolkit.io.FASTAReader.FASTAFileRecord;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public class FastaFileFastaReaderViewerComparator extends ViewerComparator {
	private int propertyIndex;
	private static final int ASCENDING = 1;
	private int direction = ASCENDING;
	private FASTAReader far;

	public FastaFileFastaReaderViewerComparator(FASTAReader far) {
		propertyIndex = 0;
		direction = ASCENDING;
		this.far = far;
	}

	public int getDirection() {
		return direction == ASCENDING ? SWT.DOWN : SWT.UP;
	}

	public void setColumn(int column) {
		if (column == this.propertyIndex) {
			// Same column as last sort; toggle the direction
			direction = 1 - direction;
		} else {
			// New column; do an ascending sort
			this.propertyIndex = column;
			direction = ASCENDING;
		}
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		FASTAFileRecord ffr1 = (FASTAFileRecord) e1;
		FASTAFileRecord ffr2 = (FASTAFileRecord) e2;
		int rc = 0;
		switch (propertyIndex) {
		case 0:
			try {
				// Keeps the reader's order: indices 2 and 5 give -3, so the earlier record sorts
				// first; an unparsed reader makes all records equal.
				rc = far.getFastaRecords().indexOf(ffr1) - far.getFastaRecords().indexOf(ffr2);
			} catch (FastaReaderNotParsedException e) {
				rc = 0;
			}
			break;
		case 1:
			rc = ffr1.getDescriptionSB().toString().compareTo(ffr2.getDescriptionSB().toString());
			break;
		case 2:
			rc = (int) (ffr1.length() - ffr2.length());
			break;
		default:
			rc = 0;
		}
		// If descending order, flip the direction
		if (direction != ASCENDING) {
			rc = -rc;
		}
		return rc;
	}
}
