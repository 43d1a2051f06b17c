/*
 * Makes an ExtendedAnnotationList's description editable in a table column: getValue hands the
 * current text to one shared text editor, and setValue writes the edited text back onto the row
 * and refreshes the viewer so the table redraws.
 */
package com.calvetro.time.annotations_composite;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class AnnotationsTabDescriptionEditingSupport extends EditingSupport {

	private final TableViewer viewer;
	private final CellEditor cellEditor;

	public AnnotationsTabDescriptionEditingSupport(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
		// One editor serves every edit. Its text widget is placed on the viewer's own table and
		// disposed with it.
		this.cellEditor = new TextCellEditor(viewer.getTable());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((ExtendedAnnotationList) element).getDescription();
	}

	@Override
	protected void setValue(Object element, Object value) {
		((ExtendedAnnotationList) element).setDescription((String) value);
		viewer.refresh();
	}
}
