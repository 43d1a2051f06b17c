package com.calvetro.time.menutoolbar;

import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.WindowsVersionDetector;
import com.calvetro.time.menutoolbar.sequence.FindMotifsAction;
import com.calvetro.time.menutoolbar.sequence.FindORFsAction;
import com.calvetro.time.menutoolbar.sequence.GeometryAction;
import com.calvetro.time.menutoolbar.sequence.OrientationAction;
import com.calvetro.time.menutoolbar.sequence.TranslateAction;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Toolbar located at the top of the TIME window.
 * 
 */
public class MenuToolBar { 
	/**
	 * ToolBar to hold all the toolbar items
	 */
	private ToolBar toolBar;
	/**
	 * "File" toolitem
	 */
	private ToolItem fileToolItem;
	/**
	 * File menu
	 */
	private FileMenu fileMenu;
	/**
	 * "Edit" toolitem
	 */
	private ToolItem editToolItem;
	/**
	 * Edit menu
	 */
	private EditMenu editMenu;
    /**
     * "Translate" toolitem
     */
    private ToolItem translateToolItem;
    /**
     * "Geometry" toolitem
     */
    private ToolItem geometryToolItem;
    /**
     * "Orientation" toolitem
     */
    private ToolItem orientationToolItem;
    /**
     * "Find ORFs" toolitem
     */
    private ToolItem findORFsToolItem;
	/**
	 * "Find motifs" toolitem
	 */
	private ToolItem findMotifsToolItem;	
	/**
	 * translate action
	 */
	private Action translateAction;
	/**
	 * geometry action
	 */
	private Action geometryAction;
	/**
	 * orientation action
	 */
	private Action orientationAction;	
    /**
     * find ORFs action
     */
    private Action findORFsAction;
    /**
     * find motifs action
     */
    private Action findMotifsAction;
    /**
	 * SWT mac only: enlarged system font for the toolbar items
	 */
	private Font bigSysFontForMac;

	/**
	 * Creates the toolbar items and adds listeners.
	 * @param callbackComposite The main TimeMainComposite. Needed for sending callbacks.  
	 */
	public MenuToolBar(final TimeMainComposite callbackComposite) {
		/*
		 * Toolbar (add the toolbar items in the order they'll show up):
		 */
		toolBar = new ToolBar(callbackComposite, SWT.FLAT);
		/* 
		 * Make a system font one point larger, used for the toolbar on Mac.
		 */
		Font sysFont = callbackComposite.getDisplay().getSystemFont();
		// The first FontData entry of the system font is the template; its name and style are kept
		// and only the height changes.
		FontData sysFontData = sysFont.getFontData()[0];
		// One point larger than the system font, e.g. 12 becomes 13. It is created on every
		// platform and disposed with the toolbar further below.
		bigSysFontForMac = new Font(callbackComposite.getDisplay(), sysFontData.getName(), sysFontData.getHeight()+1, sysFontData.getStyle());
		//toolbar fonts are enlarged on the Mac:
		if (SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa")) {//always comes here if mac
			// Only carbon and cocoa apply the larger font; on other platforms it stays allocated
			// but unused.
			toolBar.setFont(bigSysFontForMac);
		}
		/*
		 * File and Edit buttons.
		 */
		if ((SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf")) && (WindowsVersionDetector.isRunningWindowsXPOrLower())){
			//On WinXP the DROP_DOWN style is used:
			fileToolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
			// Windows XP and lower get native drop-down items for File and Edit.
			fileToolItem.setText("File");
			editToolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
			editToolItem.setText("Edit");
		} else {
			//Mac always comes here:
			fileToolItem = new ToolItem(toolBar, SWT.CHECK);
			fileToolItem.setText("File" + " \u25BE");
			editToolItem = new ToolItem(toolBar, SWT.CHECK);
			editToolItem.setText("Edit" + " \u25BE");
		}
        /*
         * Translate button.
         */
        translateToolItem = new ToolItem(toolBar, SWT.PUSH);
        translateToolItem.setText("Translate");
        // Starts disabled; only setTranslateEnabled turns it on. The same holds for the four
        // sequence buttons below.
        translateToolItem.setEnabled(false);
        /*
         * Geometry button.
         */
        geometryToolItem = new ToolItem(toolBar, SWT.PUSH);
        geometryToolItem.setText("Geometry");
        geometryToolItem.setEnabled(false);
        /*
         * Orientation button.
         */
        orientationToolItem = new ToolItem(toolBar, SWT.PUSH);
        orientationToolItem.setText("Orientation");
        orientationToolItem.setEnabled(false);
        /*
         * Find ORFs button.
         */
        findORFsToolItem = new ToolItem(toolBar, SWT.PUSH);
        findORFsToolItem.setText("Find ORFs");
        findORFsToolItem.setEnabled(false);
		/*
		 * Find motifs button.
		 */
		findMotifsToolItem = new ToolItem(toolBar, SWT.PUSH);
		findMotifsToolItem.setText("Find motifs");
		findMotifsToolItem.setEnabled(false);
        //=======================================================================
        //--------------------------Menus of the toplevel ToolItems--------------
        //=======================================================================
        //File menu:
		fileMenu = new FileMenu(callbackComposite); 
		fileToolItem.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// Anchors the menu at the item's bottom-left corner. An item at x=40, y=0 with
            	// height 22 gives (40, 22) in toolbar coordinates, which is then mapped to display
            	// coordinates.
            	Point point = new Point(fileToolItem.getBounds().x, fileToolItem.getBounds().y+fileToolItem.getBounds().height);
            	point = toolBar.getDisplay().map(toolBar, null, point); //Convert from toolbar to display coordinates
                fileMenu.showMenu(point, fileToolItem); 
            }
        });		
        //Edit menu:
		editMenu = new EditMenu(callbackComposite); 
		editToolItem.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	Point point = new Point(editToolItem.getBounds().x, fileToolItem.getBounds().y+fileToolItem.getBounds().height);
            	point = toolBar.getDisplay().map(toolBar, null, point); //Convert from toolbar to display coordinates
            	editMenu.showMenu(point, editToolItem); 
            } 
        });
        /*
         * Toolbar top level button actions
         */
		//Translate action
		translateAction = new TranslateAction(callbackComposite);
		translateToolItem.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Calls run() directly, so the ToolItem's enabled flag is the only gate. Disabled
				// items send no selection from the user, and translate() checks isEnabled() before
				// firing.
				translateAction.run();
			}
		});
		//Geometry action
		geometryAction = new GeometryAction(callbackComposite);
		geometryToolItem.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				geometryAction.run();
			}
		});
		//Orientation action
		orientationAction = new OrientationAction(callbackComposite);
		orientationToolItem.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				orientationAction.run();
			}
		});	
        //Find ORFs action
        findORFsAction = new FindORFsAction(callbackComposite);
        findORFsToolItem.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                findORFsAction.run();
            }
        });
		//Find motifs action
		findMotifsAction = new FindMotifsAction(callbackComposite);
		findMotifsToolItem.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				findMotifsAction.run();
			}
		});
		//=======================================================================
		//Status line message for the pointed toolbar item:
		toolBar.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) { // e contains the location of the mouse in the toolBar
				// Point is in toolbar coordinates. getItem returns null right of the last button,
				// and the message is then left unchanged.
				ToolItem pointedToolItem = toolBar.getItem(new Point(e.x, e.y));
				if (pointedToolItem != null) {//(you get null when moving mouse to the right of the buttons)
					// Runs on every mouse move, so the message is set again even while the pointer
					// stays on the same item.
					callbackComposite.setStatusMessage(getToolItemStatusLineMessage(pointedToolItem));
				}		
			}
		});
		//Clear status line message when the mouse leaves the toolbar:
		toolBar.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				// Clears the status line, since the move listener only sets messages and never
				// removes them.
				callbackComposite.setStatusMessage("");
			}
		});
		//=======================================================================
		toolBar.addDisposeListener(new DisposeListener() {	
			public void widgetDisposed(DisposeEvent e) {
				// The font is owned by this class and must be disposed explicitly. Disposing it
				// together with the toolbar keeps it alive for as long as the toolbar may draw
				// with it.
				bigSysFontForMac.dispose();
			}
		});
	} 

	/**
	 * @param tItem the toolbar item pointed to
	 * @return a short explanation of what the item is intended for to be shown in the status line
	 */
	private String getToolItemStatusLineMessage(ToolItem tItem) {
		// Matches by identity against the item fields.
		if (tItem == fileToolItem) {
			return "Open and save sequence files";
		} else if (tItem == editToolItem) {
			return "Modify the sequence";
		} else if (tItem == translateToolItem) {
			return "Translate a nucleotide sequence";
		} else if (tItem == geometryToolItem) {
			return "Modify sequence geometry";
		} else if (tItem == orientationToolItem) {
			return "Change sequence orientation";
		} else if (tItem == findORFsToolItem) {
			return "Find open reading frames";
		} else if (tItem == findMotifsToolItem) {
			return "Find nucleotide or amino acid motifs";
		}
		// An item not listed above gets an empty message.
		return ""; 
	}

	/**
	 * Adds a key listener to the toolbar.  
	 * @param keyListener
	 */
	public void addKeyListener(KeyListener keyListener) {
		toolBar.addKeyListener(keyListener);
	}

	/**
	 * "Selects" (= notifies the listeners of) File
	 */
	public void selectFile() {
		// Sends a synthetic selection with an empty Event, so the File menu opens just as it does
		// on a click. The event fields are not read by the listener.
		fileToolItem.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * "Selects" (= notifies the listeners of) Edit
	 */
	public void selectEdit() {
		editToolItem.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Enables or disables translate
	 */
	public void setTranslateEnabled(final boolean enabled) {
        translateToolItem.setEnabled(enabled);
	}
    /**
     * Enables or disables geometry
     */
    public void setGeometryEnabled(final boolean enabled) {
        geometryToolItem.setEnabled(enabled);
    }
	/**
	 * Enables or disables orientation
	 */
	public void setOrientationEnabled(final boolean enabled) {
		orientationToolItem.setEnabled(enabled);
	}
    /**
     * Enables or disables find ORFs
     */
    public void setFindORFsEnabled(final boolean enabled) {
        findORFsToolItem.setEnabled(enabled);
    }
	/**
	 * Enables or disables find motifs
	 */
	public void setFindMotifsEnabled(final boolean enabled) {
		findMotifsToolItem.setEnabled(enabled);
	}
	
	
	/**
	 * @return Returns the fileMenu.
	 */
	public FileMenu fileMenu() {
		return fileMenu;
	}

	/**
	 * @return Returns the editMenu.
	 */
	public EditMenu editMenu() {
		return editMenu;
	}

	/**
	 * Translates sequence
	 */
	public void translate() {
		// Fires only while the button is enabled, so a caller such as a shortcut does nothing when
		// translation is unavailable. The sibling methods below follow the same rule.
		if (translateToolItem.isEnabled()) {
            translateToolItem.notifyListeners(SWT.Selection, new Event());
		}
	}
	
	/**
	 * Orients sequence
	 */
	public void orientation() {
		if (orientationToolItem.isEnabled()) {
			orientationToolItem.notifyListeners(SWT.Selection, new Event());
		}
	}
	
	/**
	 * Finds ORFs in sequence
	 */
	public void findORFs() {
		if (findORFsToolItem.isEnabled()) {
			findORFsToolItem.notifyListeners(SWT.Selection, new Event());
		}
	}
    
	/**
	 * Finds motifs in sequence
	 */
	public void findMotifs() {
		if (findMotifsToolItem.isEnabled()) { 
			findMotifsToolItem.notifyListeners(SWT.Selection, new Event());
		}
	}
	
    /**
     * Sequence Geometry Action
     */
    public void geometry() {
        if (geometryToolItem.isEnabled()) {
                geometryToolItem.notifyListeners(SWT.Selection, new Event());
        }
    }

}
