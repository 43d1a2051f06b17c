/*
 * Builds a tab that lists annotation groups in a sortable table, with each group wrapped together
 * with the tab's sequence so the columns can show description, location, start, end and length.
 * The constructor wraps the incoming lists and builds the viewer and columns. It then attaches a
 * check/uncheck context menu and a button that opens a separate map window, and finally forwards
 * the main composite's keyboard shortcut listeners. Selecting a row highlights that group's
 * annotations in the sequence view, and getCheckedAnnotations returns the checked rows for the CSV
 * export action. The exportAnnotations list is shared by the table, the menu actions, the map
 * window and getCheckedAnnotations, so a check change made through any of them is seen by all.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.annotations_composite.maps.ORFsMapComposite;
import com.calvetro.time.img.TimeImageRegistry;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ORFsAnnotationsCompositeTab extends AnnotationsCompositeTab {

  /**
   * Formats using the default locale, so the start, end and length columns get locale digit
   * grouping, such as 12345 showing as "12,345" in an English locale.
   */
  private static final NumberFormat numberFormat = NumberFormat.getInstance();
  /**
   * Holds one wrapper per inner list of the constructor's annotations, in the same order; this
   * same list object is the viewer input.
   */
  private List<ExtendedAnnotationList> exportAnnotations;
  private TableViewer viewer;
  /**
   * Created in createViewer; a click on a column header gives it that column's index and refreshes
   * the table.
   */
  private ExtendedAnnotationListViewerComparator comparator;
  private MenuManager contextMenuManager;
  private Menu contextMenu;
  private Button graphicalMapButton;
  /**
   * Replaced each time the map button opens a new window, so only the most recent map composite is
   * referenced.
   */
  private Composite graphicsViewComposite;

  public ORFsAnnotationsCompositeTab(Composite parent, ITimeTab itc, TimeMainComposite callbackComposite, List<List<Annotation>> annotations) {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));
    // The source sequence is passed to each ExtendedAnnotationList so it can
    // extract sequence data.
    BioSequence bs = ((BioSequenceSashForm) itc).getSequence();
    // The cast just above requires itc to be a BioSequenceSashForm. An empty annotations list
    // yields an empty table.
    exportAnnotations = new ArrayList<>(annotations.size());
    for (List<Annotation> la : annotations) {
      exportAnnotations.add(new ExtendedAnnotationList(la, bs));
    }
    // Must run after exportAnnotations is filled, because createViewer passes that list to
    // setInput; it also assigns viewer, which the following lines use.
    createViewer(this, itc);
    GridData viewerGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    viewer.getTable().setLayoutData(viewerGridData);
    contextMenuManager = new MenuManager();
    // Add actions to the context menu
    Action checkSelectedAction = new Action() {
      @Override
      public void run() {
        ISelection selection = viewer.getSelection();
        // With an empty selection the loop does nothing, but the table is still refreshed.
        if ((selection != null) && selection instanceof IStructuredSelection) {
          IStructuredSelection structuredSelection = (IStructuredSelection) selection;
          Iterator<ExtendedAnnotationList> iterator = structuredSelection.iterator();
          while (iterator.hasNext()) {
            ExtendedAnnotationList eal = iterator.next();
            eal.setChecked(true);
          }
          // setChecked only changes the model; the refresh makes the check column's label provider
          // reread isChecked and redraw its images.
          viewer.refresh();
        } else {
          return;
        }
      }
    };
    checkSelectedAction.setText("Check selection");
    // Mirrors the check action, clearing the flag on each selected row instead.
    Action uncheckSelectedAction = new Action() {
      @Override
      public void run() {
        ISelection selection = viewer.getSelection();
        if ((selection != null) && selection instanceof IStructuredSelection) {
          IStructuredSelection structuredSelection = (IStructuredSelection) selection;
          Iterator<ExtendedAnnotationList> iterator = structuredSelection.iterator();
          while (iterator.hasNext()) {
            ExtendedAnnotationList eal = iterator.next();
            eal.setChecked(false);
          }
          viewer.refresh();
        } else {
          return;
        }
      }
    };
    uncheckSelectedAction.setText("Uncheck selection");
    // Works on every row in exportAnnotations, whether it is selected or not.
    Action checkAllAction = new Action() {
      @Override
      public void run() {
        for (ExtendedAnnotationList eal : exportAnnotations) {
          eal.setChecked(true);
        }
        viewer.refresh();
      }
    };
    checkAllAction.setText("Check all");
    Action uncheckAllAction = new Action() {
      @Override
      public void run() {
        for (ExtendedAnnotationList eal : exportAnnotations) {
          eal.setChecked(false);
        }
        viewer.refresh();
      }
    };
    uncheckAllAction.setText("Uncheck all");
    contextMenuManager.add(checkSelectedAction);
    contextMenuManager.add(uncheckSelectedAction);
    contextMenuManager.add(new Separator());
    contextMenuManager.add(checkAllAction);
    contextMenuManager.add(uncheckAllAction);
    // The menu is created on this composite, but it is assigned only to the table, so only the
    // table shows it.
    contextMenu = contextMenuManager.createContextMenu(this);
    viewer.getTable().setMenu(contextMenu);
    graphicalMapButton = new Button(this, SWT.PUSH);
    graphicalMapButton.setText("Display map");
    GridData buttonGridData = new GridData(SWT.CENTER, SWT.BOTTOM, false, false, 1, 1);
    graphicalMapButton.setLayoutData(buttonGridData);
    // Each click opens a new, independent window, and earlier map windows stay open.
    graphicalMapButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        Monitor primaryMonitor = getDisplay().getPrimaryMonitor();
        int monitorWidth = primaryMonitor.getBounds().width;
        int monitorHeight = primaryMonitor.getBounds().height;
        // Size the map shell as a fraction of the primary monitor's width/height.
        double shellDisplayRatio = 0.6;
        // A 1920x1080 primary monitor gives a 1152x648 shell, which the centring below places at
        // (384, 216).
        int shellWidth = (int) ((monitorWidth * shellDisplayRatio));
        int shellHeight = (int) ((monitorHeight * shellDisplayRatio));
        // Parented to the display rather than to this tab, so the map is a separate top-level
        // window.
        Shell gvcShell = new Shell(callbackComposite.getDisplay(), SWT.CLOSE | SWT.RESIZE);
        gvcShell.setLayout(new FillLayout());
        graphicsViewComposite = new ORFsMapComposite(gvcShell, callbackComposite, SWT.NONE, exportAnnotations, ((BioSequenceSashForm) itc).getSequence());
        gvcShell.setText("TIME - " + itc.getDescription());
        // Centred for the size the shell is given below.
        int shellX = (primaryMonitor.getBounds().width - shellWidth) / 2;
        int shellY = (primaryMonitor.getBounds().height - shellHeight) / 2;
        // The minimum size is the shell's preferred size, computed once the map composite has been
        // added to it.
        gvcShell.setMinimumSize(gvcShell.computeSize(-1, -1).x, gvcShell.computeSize(-1, -1).y);
        gvcShell.setBounds(shellX, shellY, shellWidth, shellHeight);
        gvcShell.open();
      }
    });
    // Add keyboard shortcut listeners.
    for (KeyListener kl : callbackComposite.keyboardShortcutKeyListeners()) {
      // Add key listener to this container.
      addKeyListener(kl);
      // Add key listener to the container's children.
      for (Control c : this.getChildren()) {
        // Only the children that exist at this point, the table and the map button, get the
        // listeners, so this loop must stay after both are created.
        c.addKeyListener(kl);
      }
    }
  }

  /**
   * Columns are added before setInput, and the comparator is set after the input, so the rows are
   * sorted as soon as it is attached.
   */
  private void createViewer(Composite parent, ITimeTab itc) {
    viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.VIRTUAL);
    createColumns(parent);
    final Table table = viewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    viewer.setContentProvider(new ArrayContentProvider());
    // Get the content for the viewer, setInput will call getElements in the
    // contentProvider.
    viewer.setInput(exportAnnotations);
    // Set the sorter for the table.
    comparator = new ExtendedAnnotationListViewerComparator();
    viewer.setComparator(comparator);
    // Add table viewer listeners.
    addTableViewerListeners(itc);
  }

  private void createColumns(Composite parent) {
    // The blank first title belongs to the check column, whose header shows only the export image.
    String[] titles = {"", "Description", "Location", "Start", "End", "Length"};
    int[] widths = new int[titles.length];
    GC tableGC = new GC(viewer.getTable());
    // Widths are based on the pixel width of 'M' in the table's font. If 'M' is 10 px wide, the
    // check column is 20 px and Description is 10 × (11 + 1) = 120 px.
    int advanceWidth = tableGC.getAdvanceWidth('M');
    tableGC.dispose();
    // Export column.
    widths[0] = advanceWidth * 2;
    for (int i = 1; i < titles.length; i++) {
      widths[i] = advanceWidth * (titles[i].length() + 1);
    }
    // Only the check column header has an image; the other headers are text only.
    Image[] images = new Image[]{TimeImageRegistry.get("label_export_arrow_12x12.png"), null,
                                 null, null, null, null};
    // Export column.
    TableViewerColumn checkedColumn = createTableViewerColumn(titles[0], widths[0], images[0], 0);
    checkedColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public Image getImage(Object element) {
        // The image reflects isChecked, and getText returns an empty string, so the cell shows
        // just the checkbox image.
        if (((ExtendedAnnotationList) element).isChecked()) {
          return TimeImageRegistry.get("label_checkbox_checked_12x12.png");
        }
        return TimeImageRegistry.get("label_checkbox_unchecked_12x12.png");
      }

      @Override
      public String getText(Object element) {
        return "";
      }
    });
    checkedColumn.setEditingSupport(new AnnotationsTabCheckEditingSupport(viewer));
    TableViewerColumn descriptionColumn = createTableViewerColumn(titles[1], widths[1], images[1],
        1);
    descriptionColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        return ((ExtendedAnnotationList) element).getDescription();
      }
    });
    descriptionColumn.setEditingSupport(new AnnotationsTabDescriptionEditingSupport(viewer));
    TableViewerColumn frameColumn = createTableViewerColumn(titles[2], widths[2], images[2], 2);
    frameColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        return ((ExtendedAnnotationList) element).getLocation();
      }
    });
    TableViewerColumn startColumn = createTableViewerColumn(titles[3], widths[3], images[3], 3);
    startColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        // The start comes from the first annotation of the group and the end from its last one, so
        // each group must contain at least one annotation.
        return numberFormat.format(((ExtendedAnnotationList) element).getFirstAnnotation().humanReadableStart());
      }
    });
    TableViewerColumn endColumn = createTableViewerColumn(titles[4], widths[4], images[4], 4);
    endColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        return numberFormat.format(((ExtendedAnnotationList) element).getLastAnnotation().humanReadableEnd());
      }
    });
    TableViewerColumn lengthColumn = createTableViewerColumn(titles[5], widths[5], images[5], 5);
    lengthColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        return numberFormat.format(((ExtendedAnnotationList) element).getLength());
      }
    });
  }

  private TableViewerColumn createTableViewerColumn(String title, int width, Image image,
      int index) {
    // The index fixes the column's position; columns are created in order 0 to 5, and the same
    // index is the one handed to the comparator.
    final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE, index);
    final TableColumn column = viewerColumn.getColumn();
    column.setText(title);
    column.setImage(image);
    column.setWidth(width);
    column.setResizable(true);
    column.setMoveable(false);
    column.addSelectionListener(getSelectionAdapter(column, index));
    return viewerColumn;
  }

  private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
    SelectionAdapter selectionAdapter = new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Passes this column's index to the comparator; the refresh re-sorts the rows using it.
        comparator.setColumn(index);
        viewer.refresh();
      }
    };
    return selectionAdapter;
  }

  private void addTableViewerListeners(final ITimeTab itc) {
    viewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        // Select annotation on sequence text area.
        ISelection selection = viewer.getSelection();
        // With several rows selected, only the first one is shown in the sequence view.
        if ((selection != null) && selection instanceof IStructuredSelection) {
          IStructuredSelection structuredSelection = (IStructuredSelection) selection;
          // Take out the first selected annotation.
          ExtendedAnnotationList selectedAnnotation = (ExtendedAnnotationList) structuredSelection.getFirstElement();
          // A null first element means the selection is empty, so there is nothing to highlight.
          // For tab types other than the genetic and protein sash forms, nothing is selected
          // either.
          if (selectedAnnotation == null) {
            return;
          }
          // Select the whole feature.
          if (itc instanceof GeneticSequenceSashForm) {
            ((GeneticSequenceSashForm) itc).select(selectedAnnotation.getAnnotations());
          } else if (itc instanceof ProteinSequenceSashForm) {
            ((ProteinSequenceSashForm) itc).select(selectedAnnotation.getAnnotations());
          }
        }
      }
    });
  }

  @Override
  public List<ExtendedAnnotationList> getCheckedAnnotations() {
    // Returns a new list on each call, in exportAnnotations order rather than the table's sorted
    // order; the list is empty when no row is checked, in which case the CSV export writes only
    // its header row.
    List<ExtendedAnnotationList> checkedAnnotations = new ArrayList<ExtendedAnnotationList>();
    for (ExtendedAnnotationList ea : exportAnnotations) {
      if (ea.isChecked()) {
        checkedAnnotations.add(ea);
      }
    }
    return checkedAnnotations;
  }

}
