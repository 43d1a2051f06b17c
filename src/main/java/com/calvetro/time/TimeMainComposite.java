/*
 * Builds the main window content: a MenuToolBar ribbon, a CTabFolder of tabs and a small-font
 * status line, stacked in a one-column grid. openSequence adds a sequence tab and
 * openMultipleFastaFile adds a FASTA reader tab. After any tab switch, the ribbon's translate,
 * geometry, orientation, ORF and motif buttons follow the selected ITimeTab's capability checks. A
 * single list of shortcut key listeners is built once and attached to the ribbon, the folder and
 * each new sequence tab, so shortcuts work wherever focus sits. main creates the shell and runs
 * the SWT event loop, and window closing goes through FileQuitAction.
 */
package com.calvetro.time;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.time.img.TimeImageRegistry;
import com.calvetro.time.menutoolbar.MenuToolBar;
import com.calvetro.time.menutoolbar.file.FileQuitAction;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class TimeMainComposite extends Composite {

	/**
	 * Starts at the user's home directory and changes only through setDirectory, which keeps the
	 * last directory when given a path that does not exist.
	 */
	private File directory = null;

	private MenuToolBar ribbon;
	private CTabFolder mainTabFolder;
	private StatusLineManager statusLineManager;

	private Color grey;
	private Color lightGrey;

	private Font sysFont;
	private Font smallSysFont;

	/**
	 * Filled by registerKeyboardShortcutKeyListeners, which the constructor calls before attaching
	 * the listeners. openSequence iterates this list, so it must already exist.
	 */
	private List<KeyListener> keyboardShortcutKeyListeners;

	public TimeMainComposite(Composite parent) {
		super(parent, SWT.NULL);

		directory = new File(System.getProperty("user.home"));

		grey = this.getDisplay().getSystemColor(SWT.COLOR_GRAY);
		// lightGrey and smallSysFont are created here, so the dispose listener frees them. grey
		// and sysFont belong to the display and must not be disposed.
		lightGrey = new Color(this.getDisplay(), 235, 235, 235);
		sysFont = parent.getDisplay().getSystemFont();
		FontData sysFontData = sysFont.getFontData()[0];
		// Two points smaller than the system font, e.g. a height of 11 gives 9. Only the first
		// FontData entry is used.
		smallSysFont = new Font(getDisplay(), sysFontData.getName(),
				sysFontData.getHeight() - 2, sysFontData.getStyle());

		this.setLayout(new GridLayout(1, true));
		ribbon = new MenuToolBar(this);

		mainTabFolder = new CTabFolder(this, SWT.BORDER | SWT.TOP);
		mainTabFolder.setForeground(grey);
		// Selected tabs get a vertical gradient from lightGrey to grey spanning the full height
		// (100 percent).
		mainTabFolder.setSelectionBackground(new Color[] { lightGrey, grey },
				new int[] { 100 }, true);
		mainTabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true, 1, 1));
		mainTabFolder.setFocus();

		statusLineManager = new StatusLineManager();
		statusLineManager.createControl(this, SWT.NULL);
		statusLineManager.getControl().setFont(smallSysFont);
		statusLineManager.getControl().setLayoutData(
				new GridData(SWT.LEFT, SWT.CENTER, false, false,
						1, 1));
		statusLineManager
				.setMessage("TIME 1.1, copyright Example Labs 2006-2011");

		// Programmatic setSelection calls do not fire this listener, so methods that select tabs
		// in code update the ribbon themselves.
		mainTabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				updateRibbonButtons();
			}
		});

		mainTabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				// Cancelling the event stops the folder from disposing the item itself. Closing is
				// routed through the file menu's close action, which acts on the selected tab. If
				// another tab is displayed, the clicked tab is selected while it is closed, and
				// then the displayed tab is selected again.
				event.doit = false;
				CTabItem displayedTab = mainTabFolder.getSelection();
				if (displayedTab != (CTabItem) event.item) {
					mainTabFolder.setSelection((CTabItem) event.item);
					mainTabFolder.showSelection();
					ribbon.fileMenu().close();
					mainTabFolder.setSelection(displayedTab);
					mainTabFolder.showSelection();
				} else {
					ribbon.fileMenu().close();
				}
				mainTabFolder.setFocus();
			}
		});

		// Must come before the loop below, which reads the list this call creates.
		registerKeyboardShortcutKeyListeners();

		for (KeyListener kl : keyboardShortcutKeyListeners) {
			ribbon.addKeyListener(kl);
			mainTabFolder.addKeyListener(kl);
		}
		mainTabFolder.setFocus();

		// Frees only the resources this composite created; shared display resources stay alive.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				lightGrey.dispose();
				smallSysFont.dispose();
			}
		});
	}

	public void setStatusMessage(String statusMessage) {
		// A null message is ignored, so the status line keeps its current text.
		if (statusLineManager != null && statusMessage != null) {
			statusLineManager.setMessage(statusMessage);
		}
	}

	public File getDirectory() {
		return directory;
	}

	/**
	 * Same normalization as BioSequenceSashForm.setDirectory: a file becomes its parent, a
	 * directory climbs until readable, and a missing path leaves the directory unchanged.
	 */
	public void setDirectory(File f) {
		if (f.exists()) {
			if (f.isFile()) {
				f = f.getParentFile();
			}
			if (f.isDirectory()) {
				while (!f.canRead()) {
					f = f.getParentFile();
				}
			}
			this.directory = f;
		}
	}

	public void openSequence(BioSequence bs, File directory, File file) {
		if (bs != null) {
			CTabItem sequenceTabItem = new CTabItem(mainTabFolder, SWT.CLOSE);
			// Long descriptions are cut to 27 characters plus "...". For example, a 40-character
			// description becomes a 30-character tab title.
			int tabTitleMaxLength = 30;
			if (bs.getDescription().length() > tabTitleMaxLength) {
				sequenceTabItem.setText(bs.getDescription().substring(0,
						tabTitleMaxLength - 3)
						+ "...");
			} else {
				sequenceTabItem.setText(bs.getDescription());
			}

			BioSequenceSashForm bioSeqSash = null;
			if (bs instanceof DNASequence) {
				bioSeqSash = new GeneticSequenceSashForm(this, mainTabFolder,
						(DNASequence) bs, directory, file);
			} else if (bs instanceof RNASequence) {
				// RNA is reverse-transcribed so that one genetic form handles both nucleic acids.
				// The NullProgressMonitor means no progress is shown.
				bioSeqSash = new GeneticSequenceSashForm(this, mainTabFolder,
						((RNASequence) bs)
								.reverseTranscribe(new NullProgressMonitor()),
						directory, file);
			} else if (bs instanceof ProteinSequence) {
				bioSeqSash = new ProteinSequenceSashForm(this, mainTabFolder,
						(ProteinSequence) bs, directory, file);
			}

			// The lock is toggled once for every sequence and toggled back for an empty one. A
			// non-empty sequence therefore ends opposite to the form's initial lock state, and an
			// empty one in that initial state.
			bioSeqSash.switchLock();
			if (bs.getLength() == 0) {
				bioSeqSash.switchLock();
			}

			sequenceTabItem.setControl(bioSeqSash);
			mainTabFolder.setSelection(sequenceTabItem);
			mainTabFolder.showSelection();

			// Set directly from the new form because the setSelection above fires no selection
			// event.
			ribbon.setTranslateEnabled(bioSeqSash.canTranslate());
			ribbon.setGeometryEnabled(bioSeqSash.canChangeGeometry());
			ribbon.setOrientationEnabled(bioSeqSash.canChangeOrientation());
			ribbon.setFindORFsEnabled(bioSeqSash.canFindORFs());
			ribbon.setFindMotifsEnabled(bioSeqSash.canFindMotifs());

			// The new form gets the same shortcut listeners, so keys pressed while it has focus
			// still reach the ribbon actions.
			for (KeyListener kl : keyboardShortcutKeyListeners) {
				bioSeqSash.addKeyListener(kl);
			}
		}
	}

	public ITimeTab getTabItemComposite(int tabIndex)
			throws NullPointerException {
		// Casts whatever control the tab holds; a control that is not an ITimeTab causes a
		// ClassCastException.
		return (ITimeTab) mainTabFolder.getItem(tabIndex).getControl();
	}

	public ITimeTab getTabItemComposite(CTabItem cti)
			throws NullPointerException {
		return (ITimeTab) cti.getControl();
	}

	/**
	 * Look for the active CTabItem inside the main TabFolder and return its
	 * control as an ITimeTab, or null if no tab is selected.
	 */
	public ITimeTab getSelectedTabControl() {
		CTabItem selectedCTabItem = mainTabFolder.getSelection();

		if (selectedCTabItem != null) {
			return (ITimeTab) selectedCTabItem.getControl();
		} else {
			return null;
		}
	}

	/**
	 * Returns null when no tab is selected.
	 */
	public CTabItem getSelectedTabItem() throws NullPointerException {
		return mainTabFolder.getSelection();
	}

	public CTabItem[] getTabItems() {
		return mainTabFolder.getItems();
	}

	public void selectTabItem(CTabItem tabItem) {
		mainTabFolder.setSelection(tabItem);
	}

	public void closeSelectedTabItem() {
		// The tab's control is disposed first, then the tab item itself. The focus goes back to the
		// folder, which holds the shortcuts.
		if (getSelectedTabControl() instanceof GeneticSequenceSashForm) {
			GeneticSequenceSashForm gssf = (GeneticSequenceSashForm) getSelectedTabControl();
			gssf.dispose();
			gssf = null;
		} else if (getSelectedTabControl() instanceof ProteinSequenceSashForm) {
			ProteinSequenceSashForm pssf = (ProteinSequenceSashForm) getSelectedTabControl();
			pssf.dispose();
			pssf = null;
		} else if (getSelectedTabControl() instanceof FastaFileFastaReaderTabComposite) {
			FastaFileFastaReaderTabComposite fffrtc = (FastaFileFastaReaderTabComposite) getSelectedTabControl();
			fffrtc.dispose();
			fffrtc = null;
		}
		// A tab must be selected here, since getSelection is dereferenced directly.
		mainTabFolder.getSelection().dispose();
		mainTabFolder.setFocus();

		// updateRibbonButtons does nothing without a selection, so once the last tab is gone the
		// buttons are switched off here.
		if (mainTabFolder.getItemCount() == 0) {
			ribbon.setTranslateEnabled(false);
			ribbon.setGeometryEnabled(false);
			ribbon.setOrientationEnabled(false);
			ribbon.setFindORFsEnabled(false);
			ribbon.setFindMotifsEnabled(false);
		}
	}

	public void openMultipleFastaFile(FASTAReader far)
			throws FastaReaderNotParsedException {
		CTabItem nucleicAcidFileTabItem = new CTabItem(mainTabFolder, SWT.CLOSE);
		// Names longer than 30 characters keep 26 characters plus "...". A 35-character file name
		// therefore becomes a 29-character title.
		if (far.filePath().getName().length() > 30) {
			nucleicAcidFileTabItem.setText(far.filePath().getName()
					.substring(0, 30 - 4) + "...");
		} else {
			nucleicAcidFileTabItem.setText(far.filePath().getName());
		}
		FastaFileFastaReaderTabComposite newNAFileTabComposite = new FastaFileFastaReaderTabComposite(
				mainTabFolder, this, far);
		nucleicAcidFileTabItem.setControl(newNAFileTabComposite);
		mainTabFolder.setSelection(nucleicAcidFileTabItem);

		// A FASTA reader tab supports none of these operations, so they are disabled whatever the
		// previous tab allowed.
		ribbon.setTranslateEnabled(false);
		ribbon.setGeometryEnabled(false);
		ribbon.setOrientationEnabled(false);
		ribbon.setFindORFsEnabled(false);
		ribbon.setFindMotifsEnabled(false);
	}

	public void updateRibbonButtons() {
		// With no selected tab the buttons keep their current state; closeSelectedTabItem handles
		// the empty-folder case itself.
		if (getSelectedTabControl() != null) {
			ribbon.setTranslateEnabled(getSelectedTabControl().canTranslate());
			ribbon.setGeometryEnabled(getSelectedTabControl()
					.canChangeGeometry());
			ribbon.setOrientationEnabled(getSelectedTabControl()
					.canChangeOrientation());
			ribbon.setFindORFsEnabled(getSelectedTabControl().canFindORFs());
			ribbon.setFindMotifsEnabled(getSelectedTabControl()
					.canFindMotifs());
		}
	}

	public void registerKeyboardShortcutKeyListeners() {
		// Each call replaces the list. Listeners already attached to widgets are not removed, so
		// only the constructor's single call keeps the widgets and the list in step.
		keyboardShortcutKeyListeners = new ArrayList<KeyListener>();

		KeyListener fileMenuKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Every listener compares stateMask for exact equality, so extra modifiers prevent
				// a match. This keeps Ctrl+S (save) distinct from Ctrl+Shift+S (save as). MOD1 is
				// Ctrl (Command on macOS), MOD2 is Shift and MOD3 is Alt, so Alt+F opens the File
				// ribbon while Ctrl+F finds ORFs. Key codes for letters arrive lowercase, which is
				// why lowercase characters are compared.
				if (event.keyCode == 'f' && event.stateMask == SWT.MOD3) {
					ribbon.selectFile();
				}
			}
		};
		keyboardShortcutKeyListeners.add(fileMenuKeyListener);

		KeyListener newNucleotideSequenceKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'n' && event.stateMask == SWT.MOD1) {
					ribbon.fileMenu().newNucleotideSequence();
				}
			}
		};
		keyboardShortcutKeyListeners.add(newNucleotideSequenceKeyListener);

		KeyListener newPeptideSequenceKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'p' && event.stateMask == SWT.MOD1) {
					ribbon.fileMenu().newPeptideSequence();
				}
			}
		};
		keyboardShortcutKeyListeners.add(newPeptideSequenceKeyListener);

		KeyListener openFastaFileKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'o' && event.stateMask == SWT.MOD1) {
					ribbon.fileMenu().openFastaFile();
				}
			}
		};
		keyboardShortcutKeyListeners.add(openFastaFileKeyListener);

		KeyListener saveKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 's' && event.stateMask == SWT.MOD1) {
					ribbon.fileMenu().save();
				}
			}
		};
		keyboardShortcutKeyListeners.add(saveKeyListener);

		KeyListener saveAsKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 's'
						&& event.stateMask == (SWT.MOD1 | SWT.MOD2)) {
					ribbon.fileMenu().saveAs();
				}
			}
		};
		keyboardShortcutKeyListeners.add(saveAsKeyListener);

		KeyListener closeKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'w' && event.stateMask == SWT.MOD1) {
					ribbon.fileMenu().close();
				}
			}
		};
		keyboardShortcutKeyListeners.add(closeKeyListener);

		KeyListener editMenuKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'e' && event.stateMask == SWT.MOD3) {
					ribbon.selectEdit();
				}
			}
		};
		keyboardShortcutKeyListeners.add(editMenuKeyListener);

		KeyListener undoKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'z' && event.stateMask == SWT.MOD1) {
					ribbon.editMenu().undo();
				}
			}
		};
		keyboardShortcutKeyListeners.add(undoKeyListener);

		KeyListener redoKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'y' && event.stateMask == SWT.MOD1) {
					ribbon.editMenu().redo();
				}
			}
		};
		keyboardShortcutKeyListeners.add(redoKeyListener);

		KeyListener cutKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'x' && event.stateMask == SWT.MOD1) {
					ribbon.editMenu().cut();
				}
			}
		};
		keyboardShortcutKeyListeners.add(cutKeyListener);

		KeyListener copyKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'c' && event.stateMask == SWT.MOD1) {
					ribbon.editMenu().copy();
				}
			}
		};
		keyboardShortcutKeyListeners.add(copyKeyListener);

		KeyListener pasteKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'v' && event.stateMask == SWT.MOD1) {
					ribbon.editMenu().paste();
				}
			}
		};
		keyboardShortcutKeyListeners.add(pasteKeyListener);

		KeyListener lockUnlockKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'l' && event.stateMask == SWT.MOD1) {
					ribbon.editMenu().lockUnlock();
				}
			}
		};
		keyboardShortcutKeyListeners.add(lockUnlockKeyListener);

		KeyListener translateKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 't' && event.stateMask == SWT.MOD1) {
					ribbon.translate();
				}
			}
		};
		keyboardShortcutKeyListeners.add(translateKeyListener);

		KeyListener geometryKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'g' && event.stateMask == SWT.MOD1) {
					ribbon.geometry();
				}
			}
		};
		keyboardShortcutKeyListeners.add(geometryKeyListener);

		KeyListener orientationKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'r' && event.stateMask == SWT.MOD1) {
					ribbon.orientation();
				}
			}
		};
		keyboardShortcutKeyListeners.add(orientationKeyListener);

		KeyListener findORFsKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'f' && event.stateMask == SWT.MOD1) {
					ribbon.findORFs();
				}
			}
		};
		keyboardShortcutKeyListeners.add(findORFsKeyListener);

		KeyListener findMotifsKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 'm' && event.stateMask == SWT.MOD1) {
					ribbon.findMotifs();
				}
			}
		};
		keyboardShortcutKeyListeners.add(findMotifsKeyListener);
	}

	/**
	 * Returns the live list, not a copy; changes made through it affect later openSequence calls.
	 */
	public List<KeyListener> keyboardShortcutKeyListeners() {
		return keyboardShortcutKeyListeners;
	}

	public static void main(String[] args) {
		final Display display = new Display();
		Monitor primaryMonitor = display.getPrimaryMonitor();
		int monitorWidth = primaryMonitor.getBounds().width;
		int monitorHeight = primaryMonitor.getBounds().height;

		TimeImageRegistry.createImageRegistry(display);

		Image[] icons;
		// Macs ("carbon", "cocoa") get sizes up to 512 pixels, and other platforms get sizes from
		// 256 down to 16.
		if (!SWT.getPlatform().equals("carbon")
				&& !SWT.getPlatform().equals("cocoa")) {
			icons = new Image[] { TimeImageRegistry.get("icon_256x256.png"),
					TimeImageRegistry.get("icon_48x48.png"),
					TimeImageRegistry.get("icon_32x32.png"),
					TimeImageRegistry.get("icon_24x24.png"),
					TimeImageRegistry.get("icon_16x16.png") };
		} else {
			icons = new Image[] { TimeImageRegistry.get("icon_512x512.png"),
					TimeImageRegistry.get("icon_256x256.png"),
					TimeImageRegistry.get("icon_128x128.png"),
					TimeImageRegistry.get("icon_32x32.png"),
					TimeImageRegistry.get("icon_16x16.png") };
		}

		final Shell shell = new Shell();

		shell.setImages(icons);
		shell.setLayout(new FillLayout());

		final TimeMainComposite mainComposite = new TimeMainComposite(shell);

		// Closing the window is cancelled here and handed to FileQuitAction, which decides whether
		// the shell actually closes.
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				event.doit = false;
				new FileQuitAction(mainComposite).run();
			}
		});

		// The shell uses 80 percent of the primary monitor and is centered. For example, a
		// 1920x1080 monitor gives 1536x864 at (192, 108).
		double shellDisplayRatio = 0.8;
		int shellWidth = (int) (monitorWidth * shellDisplayRatio);
		int shellHeight = (int) (monitorHeight * shellDisplayRatio);
		// The minimum size is the content's preferred size, so the window cannot shrink below what
		// the ribbon and status line need.
		shell.setMinimumSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).x,
				shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);

		int shellX = (monitorWidth - shellWidth) / 2;
		int shellY = (monitorHeight - shellHeight) / 2;
		shell.setBounds(shellX, shellY, shellWidth, shellHeight);

		shell.open();

		// Standard SWT loop: dispatch pending events, otherwise sleep until the next one, until
		// the shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		shell.dispose();
		display.dispose();
	}
}
