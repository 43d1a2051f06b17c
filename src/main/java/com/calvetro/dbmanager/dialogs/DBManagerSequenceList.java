/*
 * Shows the records of a sequence file as a two-column table that fills itself lazily.
 * setSequenceFileInfo sets the row count, and the table asks for each row's text only when it must
 * draw that row, reading the name and length from the shared info. Selecting a row asks the editor
 * to open that record by name.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.utils.SequenceFileInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The records of the editor's file, name and length; the one selected is shown by the editor.
 */
public class DBManagerSequenceList extends Composite {

	private final Table table;
	private SequenceFileInfo info;

	public DBManagerSequenceList(Composite parent, int style, final DBManagerEditor editor) {
		super(parent, style);
		setLayout(new FillLayout());
		// VIRTUAL leaves rows empty until SWT.SetData asks for them, so a file with many records
		// costs nothing until its rows scroll into view.
		table = new Table(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.VIRTUAL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		new TableColumn(table, SWT.NONE).setText("Name");
		new TableColumn(table, SWT.RIGHT).setText("Length");
		table.getColumn(0).setWidth(120);
		table.getColumn(1).setWidth(60);
		table.addListener(SWT.SetData, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				int index = table.indexOf(item);
				item.setText(new String[] { info.getName(index), String.valueOf(info.getLength(index)) });
			}
		});
		table.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (getSelectedName() != null) {
					editor.openSequence(getSelectedName());
				}
			}
		});
	}

	/**
	 * Lists the records of the file; null empties the list.
	 */
	public void setSequenceFileInfo(SequenceFileInfo info) {
		this.info = info;
		// Clearing first makes rows that were already filled ask for their text again, so they
		// show the new file's records rather than the old ones.
		table.clearAll();
		table.setItemCount(info == null ? 0 : info.getSequenceCount());
	}

	/**
	 * The name of the record selected, or null.
	 */
	public String getSelectedName() {
		// getSelectionIndex returns -1 when no row is selected, which gives null here.
		int index = table.getSelectionIndex();
		return index < 0 ? null : info.getName(index);
	}

	public Table getTable() {
		return table;
	}
}
