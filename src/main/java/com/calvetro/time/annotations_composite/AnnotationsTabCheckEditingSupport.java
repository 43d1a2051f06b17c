/*
 * Lets a table column toggle an ExtendedAnnotationList's checked flag: getValue reads the flag, a
 * checkbox editor flips it, and setValue stores it back and refreshes the viewer.
 */
package com.calvetro.time.annotations_composite;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class AnnotationsTabCheckEditingSupport extends EditingSupport {

	private final TableViewer viewer;

	public AnnotationsTabCheckEditingSupport(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new checkbox editor with no parent widget is built for each edit request.
		return new CheckboxCellEditor(null, SWT.CHECK);
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((ExtendedAnnotationList) element).isChecked();
	}

	@Override
	protected void setValue(Object element, Object value) {
		((ExtendedAnnotationList) element).setChecked((Boolean) value);
		viewer.refresh();
	}
}
