/*
 * Builds a multi-selection JFace tree over java.io.File objects rooted at the home folder, listing
 * each folder lazily through children as it is expanded. The tree is the site's selection provider
 * and carries a context menu whose two open actions receive this view, so they can read the chosen
 * files through getSelectedFiles. updateInput lets other code redraw the tree after writing files.
 */
package com.calvetro.fileExplorerBasic;

import com.calvetro.dbeditor.actions.fileExplorer.FastaEditorFileOpenAction;
import com.calvetro.dbeditor.actions.fileExplorer.SequenceEditorOpenAction;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * A tree of the file system from the user's home folder, folders first, hidden files left out.
 * Its context menu opens the selected files in the Multi-FASTA Manager or the Sequence Editor.
 */
public class FileExplorerBasic extends ViewPart {

	/**
	 * The id the view is registered under; each application sets its own.
	 */
	public static String ID = "com.calvetro.fileExplorerBasic.FileExplorerBasic";

	private TreeViewer viewer;

	/**
	 * Lists a folder's visible entries, folders before files and each group by name.
	 */
	private static File[] children(File folder) {
		File[] files = folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return !file.isHidden();
			}
		});
		// listFiles returns null for a path that is not a folder or cannot be read; an empty array
		// keeps the tree from failing on it.
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				// Names compare by character code, so case matters in the order.
				return a.getName().compareTo(b.getName());
			}
		});
		return files;
	}

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				// The home folder itself is not a node; its contents are the top level.
				return children((File) input);
			}

			public Object[] getChildren(Object element) {
				return children((File) element);
			}

			public Object getParent(Object element) {
				return ((File) element).getParentFile();
			}

			public boolean hasChildren(Object element) {
				// Any folder shows as expandable, even one that turns out empty or unreadable.
				return ((File) element).isDirectory();
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((File) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						((File) element).isDirectory() ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE);
			}
		});
		viewer.setInput(new File(System.getProperty("user.home")));
		// Publishes the tree's selection to the workbench.
		getSite().setSelectionProvider(viewer);

		MenuManager menuManager = new MenuManager();
		menuManager.add(new FastaEditorFileOpenAction(this));
		menuManager.add(new SequenceEditorOpenAction(this));
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
	}

	/**
	 * The files selected, folders left out.
	 */
	public File[] getSelectedFiles() {
		List<File> files = new ArrayList<File>();
		for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
			// Folders in the selection are skipped, so the array may be empty.
			if (((File) element).isFile()) {
				files.add((File) element);
			}
		}
		return files.toArray(new File[files.size()]);
	}

	/**
	 * Shows the file system again, files written since included.
	 */
	public void updateInput() {
		// refresh asks the content provider again, so files added or removed on disk appear.
		viewer.refresh();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
