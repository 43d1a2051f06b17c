/*
 * Editor that runs batch tools over a list of files. createPartControl fills the list from the
 * ManagementFilesEditorInput, then builds two scrolling tabs: the sort tool goes in the first, and
 * four split tools go in the second. Each tool gets getFiles as its file source, so it reads the
 * list as it stands when it runs, not the files the editor opened with. The Show methods select a
 * tab by index and depend on the order the tabs are built in. The editor never saves and is never
 * dirty.
 */
package com.calvetro.dbeditor.editors;

import com.calvetro.dbmanager.dialogs.DBManagerSortComposite;
import com.calvetro.dbmanager.dialogs.DBManagerToolComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitByBlocksComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitBySequenceLengthComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitBySequenceNamesComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitSubsequenesOfSizeNComposite;

import java.io.File;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * The Files and folders editor: a list of FASTA files and two tabs of tools that run on every
 * file of the list, writing beside each: sorting, and the four ways of splitting and filtering.
 */
public class ManagementFilesEditor extends EditorPart {

	public static final String ID = "com.calvetro.gydbpro.editors.ManagementFilesEditor";

	/**
	 * Filled once from the input; the tools read it back through getFiles.
	 */
	private List fileList;
	private CTabFolder tabFolder;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		// The list spans both grid columns and is held to about 100 pixels high. It does not grab
		// extra height, so the tab folder below takes the remaining space.
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		listData.heightHint = 100;
		fileList = DBManagerToolComposite.fileList(composite, listData);
		// This cast only holds when the editor is opened with a ManagementFilesEditorInput.
		for (File file : ((ManagementFilesEditorInput) getEditorInput()).getFiles()) {
			fileList.add(file.getPath());
		}
		tabFolder = new CTabFolder(composite, SWT.BORDER | SWT.TOP);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Tabs are built in a fixed order: sort at index 0, split at index 1. ShowSortSequencesTab
		// and ShowSplitFilesTab depend on that order.
		Composite sortTab = tab("Sort sequences");
		// Each tool is created inside the content composite returned by tab; tool relies on that
		// parent chain to reach the scroller.
		tool(new DBManagerSortComposite(sortTab, SWT.NONE, null));
		Composite splitTab = tab("Split files");
		tool(new SplitBySequenceNamesComposite(splitTab, SWT.BORDER, null));
		tool(new SplitByBlocksComposite(splitTab, SWT.BORDER, null));
		tool(new SplitBySequenceLengthComposite(splitTab, SWT.BORDER, null));
		tool(new SplitSubsequenesOfSizeNComposite(splitTab, SWT.BORDER, null));
		tabFolder.setSelection(0);
	}

	/**
	 * A scrolling tab whose tools lie one below the other.
	 */
	private Composite tab(String text) {
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText(text);
		// With expandVertical set, the content is stretched to the scroller unless a minimum size
		// is given. tool sets that size, so the tab scrolls instead of squeezing the tools.
		ScrolledComposite scrolled = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
		Composite content = new Composite(scrolled, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		scrolled.setContent(content);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		item.setControl(scrolled);
		return content;
	}

	/**
	 * Connects a tool to the list and sizes its tab's scroll area. The supplier calls getFiles at
	 * each use, so files added to or removed from the list later are seen by the tool.
	 */
	private void tool(DBManagerToolComposite tool) {
		tool.setFilesSource(new Supplier<File[]>() {
			@Override
			public File[] get() {
				return getFiles();
			}
		});
		// The tool's parent is the content composite from tab, and its parent in turn is the
		// ScrolledComposite. The minimum size is recomputed after each tool is added, so after the
		// fourth split tool it covers all four.
		Composite content = tool.getParent();
		((ScrolledComposite) content.getParent()).setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * The files of the list.
	 */
	public File[] getFiles() {
		// Read from the list widget at each call, so the result follows any later changes to the
		// list.
		return DBManagerToolComposite.listedFiles(fileList);
	}

	/**
	 * Brings the sort tab to the front; the split tab stays beside it.
	 */
	public void ShowAll() {
		tabFolder.setSelection(0);
	}

	public void ShowSortSequencesTab() {
		tabFolder.setSelection(0);
	}

	public void ShowSplitFilesTab() {
		// Index 1 is the split tab, the second one built in createPartControl.
		tabFolder.setSelection(1);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		// Never dirty: the tools write their own output files, so closing the editor never
		// prompts.
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		fileList.setFocus();
	}
}
