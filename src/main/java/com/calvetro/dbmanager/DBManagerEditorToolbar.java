/*
 * Builds a flat tool bar of push items for the Multi-FASTA Manager and sends each press to a
 * DBManagerEditor method. One listener serves every item and picks the method from the item's
 * text, so the labels in the array and the case strings must match exactly.
 */
package com.calvetro.dbmanager;

import com.calvetro.dbeditor.editors.DBManagerEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The tool bar of the Multi-FASTA Manager: one item for each of the editor's dialogs, and close.
 */
public class DBManagerEditorToolbar {

	private final ToolBar toolBar;

	public DBManagerEditorToolbar(final DBManagerEditor editor, Composite parent, int style) {
		toolBar = new ToolBar(parent, style | SWT.FLAT);
		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Any text without a case, which here is only Close, falls to default and closes
				// the editor. An item renamed without its case would also close the editor.
				switch (((ToolItem) event.widget).getText()) {
				case "Search":
					editor.openSearchDialog();
					break;
				case "Search multiple":
					editor.openSearchMultiDialog();
					break;
				case "Replace":
					editor.openReplaceDialog();
					break;
				case "Sort":
					editor.openSortDialog();
					break;
				case "Edit":
					editor.openEditDialog();
					break;
				case "View":
					editor.openViewDialog();
					break;
				case "Motifs":
					editor.openMotifDialog();
					break;
				default:
					editor.closeEditor();
				}
			}
		};
		// Items are added in array order, left to right, all with the same listener.
		for (String text : new String[] { "Search", "Search multiple", "Replace", "Sort", "Edit", "View", "Motifs", "Close" }) {
			ToolItem item = new ToolItem(toolBar, SWT.PUSH);
			item.setText(text);
			item.addListener(SWT.Selection, listener);
		}
	}

	public ToolBar getToolBar() {
		return toolBar;
	}
}
