package com.calvetro.dbmanager;

import com.calvetro.dbeditor.editors.DBManagerEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The tool bar of the Multi-FASTA Manager: one item for each of the editor's dialogs, and close.
 */
public class DBManagerEditorToolbar {

	private final ToolBar toolBar;

	public DBManagerEditorToolbar(final DBManagerEditor editor, Composite parent, int style) {
		toolBar = new ToolBar(parent, style | SWT.FLAT);
		item("Search", editor::openSearchDialog);
		item("Search multiple", editor::openSearchMultiDialog);
		item("Replace", editor::openReplaceDialog);
		item("Sort", editor::openSortDialog);
		item("Edit", editor::openEditDialog);
		item("View", editor::openViewDialog);
		item("Motifs", editor::openMotifDialog);
		item("Close", editor::closeEditor);
	}

	private void item(String text, Runnable action) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> action.run());
	}

	public ToolBar getToolBar() {
		return toolBar;
	}
}
