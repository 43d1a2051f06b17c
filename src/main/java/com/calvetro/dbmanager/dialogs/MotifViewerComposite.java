/*
 * A table of motif hits with buttons, driven by setModel. setModel flattens the map of hits per
 * sequence into rows, keeps the map for exports and keeps the hits in table order. Selecting a row
 * asks the editor to open that sequence and highlight the hit. Each export button calls the editor
 * with its mode and the whole map, and Close asks the editor to hide the viewer.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbmanager.runnables.MotifRange;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The motif hits the editor found, one a row with 1-based positions. Selecting one shows its
 * sequence with the hit highlighted; the buttons export the hits or close the viewer.
 */
public class MotifViewerComposite extends Composite {

	/**
	 * Button order sets the export mode: 1, 2 and 3, in this order.
	 */
	private static final String[] EXPORTS = { "Export full", "Export trimmed", "Export report" };

	private final Table table;
	/**
	 * Parallel to the table items: row i of the table is rows.get(i), which the selection listener
	 * relies on.
	 */
	private final List<MotifRange> rows = new ArrayList<MotifRange>();
	private Map<String, List<MotifRange>> model = new LinkedHashMap<String, List<MotifRange>>();

	public MotifViewerComposite(Composite parent, int style, final DBManagerEditor editor) {
		super(parent, style);
		setLayout(new GridLayout(2, true));
		table = new Table(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		for (String title : new String[] { "Sequence", "Motif", "Start", "End" }) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(title);
			// Width grows with the title, so "Motif" gives 5 * 12 + 20 = 80 pixels.
			column.setWidth(title.length() * 12 + 20);
		}
		table.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				MotifRange hit = rows.get(table.getSelectionIndex());
				editor.openSequence(hit.getSequenceName());
				editor.highlightSequence(hit.getStart(), hit.getEnd());
			}
		});
		for (int i = 0; i < EXPORTS.length; i++) {
			// A final copy of the index, since the listener below captures it; the modes start at
			// 1.
			final int mode = i + 1;
			DBManagerToolComposite.button(this, EXPORTS[i], SWT.PUSH).addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					try {
						// Passes the whole model rather than the selected row, so every hit is
						// exported.
						editor.exportMotifs(mode, model);
					} catch (InvocationTargetException ex) {
						MessageDialog.openError(getShell(), "Export motifs", ex.getMessage());
					} catch (InterruptedException ex) {
						// The user cancelled the export.
					}
				}
			});
		}
		DBManagerToolComposite.button(this, "Close", SWT.PUSH).addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				editor.showMotifViewer(false);
			}
		});
	}

	public void setModel(Map<String, List<MotifRange>> model) {
		this.model = model;
		// rows and the table are emptied together so that their indexes stay aligned.
		rows.clear();
		table.removeAll();
		for (List<MotifRange> hits : model.values()) {
			for (MotifRange hit : hits) {
				rows.add(hit);
				// Start is stored 0-based and end is exclusive. Adding 1 to start shows the range
				// 1-based and inclusive, so start 4 and end 9 show as 5 to 9.
				new TableItem(table, SWT.NONE).setText(new String[] { hit.getSequenceName(), hit.getMotif(),
						String.valueOf(hit.getStart() + 1), String.valueOf(hit.getEnd()) });
			}
		}
	}

	public Table getTable() {
		return table;
	}
}
