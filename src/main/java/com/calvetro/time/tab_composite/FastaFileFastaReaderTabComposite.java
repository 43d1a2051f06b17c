/*
 * Shows the records of one FASTA file, read through a FASTAReader, as a sortable virtual table
 * with columns for record number, header description and length, and opens records as sequences
 * when they are double-clicked. A toolbar of four drop-down menus opens tool panels for the whole
 * file in the right-hand pane of a sash. That pane stays collapsed until a panel is requested, and
 * each request disposes the previous panel, so the pane holds one at a time. The reader must be
 * set before the widgets are built, because the table input, the comparator and the column labels
 * all read from it. Save, undo, redo, cut, paste and lock report false and do nothing; copy is the
 * one supported edit, and it puts the selected header descriptions on the clipboard.
 */
package com.calvetro.time.tab_composite;

import com.calvetro.dbmanager.dialogs.DBManagerFindMotifsSingleComposite;
import com.calvetro.dbmanager.dialogs.DBManagerFindORFsSingleComposite;
import com.calvetro.dbmanager.dialogs.DBManagerGeometryComposite;
import com.calvetro.dbmanager.dialogs.DBManagerInferSizesSingleComposite;
import com.calvetro.dbmanager.dialogs.DBManagerOrientationComposite;
import com.calvetro.dbmanager.dialogs.DBManagerOverallMetricsSingleComposite;
import com.calvetro.dbmanager.dialogs.DBManagerSortComposite;
import com.calvetro.dbmanager.dialogs.DBManagerTranslateToProteinsSingleComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitByBlocksComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitBySequenceLengthComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitBySequenceNamesComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitSubsequenesOfSizeNComposite;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.javabiotoolkit.text.LineSeparatorFormat;
import com.calvetro.time.BioFileTableComposite;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.edit.EditCopyAction;
import com.calvetro.time.menutoolbar.edit.EditCutAction;
import com.calvetro.time.menutoolbar.edit.EditLockUnlockAction;
import com.calvetro.time.menutoolbar.edit.EditPasteAction;
import com.calvetro.time.menutoolbar.file.FileCloseAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * One tab of the main window. The reader field is the single source for the table rows, for the
 * file path handed to every tool panel and to double-click opening, and for what getDescription
 * and getFile return.
 */
public class FastaFileFastaReaderTabComposite extends BioFileTableComposite {

    /**
     * Shared by all instances and used by the label providers to print record numbers and lengths
     * with the default locale's grouping, e.g. 12345 as "12,345" in an English locale.
     */
    private static final NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * The main window composite. It supplies the keyboard shortcut listeners and the shell for
     * error dialogs, is passed to every action, and receives the sequences opened by double-click.
     */
    private TimeMainComposite callbackComposite;
    /**
     * Source of the records, sequences and file path; setFile replaces it with a new reader.
     */
    private FASTAReader far;

    private TableViewer viewer;
    /**
     * Sort state for the table; a click on a column header passes that column's index to it.
     */
    private FastaFileFastaReaderViewerComparator comparator;

    private MenuManager contextMenuManager;
    private Menu contextMenu;

    private EditLockUnlockAction lockUnlockAction;
    private EditCopyAction copyAction;
    private EditCutAction cutAction;
    private EditPasteAction pasteAction;
    private FileCloseAction closeAction;

    /**
     * Sequence type, detected once in the constructor: 0 DNA, 1 RNA, 2 protein. It stays -1 when
     * no check matched or when detection threw, and the double-click handler branches on it.
     */
    private int fileType = -1;

    /**
     * The table is the left child and the scrolled tool container the right child; sashShow and
     * sashHide set the widths through weights in that child order.
     */
    private SashForm sash;
    private ScrolledComposite compositeRightContainer;

    /**
     * Standalone console run that builds a fixed DNA sequence and finds its ORFs with the standard
     * genetic code. It calls findORFs2 once and then findORFs twice, with a different third
     * argument each time. After each call it prints the size of the outer result list and of each
     * inner list, plus every annotation's description and range. It creates no widgets and does
     * not touch the tab.
     */
    public static void main(String[] args) {
        DNASequence seq = new DNASequence("ACCACTGAGGTCATGACTCATGCTCCTCTGCGATCAGCAGTCACAGCCAGTGGTTCCCCTCAGCACCTCCGTCTGGTGGCCCCCACCAGTTTGCTGAACAAAGGACCCTGGAGAGAGAAGAGAGAGAAGCCTTGGTAAACAAAACTTTGTTCAACACAATAAAGACCATATTGTGTCATAAGTAAGTTTGATGATGACAGAAGTCTGCCTTTTCACCAGTGCCAGCCTGTGCTGGTTCCTTGTTTACTGCTTTGAAAATATCCCTTTTTTTTTGGAAAAATATGCTTTCTTGCCAATGTTTAGTGAGCTTCAGAGTTGCTGGTAGGTGGATTTTGTGATCTTTGGACAGAGCCATACAAGCTGTTTCCCTGTTGTCAGTCTTTATGTTAGGCAAAGCTAACTGGCTGTTGCTTTATATTAACTGTGCAGACATGAGAACAAATTCAATCTCTTCATCTAACTTTCGGTATTTCCCAAACCCTTGAGTTGCTTCACTAAAAAATTAATAATGAAAGTTTGCTGGAGCACTGCCATATCCTGACTGCTCACACTCAATGACCTGAACAATTCTTTCCAAAATTAAAACTCACCTGGCTGAAATGCAACTACACCTTCCTCCAACTGTAGACCAAGACC");

        GeneticCode gc = GeneticCode.standardGeneticCode();
        // Each call returns a list of annotation lists, and the loops below print one block per
        // inner list; NullProgressMonitor discards progress reports.
        List<List<Annotation>> listAnnotations = gc.findORFs2(seq, 0, 25, new NullProgressMonitor());
        System.out.println("List size: " + listAnnotations.size());

        for (List<Annotation> la : listAnnotations) {
            System.out.println("la size: " + la.size());
            for (Annotation a : la) {
                System.out.println("\tdescription: " + a.getDescription());
                System.out.println("\trange: " + a.getRange());
            }
        }

        System.out.println("----");
        System.out.println("Metodo 2");
        listAnnotations = gc.findORFs(true, seq, 1, 0, new NullProgressMonitor());
        System.out.println("List size: " + listAnnotations.size());
        for (List<Annotation> la : listAnnotations) {
            System.out.println("la size: " + la.size());
            for (Annotation a : la) {
                System.out.println("\tdescription: " + a.getDescription());
                System.out.println("\trange: " + a.getRange());
            }
        }
        listAnnotations = gc.findORFs(true, seq, 2, 0, new NullProgressMonitor());
        System.out.println("List size: " + listAnnotations.size());
        for (List<Annotation> la : listAnnotations) {
            System.out.println("la size: " + la.size());
            for (Annotation a : la) {
                System.out.println("\tdescription: " + a.getDescription());
                System.out.println("\trange: " + a.getRange());
            }
        }

    }

    /**
     * The reader and the callback are assigned before createViewer runs, because createViewer
     * reads the reader to fill the table and build the comparator, and the action setup after it
     * needs the viewer that createViewer creates.
     */
    public FastaFileFastaReaderTabComposite(final Composite parent, final TimeMainComposite mainComposite, FASTAReader far)
            throws FastaReaderNotParsedException {
        super(parent, SWT.BORDER);
        this.callbackComposite = mainComposite;
        this.far = far;

        setDirectory(far.filePath());

        // Three grid columns: the toolbar takes the first cell of the first row, and the sash
        // below spans all three, because its GridData span is 3.
        GridLayout compositeLayout = new GridLayout(3, false);
        this.setLayout(compositeLayout);

        // Must come before the key listener and menu setup below, which attach to the viewer's
        // table; the viewer field is null until this call returns.
        createViewer(this);

        // 0 = DNA, 1 = RNA, 2 = protein; stays -1 when the type is unknown
        try {
            // The checks run in the order DNA, RNA, protein, so the first that returns true wins.
            // If any check throws, the catch leaves fileType at -1 and the tab still opens; a
            // later double-click then shows the type warning instead of opening sequences.
            if (far.isDnaFile()) {
                fileType = 0;
            } else if (far.isRnaFile()) {
                fileType = 1;
            } else if (far.isProteinFile()) {
                fileType = 2;
            }
        } catch (Exception ex) {
        }

        // ACTIONS
        lockUnlockAction = new EditLockUnlockAction(this.callbackComposite);
        // Only copy starts enabled. Lock, cut and paste stay disabled because this tab reports
        // them unsupported: canLockUnlock, canCut and canPaste return false.
        lockUnlockAction.setEnabled(false);

        copyAction = new EditCopyAction(this.callbackComposite);
        copyAction.setEnabled(true);

        cutAction = new EditCutAction(this.callbackComposite);
        cutAction.setEnabled(false);

        pasteAction = new EditPasteAction(this.callbackComposite);
        pasteAction.setEnabled(false);

        closeAction = new FileCloseAction(this.callbackComposite);

        // MANAGERS & MENUS
        lockUnlockAction.setEnabled(false);
        // Context menu order is lock, separator, copy, cut, paste, separator, close.
        contextMenuManager = new MenuManager();
        contextMenuManager.add(lockUnlockAction);
        contextMenuManager.add(new Separator());
        contextMenuManager.add(copyAction);
        contextMenuManager.add(cutAction);
        contextMenuManager.add(pasteAction);
        contextMenuManager.add(new Separator());
        contextMenuManager.add(closeAction);

        // The menu is created for this composite but assigned to the table at the end of the
        // constructor, so it pops up on a right-click inside the table.
        contextMenu = contextMenuManager.createContextMenu(this);

        contextMenu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuShown(MenuEvent event) {
                // Re-evaluated each time the menu is shown, so copy is enabled only while the
                // table has a selection; the other actions keep the states set above.
                copyAction.setEnabled(canCopy());
            }
        });

        // Each shortcut listener is added to the table and to every direct child of this
        // composite, which are the toolbar and the sash. Shortcuts therefore work while focus is
        // in any of them. Controls nested deeper, such as tool panels in the right pane, are not
        // reached by this loop.
        for (KeyListener kl : mainComposite.keyboardShortcutKeyListeners()) {
            this.viewer.getTable().addKeyListener(kl);
            for (Control child : this.getChildren())
                child.addKeyListener(kl);
        }

        this.viewer.getTable().setMenu(contextMenu);

    }

    /**
     * Builds the widget tree in order: a flat toolbar with four drop-down items (Sequences, ORFs,
     * Motifs, Statistics), each with its own pop-up menu, then the sash holding the table and the
     * scrolled right-hand container. Every menu item calls one addComposite method, which opens
     * the matching tool panel in the right pane. The method ends by collapsing that pane, so the
     * tab first shows only the table.
     */
    private void createViewer(final Composite parent) {
        //
        // Toolbar
        //
        final ToolBar toolbar = new ToolBar(parent, SWT.FLAT);

        // Start SEQUENCE Menu Items
        final ToolItem itemSequence = new ToolItem(toolbar, SWT.DROP_DOWN);
        itemSequence.setText("Sequences");

        // ********** SEQUENCE OPTIONS ********
        final Menu menuSequence = new Menu(getShell(), SWT.POP_UP);

        MenuItem menuItemOrientationGeometry;
        Menu menuOrientationGeometry;
        MenuItem menuItemOrientation;
        MenuItem menuItemGeometry;

        MenuItem menuItemJoinAndSort;
        Menu menuJoinAndSort;
        MenuItem menuItemSort;

        MenuItem menuItemSearchAndFilter;
        Menu menuSearchAndFilter;
        MenuItem menuItemSplit;
        MenuItem menuItemFilterBlocks;
        MenuItem menuItemFilterLength;
        MenuItem menuItemFilterSizeN;

        // ORIENTATION AND GEOMETRY

        menuItemOrientationGeometry
                = new MenuItem(menuSequence, SWT.CASCADE);
        menuItemOrientationGeometry.setText("Orientation and geometry");

        // ########### SUB MENU ORIENTATION AND GEOMETRY
        menuOrientationGeometry = new Menu(menuItemOrientationGeometry);

        menuItemOrientation = new MenuItem(menuOrientationGeometry, SWT.PUSH);
        menuItemOrientation.setText("Change orientation in this file");
        menuItemOrientation.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addCompositeOrientationSingle();
            }
        });

        menuItemGeometry = new MenuItem(menuOrientationGeometry, SWT.CASCADE);
        menuItemGeometry.setText("Change geometry in this file");
        menuItemGeometry.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addCompositeGeometrySingle();
            }
        });
        menuItemOrientationGeometry.setMenu(menuOrientationGeometry);

        // JOIN AND SORT
        menuItemJoinAndSort
                = new MenuItem(menuSequence, SWT.CASCADE);
        menuItemJoinAndSort.setText("Join and sort");

        // ########### SUB MENU JOIN AND SORT
        menuJoinAndSort = new Menu(menuItemJoinAndSort);
        menuItemSort = new MenuItem(menuJoinAndSort, SWT.PUSH);
        menuItemSort.setText("Sort sequences in this file");
        menuItemSort.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addCompositeSortSingle();
            }
        });

        menuItemJoinAndSort.setMenu(menuJoinAndSort);

        // SEARCH AND FILTER
        menuItemSearchAndFilter
                = new MenuItem(menuSequence, SWT.CASCADE);
        menuItemSearchAndFilter.setText("Search and filter");

        menuSearchAndFilter = new Menu(menuItemSearchAndFilter);
        menuItemSplit = new MenuItem(menuSearchAndFilter, SWT.PUSH);
        menuItemSplit.setText("Split by sequence names in this file");
        menuItemSplit.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addCompositeFilterNamesSingle();
            }
        });

        menuItemFilterBlocks = new MenuItem(menuSearchAndFilter, SWT.PUSH);
        menuItemFilterBlocks.setText("Filter into blocks of N sequences in this file");
        menuItemFilterBlocks.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addCompositeSplitBlocksSingle();
            }
        });
        menuItemFilterLength = new MenuItem(menuSearchAndFilter, SWT.PUSH);
        menuItemFilterLength.setText("Filter sequences by length in this file");
        menuItemFilterLength.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addCompositeSplitLengthSingle();
            }
        });

        menuItemFilterSizeN = new MenuItem(menuSearchAndFilter, SWT.PUSH);
        menuItemFilterSizeN.setText("Filter subsequences of size N in this file");
        menuItemFilterSizeN.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addCompositeSubsequencesSingle();
            }
        });

        menuItemSearchAndFilter.setMenu(menuSearchAndFilter);

        // add selection listener
        itemSequence.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens the menu just below the item. The item's bounds are relative to the
                // toolbar, so the bottom-left corner (x, y + height) is converted to display
                // coordinates; e.g. an item at x=0, y=0 with height 22 opens the menu at toolbar
                // point (0, 22). The listener does not check which part was clicked, so both the
                // arrow and the body of the drop-down item open the menu.
                Rectangle bounds = itemSequence.getBounds();
                Point point = toolbar.toDisplay(bounds.x, bounds.y + bounds.height);
                menuSequence.setLocation(point);
                menuSequence.setVisible(true);
            }
        });

        // ********** END SEQUENCE OPTIONS ********

        // ********** START ORFs OPTIONS ********
        // start ORFs
        final ToolItem itemOrfs = new ToolItem(toolbar, SWT.DROP_DOWN);
        itemOrfs.setText("ORFs");

        final Menu menuOrfs = new Menu(getShell(), SWT.POP_UP);

        // The same variable is reused for the second item; each listener is bound to its own item
        // at the moment it is added.
        MenuItem menuItem = new MenuItem(menuOrfs, SWT.PUSH);
        menuItem.setText("Find ORFs in this file");
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addCompositeFindOrfsInFile();
            }
        });

        menuItem = new MenuItem(menuOrfs, SWT.PUSH);
        menuItem.setText("Translate to proteins in this file");
        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addCompositeTranslateToProteinsFile();
            }
        });

        // add selection listener
        itemOrfs.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Rectangle bounds = itemOrfs.getBounds();
                Point point = toolbar.toDisplay(bounds.x, bounds.y + bounds.height);
                menuOrfs.setLocation(point);
                menuOrfs.setVisible(true);
            }
        });

        // ********** END ORFs OPTIONS ********
        // ********** START MOTIFS OPTIONS ********
        // start Motifs
        final ToolItem itemMotifs = new ToolItem(toolbar, SWT.DROP_DOWN);
        itemMotifs.setText("Motifs");

        final Menu menuMotifs = new Menu(getShell(), SWT.POP_UP);

        MenuItem menuItem1 = new MenuItem(menuMotifs, SWT.PUSH);
        menuItem1.setText("Find motifs in this file");
        menuItem1.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addCompositeFindMotifsFile();
            }
        });

        // add selection listener
        itemMotifs.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Rectangle bounds = itemMotifs.getBounds();
                Point point = toolbar.toDisplay(bounds.x, bounds.y + bounds.height);
                menuMotifs.setLocation(point);
                menuMotifs.setVisible(true);
            }
        });

        // ********** END MOTIFS OPTIONS ********
        // ********** START STATISTICS OPTIONS ********
        // start Stats
        final ToolItem itemStats = new ToolItem(toolbar, SWT.DROP_DOWN);
        itemStats.setText("Statistics");

        final Menu menuStats = new Menu(getShell(), SWT.POP_UP);

        MenuItem menuItem2 = new MenuItem(menuStats, SWT.PUSH);
        menuItem2.setText("Infer sequence sizes in this file");
        menuItem2.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addCompositeInferSequenceSizesSingle();
            }
        });

        menuItem2 = new MenuItem(menuStats, SWT.PUSH);
        menuItem2.setText("Overall metrics of this file");
        menuItem2.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addCompositeOverallMetricsSingle();
            }
        });

        // add selection listener
        itemStats.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Rectangle bounds = itemStats.getBounds();
                Point point = toolbar.toDisplay(bounds.x, bounds.y + bounds.height);
                menuStats.setLocation(point);
                menuStats.setVisible(true);
            }
        });

        // ********** END STATISTICS OPTIONS ********
        //
        // Sash
        //
        sash = new SashForm(parent, SWT.NONE);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        // Ten-pixel drag handle between the two panes.
        sash.setSashWidth(10);

        // SWT.VIRTUAL lets the table create rows only as they scroll into view, which matters for
        // files with many records. MULTI allows the multi-row selection that copy and the
        // double-click handler iterate over.
        viewer = new TableViewer(sash, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.VIRTUAL);
        // The viewer has to exist first, because createColumns measures text on its table and adds
        // the columns to it.
        createColumns(parent);
        final Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // ArrayContentProvider takes the record list as given; every element is a FASTAFileRecord,
        // which each label provider casts to.
        viewer.setContentProvider(new ArrayContentProvider());

        try {
            // If the reader has not parsed the file, the table gets an empty list and shows no
            // rows rather than failing construction.
            viewer.setInput(far.getFastaRecords());
        } catch (FastaReaderNotParsedException ex) {
            viewer.setInput(new ArrayList<>());
        }

        GridData viewerGridData = new GridData();
        viewerGridData.verticalAlignment = GridData.FILL;
        viewerGridData.horizontalSpan = 1;
        viewerGridData.grabExcessHorizontalSpace = true;
        viewerGridData.grabExcessVerticalSpace = true;
        viewerGridData.horizontalAlignment = GridData.FILL;
        viewer.getControl().setLayoutData(viewerGridData);

        // The comparator is built from the same reader and stays attached, so each header click
        // followed by refresh re-sorts through it.
        comparator = new FastaFileFastaReaderViewerComparator(far);
        viewer.setComparator(comparator);

        addTableViewerListeners();

        // Right pane. It starts with an empty placeholder composite, and every addComposite method
        // replaces its content.
        compositeRightContainer = new ScrolledComposite(sash,
                SWT.V_SCROLL | SWT.H_SCROLL);
        compositeRightContainer
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL,
                        true, true));
        ((GridData) compositeRightContainer.getLayoutData())
                .widthHint = 400;

        Composite comp = new Composite(compositeRightContainer, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));

        compositeRightContainer.setContent(comp);
        // The scrolled container shows its content at whatever size that content is given, so each
        // content is sized to its preferred size; scrollbars appear when that is larger than the
        // visible area.
        comp.setSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // Gives the table the full width until a tool panel is requested.
        sashHide();

    }

    /**
     * Shows the right pane, disposes whatever panel is in it, builds the metrics panel on the file
     * path, gives it this tab as callback, makes it the scrolled content and sizes it to its
     * preferred size. The other addComposite methods follow the same steps. Disposing first
     * matters: otherwise each earlier panel would stay alive as a child of the container after the
     * content switches.
     */
    private void addCompositeOverallMetricsSingle() {
        sashShow();

        // sashShow has already run, so the pane widens even when this check returns early.
        if (compositeRightContainer == null) {
            return;
        }
        for (Control c : compositeRightContainer.getChildren()) {
            c.dispose();
        }

        DBManagerOverallMetricsSingleComposite composite
                = new DBManagerOverallMetricsSingleComposite(compositeRightContainer, SWT.BORDER,
                        far.filePath());
        composite.setCallbackComposite(this);
        compositeRightContainer.setContent(composite);
        composite
                .setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * Opens the ORF finder panel for this file in the right pane, with the same replace-and-size
     * steps as the metrics panel.
     */
    private void addCompositeFindOrfsInFile() {
        sashShow();

        if (compositeRightContainer == null) {
            return;
        }
        for (Control c : compositeRightContainer.getChildren()) {
            c.dispose();
        }

        DBManagerFindORFsSingleComposite composite
                = new DBManagerFindORFsSingleComposite(compositeRightContainer, SWT.BORDER,
                        far.filePath());
        composite.setCallbackComposite(this);
        compositeRightContainer.setContent(composite);
        composite
                .setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * The translation panel receives this tab through its constructor instead of through
     * setCallbackComposite.
     */
    private void addCompositeTranslateToProteinsFile() {
        sashShow();

        if (compositeRightContainer == null) {
            return;
        }
        for (Control c : compositeRightContainer.getChildren()) {
            c.dispose();
        }

        DBManagerTranslateToProteinsSingleComposite composite
                = new DBManagerTranslateToProteinsSingleComposite(compositeRightContainer, SWT.BORDER,
                        far.filePath(), this);

        compositeRightContainer.setContent(composite);
        composite
                .setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

    }

    /**
     * Opens the motif finder panel for this file, replacing any panel already in the right pane.
     */
    private void addCompositeFindMotifsFile() {
        sashShow();

        if (compositeRightContainer == null) {
            return;
        }
        for (Control c : compositeRightContainer.getChildren()) {
            c.dispose();
        }

        DBManagerFindMotifsSingleComposite composite
                = new DBManagerFindMotifsSingleComposite(compositeRightContainer, SWT.BORDER,
                        far.filePath());
        composite.setCallbackComposite(this);
        compositeRightContainer.setContent(composite);
        composite
                .setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * The sizes panel is placed inside a one-column wrapper. The content is first set to the panel
     * and then, at the end, to the wrapper, so the wrapper is what scrolls and its preferred size,
     * which includes the panel, sets the scroll area.
     */
    private void addCompositeInferSequenceSizesSingle() {
        sashShow();

        if (compositeRightContainer == null) {
            return;
        }
        for (Control c : compositeRightContainer.getChildren()) {
            c.dispose();
        }

        Composite cMain = new Composite(compositeRightContainer, SWT.NONE);
        cMain.setLayout(new GridLayout(1, false));

        DBManagerInferSizesSingleComposite composite
                = new DBManagerInferSizesSingleComposite(cMain, SWT.BORDER,
                        far.filePath());
        composite.setCallbackComposite(this);

        compositeRightContainer.setContent(composite);
        composite
                .setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        compositeRightContainer.setContent(cMain);
        cMain
                .setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));

    }

    /**
     * Opens the orientation panel for this file in the right pane, replacing the previous panel.
     */
    private void addCompositeOrientationSingle() {
        sashShow();

        if (compositeRightContainer == null) {
            return;
        }
        for (Control c : compositeRightContainer.getChildren()) {
            c.dispose();
        }

        DBManagerOrientationComposite composite
                = new DBManagerOrientationComposite(compositeRightContainer, SWT.BORDER,
                        far.filePath());
        composite.setCallbackComposite(this);
        compositeRightContainer.setContent(composite);
        composite
                .setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * Opens the geometry panel for this file in the right pane, with the same dispose, create,
     * set-content and size steps.
     */
    private void addCompositeGeometrySingle() {
        sashShow();

        if (compositeRightContainer == null) {
            return;
        }
        for (Control c : compositeRightContainer.getChildren()) {
            c.dispose();
        }

        DBManagerGeometryComposite composite
                = new DBManagerGeometryComposite(compositeRightContainer, SWT.BORDER,
                        far.filePath());
        composite.setCallbackComposite(this);
        compositeRightContainer.setContent(composite);
        composite
                .setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * Opens the sort panel for this file, replacing any current panel.
     */
    private void addCompositeSortSingle() {
        sashShow();

        if (compositeRightContainer == null) {
            return;
        }
        for (Control c : compositeRightContainer.getChildren()) {
            c.dispose();
        }

        DBManagerSortComposite composite
                = new DBManagerSortComposite(compositeRightContainer, SWT.BORDER,
                        far.filePath());
        composite.setCallbackComposite(this);
        compositeRightContainer.setContent(composite);
        composite
                .setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * Opens the split-by-names panel on this file's path in the right pane.
     */
    private void addCompositeFilterNamesSingle() {
        sashShow();

        if (compositeRightContainer == null) {
            return;
        }
        for (Control c : compositeRightContainer.getChildren()) {
            c.dispose();
        }

        SplitBySequenceNamesComposite composite = new SplitBySequenceNamesComposite(compositeRightContainer, SWT.BORDER,
                far.filePath());
        composite.setCallbackComposite(this);
        compositeRightContainer.setContent(composite);
        composite
                .setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * Opens the blocks panel on this file's path, replacing the previous panel.
     */
    private void addCompositeSplitBlocksSingle() {
        sashShow();

        if (compositeRightContainer == null) {
            return;
        }
        for (Control c : compositeRightContainer.getChildren()) {
            c.dispose();
        }

        SplitByBlocksComposite composite = new SplitByBlocksComposite(compositeRightContainer, SWT.BORDER,
                far.filePath());
        composite.setCallbackComposite(this);
        compositeRightContainer.setContent(composite);
        composite
                .setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * Opens the length filter panel on this file's path in the right pane.
     */
    private void addCompositeSplitLengthSingle() {
        sashShow();

        if (compositeRightContainer == null) {
            return;
        }
        for (Control c : compositeRightContainer.getChildren()) {
            c.dispose();
        }

        SplitBySequenceLengthComposite composite = new SplitBySequenceLengthComposite(compositeRightContainer, SWT.BORDER,
                far.filePath());
        composite.setCallbackComposite(this);
        compositeRightContainer.setContent(composite);
        composite
                .setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * Opens the size-N subsequence panel on this file's path, replacing the previous panel.
     */
    private void addCompositeSubsequencesSingle() {
        sashShow();

        if (compositeRightContainer == null) {
            return;
        }
        for (Control c : compositeRightContainer.getChildren()) {
            c.dispose();
        }

        SplitSubsequenesOfSizeNComposite composite = new SplitSubsequenesOfSizeNComposite(compositeRightContainer, SWT.BORDER,
                far.filePath());
        composite.setCallbackComposite(this);
        compositeRightContainer.setContent(composite);
        composite
                .setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    private void sashShow() {
        // Splits the width equally between table and tool pane; this depends on the sash having
        // exactly two children.
        sash.setWeights(new int[]{50, 50});
    }

    /**
     * Public, so code holding this tab can collapse the tool pane. A weight of 0 gives the
     * container no width while leaving it and its current panel created.
     */
    public void sashHide() {
        sash.setWeights(new int[]{100, 0});
    }

    // This will create the columns for the table
    private void createColumns(final Composite parent) {
        String[] titles = {"#", "FASTA header description", "Length"};
        int[] widths = new int[3];

        GC tableGC = new GC(this.viewer.getTable());
        // Widths scale with the table font: 10, 62 and 10 times the advance width of 'M'. With an
        // 8-pixel 'M', for example, the columns are 80, 496 and 80 pixels wide.
        widths[0] = tableGC.getAdvanceWidth('M') * 10;
        widths[1] = tableGC.getAdvanceWidth('M') * 62;
        widths[2] = tableGC.getAdvanceWidth('M') * 10;
        // The GC holds a native resource and is released as soon as the measuring is done.
        tableGC.dispose();

        // First column is for the record number
        TableViewerColumn numberColumn = createTableViewerColumn(titles[0], widths[0], 0);
        numberColumn.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                try {
                    FASTAReader.FASTAFileRecord ffr = (FASTAReader.FASTAFileRecord) element;
                    // The number is the record's position in the reader's list plus one, so the
                    // first record shows 1. It is found by a linear indexOf for each cell drawn,
                    // so it follows the list order rather than the current sort order of the
                    // table.
                    return numberFormat.format(far.getFastaRecords().indexOf(ffr) + 1);
                } catch (FastaReaderNotParsedException ex) {
                    return ("[Error parsing file]");
                }
            }

        });

        // Second column is for the header description
        TableViewerColumn descriptionColumn = createTableViewerColumn(titles[1], widths[1], 1);
        descriptionColumn.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                try {
                    FASTAReader.FASTAFileRecord ffr = (FASTAReader.FASTAFileRecord) element;
                    // The description is trimmed of surrounding whitespace. Any exception while
                    // reading it puts placeholder text in the cell instead of breaking the table's
                    // paint.
                    return ffr.retrieveDescriptionSB().toString().trim();
                } catch (Exception ex) {
                    return ("[Error reading file]");
                }
            }
        });

        // Third column is for the sequence length
        TableViewerColumn lengthColumn = createTableViewerColumn(titles[2], widths[2], 2);
        lengthColumn.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                FASTAReader.FASTAFileRecord ffr = (FASTAReader.FASTAFileRecord) element;
                // This column has no try block, unlike the two above; the record's length is
                // formatted with the shared NumberFormat.
                return numberFormat.format(ffr.length());
            }
        });

    }

    private TableViewerColumn createTableViewerColumn(String title, int width, int index) {
        // The index fixes the column's position. Columns can be resized but not dragged, and each
        // header gets a listener that sorts by that same index.
        final TableViewerColumn viewerColumn = new TableViewerColumn(this.viewer, SWT.NONE, index);
        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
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
                // Passes the clicked column's index (0 number, 1 description, 2 length) to the
                // comparator; refresh then re-sorts the rows with it.
                comparator.setColumn(index);
                viewer.refresh();
            }
        };
        return selectionAdapter;
    }

    @Override
    public boolean setFocus() {
        // Focus given to the tab goes to the table, so keyboard navigation starts there. While the
        // tab is being closed its table is disposed first, and the focus moves on elsewhere.
        return !this.viewer.getControl().isDisposed() && this.viewer.getControl().setFocus();
    }

    private void addTableViewerListeners() {
        // Opens every selected record in turn through the main composite. Records of up to 100000
        // symbols load through the getter that matches fileType. Longer records load only when the
        // reader reports a DNA file, through getSequence; a 100001-long protein or RNA record
        // shows an error instead. Exceptions are caught per record, so a failure shows its dialog
        // and the loop goes on with the next selected record.
        this.viewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                ISelection selection = viewer.getSelection();
                if (selection != null && selection instanceof IStructuredSelection) {
                    IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                    if (fileType != -1) {  // If file type different than -1 (unknown sequence type)
                        Iterator<FASTAReader.FASTAFileRecord> iterator = structuredSelection.iterator();
                        while (iterator.hasNext()) {
                            try {
                                FASTAReader.FASTAFileRecord ffr = iterator.next();
                                // The sequence getters take an index, so each record is located by
                                // its position in the reader's list.
                                final int recordIndex = far.getFastaRecords().indexOf(ffr);

                                // 100000 is inclusive: a record of exactly that length still takes
                                // the per-type branch.
                                if (ffr.length() <= 100000L) {

                                    BioSequence bs = null;

                                    // fileType can only be 0, 1 or 2 here, because -1 was excluded
                                    // above; the default branch leaves bs null.
                                    switch (fileType) {
                                        case 0:
                                            bs = far.getDnaSequence(recordIndex);
                                            break;
                                        case 1:
                                            bs = far.getRnaSequence(recordIndex);
                                            break;
                                        case 2:
                                            bs = far.getProteinSequence(recordIndex);
                                            break;
                                        default:
                                            break;
                                    }
                                    callbackComposite.openSequence(bs,
                                            far.filePath().getParentFile(), far.filePath());
                                } else {
                                    // This branch asks the reader again whether the file is DNA
                                    // instead of using fileType.
                                    if (far.isDnaFile()) {
                                        BioSequence bs
                                                = far.getSequence(recordIndex);
                                        callbackComposite.openSequence((DNASequence) bs, far.filePath().getParentFile(), far.filePath());
                                    } else {
                                        MessageDialog.openError(getShell(),
                                                "Error: Unsupported sequence type",
                                                "Large sequence support for protein sequences or RNA is not supported in this version of TIME.");
                                    }
                                }

                            } catch (FileNotFoundException ex) {
                                MessageDialog
                                        .openError(
                                                callbackComposite
                                                        .getShell(),
                                                "Error: File not found",
                                                "The specified file could not be found. Make sure the file was not removed while TIME was reading it.\n" + ex
                                                        .getMessage());
                            } catch (IOException ex) {
                                MessageDialog
                                        .openError(
                                                callbackComposite
                                                        .getShell(),
                                                "Error: Input/Output",
                                                "There was an input/output error while reading the file. Make sure that no other program is writing to the file while TIME opens it.\n" + ex
                                                        .getMessage());
                            } catch (FastaReaderNotParsedException ex) {
                                MessageDialog
                                        .openError(
                                                callbackComposite
                                                        .getShell(),
                                                "Error: Reading FASTA file",
                                                "The FASTA file has not been parsed.\n" + ex
                                                        .getMessage());
                            } catch (SequenceTooLongException ex) {
                                MessageDialog
                                        .openError(
                                                callbackComposite
                                                        .getShell(),
                                                "Error: Sequence too long",
                                                "Records in the file exceed the maximum allowed size (2\u00b9\u2070).\n" + ex.getMessage());
                            } catch (InvalidSequenceCharacterException ex) {
                                MessageDialog
                                        .openError(
                                                callbackComposite
                                                        .getShell(),
                                                "Error: Invalid sequence data",
                                                "Invalid characters were found in the sequence block.\n" + ex
                                                        .getMessage());

                            }
                        }
                    } else {
                        // Shown once per double-click when the type was not detected, however many
                        // rows are selected.
                        MessageDialog
                                .openWarning(callbackComposite
                                        .getShell(),
                                        "Warning: Unable to determine sequence type",
                                        "TIME was unable to detect the sequence type in this file.\n"
                                        + "Please, choose manually a sequence type below before opening a sequence.");
                    }
                }
            }
        });
    }

    @Override
    public void setFile(File filePath) {
        // Replaces the reader with one on the given path, using the platform default charset and
        // line separator. getDescription, getFile and the paths given to later panels and
        // double-clicks then come from the new reader.
        this.far = new FASTAReader(filePath, Charset.defaultCharset(), LineSeparatorFormat.SYSTEM_DEFAULT, true);
    }

    @Override
    public String getDescription() {
        // Only the last path segment, e.g. a path ending in "reads/sample.fa" gives "sample.fa".
        return far.filePath().getName();
    }

    @Override
    public File getFile() {
        return far.filePath();
    }

    // Unsupported operations for this composite
    @Override
    public boolean canSave() {
        // These flags return false, so callers that check them treat save, undo, redo and cut as
        // unavailable; the matching undo, redo and cut methods do nothing.
        return false;
    }

    @Override
    public boolean canSaveAs() {
        return false;
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void undo() {
        // unsupported operation
    }

    @Override
    public boolean canRedo() {
        return false;
    }

    @Override
    public void redo() {
        // unsupported operation
    }

    @Override
    public boolean canCut() {
        return false;
    }

    @Override
    public void cut() {
        // unsupported operation
    }

    @Override
    public boolean canCopy() {
        // True only while at least one row is selected. The context menu uses it to enable copy,
        // and copy uses it as its guard.
        return !viewer.getSelection().isEmpty();
    }

    @Override
    public void copy() {
        if (!canCopy()) {
            return;
        }
        if (viewer.getSelection() == null || !(viewer.getSelection() instanceof IStructuredSelection)) {
            return;
        }
        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        StringBuilder textDataSB = new StringBuilder();
        Iterator<FASTAReader.FASTAFileRecord> iterator = selection.iterator();
        while (iterator.hasNext()) {
            // Each description is followed by a newline, so two selected records give
            // "desc1\ndesc2\n". The records appear in the selection's iteration order.
            textDataSB.append(iterator.next().getDescriptionSB());
            textDataSB.append("\n");
        }

        // A clipboard object is created for each copy and disposed right after its contents are
        // set, releasing its native handle.
        Clipboard clipboard = new Clipboard(getDisplay());
        clipboard.setContents(new Object[]{textDataSB.toString()},
                new Transfer[]{TextTransfer.getInstance()});
        clipboard.dispose();
    }

    // Unsupported operation for this composite
    @Override
    public boolean canPaste() {
        // Paste and lock are reported unavailable, and paste and switchLock do nothing.
        return false;
    }

    @Override
    public void paste() {
        // unsupported operation
    }

    // Unsupported operation for this composite
    @Override
    public boolean canLockUnlock() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void switchLock() {
        // unsupported operation
    }

    // Unsupported operations for this composite
    @Override
    public boolean canTranslate() {
        // These report false whatever the toolbar offers; its menus open the translate, geometry,
        // orientation, ORF and motif panels directly, without consulting these flags.
        return false;
    }

    @Override
    public boolean canChangeGeometry() {
        return false;
    }

    @Override
    public boolean canChangeOrientation() {
        return false;
    }

    @Override
    public boolean canFindORFs() {
        return false;
    }

    @Override
    public boolean canFindMotifs() {
        return false;
    }

    @Override
    public File getDirectory() {
        // Returns the directory field inherited from BioFileTableComposite.
        return directory;
    }
}
