/*
 * Shows groups of motif annotations of one sequence as a sortable table, where each row is one
 * group that can be checked for export. The constructor wraps each incoming annotation list in an
 * ExtendedAnnotationList bound to the tab's sequence. It then builds the viewer, a check/uncheck
 * context menu and a button that opens a graphical map in its own window. Selecting a row
 * highlights that group in the owning sequence tab. getCheckedAnnotations reads back the check
 * state that the menu actions and the checkbox column change.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.annotations_composite.maps.MotifsMapComposite;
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

public class MotifsAnnotationsCompositeTab extends AnnotationsCompositeTab {

	/**
	 * Shared by the Start, End and Length columns and formats in the default locale, so 12345
	 * shows as "12,345" under an English locale.
	 */
	private static final NumberFormat numberFormat = NumberFormat.getInstance();

	/**
	 * Table input and map input at once; the same list object is handed to MotifsMapComposite, and
	 * getCheckedAnnotations filters it.
	 */
	private List<ExtendedAnnotationList> exportAnnotations;

	private TableViewer viewer;

	private ExtendedAnnotationListViewerComparator comparator;

	private MenuManager contextMenuManager;

	private Menu contextMenu;

	private Button graphicalMapButton;

	private Composite graphicsViewComposite;

	/**
	 * itc must be a BioSequenceSashForm, since it is cast to one both here and when the map is
	 * opened; any other ITimeTab throws ClassCastException.
	 */
	public MotifsAnnotationsCompositeTab( final Composite parent, final ITimeTab itc,
			final TimeMainComposite callbackComposite, final List<List<Annotation>> annotations ) {
		super( parent, SWT.NONE );
		setLayout( new GridLayout( 1, false ) );

		final BioSequence bs = ( ( BioSequenceSashForm ) itc ).getSequence();

		// One wrapper per incoming list, in the same order, so the table initially has exactly
		// annotations.size() rows.
		exportAnnotations = new ArrayList<ExtendedAnnotationList>( annotations.size() );
		for( List<Annotation> la : annotations ) {
			exportAnnotations.add( new ExtendedAnnotationList( la, bs ) );
		}

		// createViewer must run before the menu and button are built, because both use the viewer
		// and the menu is attached to its table.
		createViewer( this, itc );
		GridData viewerGridData = new GridData( GridData.FILL, GridData.FILL, true, true, 1, 1 );
		viewer.getTable().setLayoutData( viewerGridData );

		contextMenuManager = new MenuManager();
		Action checkSelectedAction = new Action() {
			@Override
			public void run() {
				ISelection selection = viewer.getSelection();
				if( selection == null ) {
					return;
				}
				if( !( selection instanceof IStructuredSelection ) ) {
					return;
				}
				IStructuredSelection structuredSelection = ( IStructuredSelection ) selection;
				Iterator<ExtendedAnnotationList> iterator = structuredSelection.iterator();
				while( iterator.hasNext() ) {
					ExtendedAnnotationList extendedAnnotationList = iterator.next();
					extendedAnnotationList.setChecked( true );
				}
				// The checkbox column's label provider reads isChecked, so without this refresh
				// the images would not change.
				viewer.refresh();
			}
		};
		checkSelectedAction.setText( "Check selection" );
		Action uncheckSelectedAction = new Action() {
			@Override
			public void run() {
				ISelection selection = viewer.getSelection();
				if( selection == null ) {
					return;
				}
				if( !( selection instanceof IStructuredSelection ) ) {
					return;
				}
				IStructuredSelection structuredSelection = ( IStructuredSelection ) selection;
				Iterator<ExtendedAnnotationList> iterator = structuredSelection.iterator();
				while( iterator.hasNext() ) {
					ExtendedAnnotationList extendedAnnotationList = iterator.next();
					extendedAnnotationList.setChecked( false );
				}
				viewer.refresh();
			}
		};
		uncheckSelectedAction.setText( "Uncheck selection" );
		Action checkAllAction = new Action() {
			@Override
			public void run() {
				// These two actions act on every row, including rows not currently selected.
				for( ExtendedAnnotationList exportAnnotation : exportAnnotations ) {
					exportAnnotation.setChecked( true );
				}
				viewer.refresh();
			}
		};
		checkAllAction.setText( "Check all" );
		Action uncheckAllAction = new Action() {
			@Override
			public void run() {
				for( ExtendedAnnotationList exportAnnotation : exportAnnotations ) {
					exportAnnotation.setChecked( false );
				}
				viewer.refresh();
			}
		};
		uncheckAllAction.setText( "Uncheck all" );
		contextMenuManager.add( checkSelectedAction );
		contextMenuManager.add( uncheckSelectedAction );
		contextMenuManager.add( new Separator() );
		contextMenuManager.add( checkAllAction );
		contextMenuManager.add( uncheckAllAction );
		// Built on this composite but installed on the table, so it only appears when
		// right-clicking inside the table.
		contextMenu = contextMenuManager.createContextMenu( this );
		viewer.getTable().setMenu( contextMenu );

		graphicalMapButton = new Button( this, SWT.PUSH );
		graphicalMapButton.setText( "Display map" );
		GridData buttonGridData = new GridData( GridData.CENTER, SWT.BOTTOM, false, false, 1, 1 );
		graphicalMapButton.setLayoutData( buttonGridData );
		graphicalMapButton.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent event ) {
				// The window is sized to 60% of the primary monitor and centred, for example
				// 1920x1080 gives 1152x648 at (384, 216) with a minimum of 576x324.
				Monitor primaryMonitor = getDisplay().getPrimaryMonitor();
				int monitorWidth = primaryMonitor.getBounds().width;
				int monitorHeight = primaryMonitor.getBounds().height;
				double shellDisplayRatio = 0.6d;
				int shellWidth = ( int ) ( monitorWidth * shellDisplayRatio );
				int shellHeight = ( int ) ( monitorHeight * shellDisplayRatio );

				// Each click opens a new, independent window with a fresh MotifsMapComposite; the
				// field below only keeps the most recent one.
				Shell gvcShell = new Shell( callbackComposite.getDisplay(), SWT.RESIZE | SWT.CLOSE );

				gvcShell.setLayout( new FillLayout() );

				gvcShell.setMinimumSize( shellWidth / 2, shellHeight / 2 );

				int shellX = ( monitorWidth - shellWidth ) / 2;
				int shellY = ( monitorHeight - shellHeight ) / 2;

				graphicsViewComposite = new MotifsMapComposite( gvcShell, callbackComposite, SWT.NONE, exportAnnotations,
						( ( BioSequenceSashForm ) itc ).getSequence() );
				graphicsViewComposite.pack();

				gvcShell.pack();

				int defaultWidth = gvcShell.getSize().x;
				int defaultHeight = gvcShell.getSize().y;

				gvcShell.setText( "TIME - " + itc.getDescription() );

				// Uses the packed size when it is smaller than 60% of the monitor, plus a 50-pixel
				// margin in each direction, so a map packing to 800x500 gets an 850x550 window.
				gvcShell.setBounds( shellX, shellY, Math.min( defaultWidth, shellWidth ) + 50, Math.min( defaultHeight, shellHeight ) + 50 );
				gvcShell.open();
			}
		} );

		// Forward key shortcuts listeners..
		for( KeyListener kl : callbackComposite.keyboardShortcutKeyListeners() ) {
			addKeyListener( kl );
			// Only direct children that exist at this point, the table and the button, receive the
			// listeners.
			for( Control c : getChildren() ) {
				c.addKeyListener( kl );
			}
		}
	}

	private void createViewer( final Composite parent, final ITimeTab itc ) {
		// SWT.MULTI lets the selection actions act on several rows, while the selection listener
		// below only uses the first one.
		viewer = new TableViewer( parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL );
		// Columns are created before the content provider and input are set, so the first
		// population of the table already has its label providers.
		createColumns( parent );

		final Table table = viewer.getTable();
		table.setHeaderVisible( true );
		table.setLinesVisible( true );
		viewer.setContentProvider( new ArrayContentProvider() );

		viewer.setInput( exportAnnotations );

		// Sorting
		comparator = new ExtendedAnnotationListViewerComparator();
		viewer.setComparator( comparator );

		// Listeners are added last, after input and sorting are in place.
		addTableViewerListeners( itc );
	}

	private void createColumns( final Composite parent ) {
		String[] titles = { "", "Description", "Location", "Start", "End", "Length" };
		int[] widths = new int[titles.length];
		// Widths are measured in the advance width of 'M' in the table's font, and the GC is
		// disposed as soon as that single measurement is taken.
		GC tableGC = new GC( viewer.getTable() );
		int advanceWidth = tableGC.getAdvanceWidth( 'M' );
		tableGC.dispose();
		// The checkbox column gets two M widths, and the other columns get one per title character
		// plus one, so "Description" gets twelve.
		widths[0] = advanceWidth * 2;
		for( int i = 1; i < titles.length; i++ ) {
			widths[i] = advanceWidth * ( titles[i].length() + 1 );
		}

		// Only the first slot is filled, so columns 1 to 5 get a null image and their headers show
		// text only.
		Image[] images = new Image[6];
		images[0] = TimeImageRegistry.get( "label_export_arrow_12x12.png" );

		TableViewerColumn checkedColumn = createTableViewerColumn( titles[0], widths[0], images[0], 0 );
		checkedColumn.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public Image getImage( Object element ) {
				if( ( ( ExtendedAnnotationList ) element ).isChecked() ) {
					return TimeImageRegistry.get( "label_checkbox_checked_12x12.png" );
				}
				return TimeImageRegistry.get( "label_checkbox_unchecked_12x12.png" );
			}

			@Override
			public String getText( Object element ) {
				return "";
			}
		} );
		// The editing support toggles the check state when the checkbox cell is edited.
		checkedColumn.setEditingSupport( new AnnotationsTabCheckEditingSupport( viewer ) );

		TableViewerColumn descriptionColumn = createTableViewerColumn( titles[1], widths[1], images[1], 1 );
		descriptionColumn.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText( Object element ) {
				return ( ( ExtendedAnnotationList ) element ).getDescription();
			}
		} );
		// The description is editable in place through its own editing support.
		descriptionColumn.setEditingSupport( new AnnotationsTabDescriptionEditingSupport( viewer ) );

		TableViewerColumn frameColumn = createTableViewerColumn( titles[2], widths[2], images[2], 2 );
		frameColumn.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText( Object element ) {
				return ( ( ExtendedAnnotationList ) element ).getLocation();
			}
		} );

		TableViewerColumn startColumn = createTableViewerColumn( titles[3], widths[3], images[3], 3 );
		startColumn.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText( Object element ) {
				// Reads the first annotation of the group, so every group must hold at least one
				// annotation or get(0) throws.
				return numberFormat.format( ( ( ExtendedAnnotationList ) element ).getAnnotations().get( 0 ).humanReadableStart() );
			}
		} );

		TableViewerColumn endColumn = createTableViewerColumn( titles[4], widths[4], images[4], 4 );
		endColumn.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText( Object element ) {
				// End comes from the last annotation of the group, as Length and the sort by end do.
				return numberFormat.format( ( ( ExtendedAnnotationList ) element ).getLastAnnotation().humanReadableEnd() );
			}
		} );

		TableViewerColumn lengthColumn = createTableViewerColumn( titles[5], widths[5], images[5], 5 );
		lengthColumn.setLabelProvider( new ColumnLabelProvider() {
			@Override
			public String getText( Object element ) {
				return numberFormat.format( ( ( ExtendedAnnotationList ) element ).getLength() );
			}
		} );
	}

	private TableViewerColumn createTableViewerColumn( String title, int width, Image image, final int index ) {
		// The index places the column at a fixed position; columns cannot be moved, so this index
		// stays the one the comparator is given.
		final TableViewerColumn viewerColumn = new TableViewerColumn( viewer, SWT.NONE, index );
		final TableColumn column = viewerColumn.getColumn();
		column.setText( title );
		column.setImage( image );
		column.setWidth( width );
		column.setResizable( true );
		column.setMoveable( false );
		column.addSelectionListener( getSelectionAdapter( column, index ) );
		return viewerColumn;
	}

	/**
	 * The column parameter is not read; only the index is passed to the comparator.
	 */
	private SelectionAdapter getSelectionAdapter( final TableColumn column, final int index ) {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e ) {
				// The comparator decides how the new column index affects the ordering; refresh
				// then re-sorts the rows.
				comparator.setColumn( index );
				viewer.refresh();
			}
		};
		return selectionAdapter;
	}

	private void addTableViewerListeners( final ITimeTab itc ) {
		viewer.addSelectionChangedListener( new ISelectionChangedListener() {
			@Override
			public void selectionChanged( SelectionChangedEvent event ) {
				ISelection selection = viewer.getSelection();
				if( selection == null ) {
					return;
				}
				if( !( selection instanceof IStructuredSelection ) ) {
					return;
				}
				IStructuredSelection structuredSelection = ( IStructuredSelection ) selection;
				// Only the first selected row drives highlighting, even when several rows are
				// selected.
				ExtendedAnnotationList selectedAnnotation = ( ExtendedAnnotationList ) structuredSelection.getFirstElement();
				// Empty selection
				if( selectedAnnotation == null ) {
					return;
				}
				// Only genetic and protein sequence tabs are told to select the annotations; any
				// other tab type ignores the selection.
				if( itc instanceof GeneticSequenceSashForm ) {
					( ( GeneticSequenceSashForm ) itc ).select( selectedAnnotation.getAnnotations() );
				} else if( itc instanceof ProteinSequenceSashForm ) {
					( ( ProteinSequenceSashForm ) itc ).select( selectedAnnotation.getAnnotations() );
				}
			}
		} );
	}

	@Override
	public List<ExtendedAnnotationList> getCheckedAnnotations() {
		List<ExtendedAnnotationList> checkedAnnotations = new ArrayList<ExtendedAnnotationList>();
		for( ExtendedAnnotationList ea : exportAnnotations ) {
			if( ea.isChecked() ) {
				checkedAnnotations.add( ea );
			}
		}
		return checkedAnnotations;
	}
}
