/*
 * Builds unopened SWT file dialogs for FASTA and CSV files, each with a filter list ending in "All
 * files". Both public methods pass their extension patterns and names to one private builder. The
 * builder also sets the starting folder, the suggested file name and overwrite confirmation.
 */
package com.calvetro.time.file_dialogs;

import java.io.File;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Builds the file dialogs of TIME, not yet opened, with their file type filters.
 */
public class FileDialogFactory {

	private FileDialogFactory() {
	}

	/**
	 * A dialog for FASTA files of any sequence type.
	 */
	public static FileDialog getNucleicAcidFastaFileDialog(Shell parent, int style, String filterPath, String fileName) {
		// Patterns joined by ';' form one filter entry. The extension and name arrays are matched
		// by index, so both must keep the same order and length.
		return fileDialog(parent, style, filterPath, fileName,
				new String[] { "*.fasta;*.fa;*.fas;*.fna;*.ffn;*.frn;*.faa", "*.*" },
				new String[] { "FASTA files", "All files" });
	}

	public static FileDialog getCSVFileDialog(Shell parent, int style, String filterPath, String fileName) {
		return fileDialog(parent, style, filterPath, fileName, new String[] { "*.csv", "*.*" },
				new String[] { "CSV files", "All files" });
	}

	/**
	 * A filter path naming a file opens the dialog in that file's folder. A save dialog asks
	 * before it overwrites a file.
	 */
	private static FileDialog fileDialog(Shell parent, int style, String filterPath, String fileName,
			String[] extensions, String[] names) {
		FileDialog dialog = new FileDialog(parent, style);
		dialog.setFilterExtensions(extensions);
		dialog.setFilterNames(names);
		// A null path leaves the dialog at the platform's default folder.
		if (filterPath != null) {
			File path = new File(filterPath);
			// isFile is true only for an existing regular file, whose folder is then used; a
			// folder path or a path that does not exist is passed on as given.
			dialog.setFilterPath(path.isFile() ? path.getParent() : filterPath);
		}
		dialog.setFileName(fileName);
		// Callers may turn this off afterwards, as ConvenienceDialogs.saveAs does.
		dialog.setOverwrite(true);
		return dialog;
	}
}
