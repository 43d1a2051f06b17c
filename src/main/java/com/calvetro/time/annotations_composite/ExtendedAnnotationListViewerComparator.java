package com.calvetro.time.annotations_composite;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public class ExtendedAnnotationListViewerComparator extends ViewerComparator {

	/**
	 * The index of current property
	 * 0 -- is checked
	 * 1 -- description
	 * 2 -- location
	 * 3 -- start
	 * 4 -- end
	 * 5 -- length
	 */
	private int propertyIndex;

	private static final int ASCENDING = 1;
	/**
	 * direction is 1 (ascending) or 0 (descending). setColumn flips it with 1 - direction.
	 */
	private int direction = ASCENDING;

	/**
	 * Instantiates a new annotation list viewer comparator, sorting on the first column.
	 */
	public ExtendedAnnotationListViewerComparator() {
		this.propertyIndex = 0;
		direction = ASCENDING;
	}

	/**
	 * Returns current sort direction.
	 * @return int SWT.UP or SWT.DOWN
	 */
	public int getDirection() {
		// Ascending is reported as SWT.DOWN and descending as SWT.UP, for the column header arrow.
		return direction == 1 ? SWT.DOWN : SWT.UP;
	}

	/**
	 * Sets column to new one, reset sort direction if column not the same as current one.
	 * @param column the index of the column
	 */
	public void setColumn(int column) {
		if (column == this.propertyIndex) {
			// Same column as last sort; toggle the direction
			direction = 1 - direction; //direction alternates between 1 and 0
		} else {
			// New column; do an ascending sort
			this.propertyIndex = column;
			direction = ASCENDING;
		}
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		ExtendedAnnotationList ea1 = (ExtendedAnnotationList) e1;
		ExtendedAnnotationList ea2 = (ExtendedAnnotationList) e2;
		int rc = 0;
		switch (propertyIndex) {
		case 0: // is checked
			// In ascending order, unchecked rows come before checked ones.
			if (ea1.isChecked() == false && ea2.isChecked() == true) {
				rc = -1;
			} else if (ea1.isChecked() == true && ea2.isChecked() == false) {
				rc = 1;
			} else {
				rc = 0;
			}
			break;	
		case 1: // description
			rc = ea1.getDescription().compareTo(ea2.getDescription());
			break;
		case 2: //location
			rc = ea1.getLocation().compareTo(ea2.getLocation());
			break;
		case 3: // start
			rc = ea1.getStart() - ea2.getStart();
			break;
		case 4: // end
			rc = ea1.getEnd() - ea2.getEnd();
			break;
		case 5: // length
			rc = ea1.getLength() - ea2.getLength();
			break;
		default:
			rc = 0;
		}
		// If descending order, flip the direction
		if (direction != ASCENDING) {
			// Negating the result reverses every column's order for a descending sort.
			rc = -rc;
		}
		return rc;
	}	
}
