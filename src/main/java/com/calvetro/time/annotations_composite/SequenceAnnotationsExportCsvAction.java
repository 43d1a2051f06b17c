package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.file_dialogs.FileDialogFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Writes the checked annotations of the selected annotations tab to a semicolon-separated CSV file
 * with every field quoted.
 */
public class SequenceAnnotationsExportCsvAction extends Action {

  private static NumberFormat numberFormat = NumberFormat.getInstance();
  /**
   * Kept as a field so the finally block can report it.
   */
  private int exportedRecordsCount = 0;
  private BioSequenceSashForm bssf = null;

  public SequenceAnnotationsExportCsvAction(BioSequenceSashForm bssf) {
    super("Export CSV...", AS_PUSH_BUTTON);
    this.bssf = bssf;
    setToolTipText("Save results as a CSV file");
  }

  @Override
  public void run() {
    BioSequence bs = null;
    AnnotationsCompositeTab act = null;
    BufferedWriter bufferedFileWriter = null;
    // True once every row is written, false again if the file fails to close: only such an
    // export is reported as saved.
    boolean exported = false;
    // Reset on each run so the summary counts only this export.
    exportedRecordsCount = 0;
    try {
      act = bssf.getAnnotationsComposite().getSelectedAnnotationsTab();
      bs = bssf.getSequence();
      // The dialog opens at the sequence's own file path when there is one, otherwise with no path
      // filter.
      String filePathFilter = (bssf.getFile() != null ? bssf.getFile().getPath() : "");
      FileDialog exportCsvDialog = FileDialogFactory.getCSVFileDialog(bssf.getShell(), // parent
                                                                      SWT.SAVE, // style
                                                                      filePathFilter, // file
                                                                                      // path
                                                                                      // filter
          bssf.getSequence().getDescription().trim()); // file name filter
      String fileName = exportCsvDialog.open();
      // null means the dialog was dismissed without a file.
      if ((fileName == null) || fileName.equals("")) {
        return;
      }
      // FileWriter replaces any existing file and uses the platform default charset.
      bufferedFileWriter = new BufferedWriter(new FileWriter(new File(fileName)));
      // Append header.
      bufferedFileWriter.append(
          "\"Description\";\"Location\";\"Start Position\";\"End Position\";\"Length\"");
      // New line.
      bufferedFileWriter.newLine();
      // Append the sequence annotations one after the other.
      for (ExtendedAnnotationList ea : act.getCheckedAnnotations()) {
        // BioSequence description | Annotation description. A quote inside a field is doubled.
        bufferedFileWriter.write("\"" + bs.getDescription().replace("\"", "\"\"") + "|"
            + ea.getDescription().replace("\"", "\"\"") + "\";\"" + ea.getLocation() + "\";\""
            + ea.getFirstAnnotation().humanReadableStart() + "\";\"" + ea.getLastAnnotation().humanReadableEnd()
            + "\";\"" + ea.getLength() + "\"");
        // New line.
        bufferedFileWriter.newLine();
        exportedRecordsCount++;
      }
      exported = true;
    } catch (ArrayIndexOutOfBoundsException exception) {
      MessageDialog.openError(bssf.getShell(), "Error: " + exception.getClass().getName(),
                              "Index out of bounds when exporting to CSV file.\n" + exception.getMessage());
    } catch (IOException exception) {
      MessageDialog.openError(bssf.getShell(), "Error: " + exception.getClass().getName(),
                              "I/O exception when exporting to CSV file.\n" + exception.getMessage());
    } catch (Exception exception) {
      MessageDialog.openError(bssf.getShell(), "Error: " + exception.getClass().getName(),
                              "Exception when exporting to CSV file.\n" + exception.getMessage());
    } finally {
      // Null when no file was opened. Flushing before close makes sure buffered rows reach the
      // file, and the file is closed even when the flush fails.
      if (bufferedFileWriter != null) {
        try {
          try {
            bufferedFileWriter.flush();
          } finally {
            bufferedFileWriter.close();
          }
        } catch (IOException exception) {
          exported = false;
          MessageDialog.openError(bssf.getShell(), "Error: " + exception.getClass().getName(),
                                  "Error closing CSV file.\n" + exception.getMessage());
        }
      }
      // Chooses singular or plural: 1 gives "1 CSV record exported.", 1234 gives "1,234 CSV
      // records exported." in an English locale.
      StringBuilder informationDialogMessageSB = new StringBuilder();
      if (exportedRecordsCount == 1) {
        informationDialogMessageSB.append(" CSV record exported.");
      } else {
        informationDialogMessageSB.append(" CSV records exported.");
      }
      // A cancelled or failed export is not reported as saved.
      if (exported) {
        MessageDialog.openInformation(bssf.getShell(), "File saved sucessfully",
                                      numberFormat.format(exportedRecordsCount) + informationDialogMessageSB);
      }
    }
  }
}
