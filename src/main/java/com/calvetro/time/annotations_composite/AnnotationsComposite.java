package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Holds two export buttons above a tab folder of closable annotation tabs. The parent must be a
 * BioSequenceSashForm, since the constructor casts it.
 */
public class AnnotationsComposite extends Composite {
	private int maxWidth, maxWeight;
	private BioSequenceSashForm bioSeqSash;
	private TimeMainComposite callbackComposite;
	private Button exportCsvButton, exportFastaButton;

	private CTabFolder tabFolder;

	private Color lightGrey, grey;

	/**
	 * Create an annotations composite for the time.
	 * @param parent
	 *            a Composite widget, expected to be a BioSequenceSashForm
	 * @param callbackComposite a TimeMainComposite object
	 * @param bs
	 *            a {@link BioSequence} object
	 */
	public AnnotationsComposite(final Composite parent,
			final TimeMainComposite callbackComposite, final BioSequence bs) {
		super(parent, SWT.NONE);
		this.callbackComposite = callbackComposite;
		// A parent of any other type throws ClassCastException here. The resize listener also
		// treats the parent as a SashForm.
		bioSeqSash = (BioSequenceSashForm) parent;

		// Two equal columns: the CSV button sits at the right of the left column and the FASTA
		// button at the left of the right one, so the pair meets in the centre. The tab folder
		// spans both columns.
		setLayout(new GridLayout(2, true));

		exportCsvButton = new Button(this, SWT.PUSH);
		exportCsvButton.setText("Export to CSV file...");
		GridData exportCsvData = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		exportCsvButton.setLayoutData(exportCsvData);
		exportCsvButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				new SequenceAnnotationsExportCsvAction(bioSeqSash).run();
			}
		});

		exportFastaButton = new Button(this, SWT.PUSH);
		exportFastaButton.setText("Export to FASTA file...");
		GridData exportFastaData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		exportFastaButton.setLayoutData(exportFastaData);
		exportFastaButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				new SequenceAnnotationsExportFastaAction(bioSeqSash).run();
			}
		});

		tabFolder = new CTabFolder(this, SWT.BORDER | SWT.TOP);
		tabFolder.setSimple(false);
		GridData tabFolderData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		tabFolder.setLayoutData(tabFolderData);
		// lightGrey is created here, so the dispose listener disposes it. grey is a system colour
		// and is never disposed.
		lightGrey = new Color(parent.getDisplay(), 235, 235, 235);
		grey = parent.getDisplay().getSystemColor(SWT.COLOR_GRAY);
		tabFolder.setForeground(grey);
		int[] blend = new int[] {100};
		tabFolder.setSelectionBackground(new Color[] {lightGrey, grey}, blend, true);

		tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				// The close event arrives before the item is removed, so a count of 1 means the
				// last tab is closing. The whole composite is then closed through the sash form.
				if (tabFolder.getItemCount() == 1) {
					if (bioSeqSash instanceof GeneticSequenceSashForm) {
						((GeneticSequenceSashForm) bioSeqSash).closeAnnotationsComposite();
					} else if (bioSeqSash instanceof ProteinSequenceSashForm) {
						((ProteinSequenceSashForm) bioSeqSash).closeAnnotationsComposite();
					}
				}
			}
		});
		
		addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// maxWidth and maxWeight are 0 until setMaximumWidth is called, so any positive
				// width then sets weights {100, 0}. With maxWeight 30 the weights become {70, 30}.
				// The parent must have exactly two children for a two-element weight array.
				if (getClientArea().width > maxWidth) {
					((SashForm) parent).setWeights(new int[]{100 - maxWeight, maxWeight});
				}
			}
		});
		
		//add the keyboard shortcut key listeners
		for (KeyListener kl : callbackComposite.keyboardShortcutKeyListeners()) {
			//add them to this composite
			addKeyListener(kl);			
			//add them also to all its children
			for (Control c : getChildren()) {
				// Only the direct children existing now get the listeners, which are the two
				// buttons and the tab folder. Tabs added later do not.
				c.addKeyListener(kl);
			}
		}
		
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				lightGrey.dispose();
			}
		});
	}
	
	/**
	 * maxWidth is the client-area width in pixels above which the sash is reset. maxWeight is this
	 * composite's share out of 100 at that point.
	 */
	public void setMaximumWidth(int maxWidth, int maxWeight){
		this.maxWidth = maxWidth;
		this.maxWeight = maxWeight;
	}

	/**
	 * Add a new ORFs tab composite to current tab folder, based on given ORFs info.
	 * @param tabTitle
	 *            the title of the newly created tab
	 * @param annotations
	 *            a List{@literal <}List{@literal <}Annotation{@literal >>} object, corresponding to all annotations found on all given sequences
	 */
	public void addORFsAnnotationsTab(final String tabTitle, final List<List<Annotation>> annotations) {
		// SWT.CLOSE lets the user close the tab. Selecting the new tab makes
		// getSelectedAnnotationsTab return it.
		CTabItem newAnnotationsTab = new CTabItem(tabFolder, SWT.CLOSE);
		newAnnotationsTab.setText(tabTitle);

		ORFsAnnotationsCompositeTab annotationsCompositeTab = new ORFsAnnotationsCompositeTab(tabFolder, bioSeqSash, callbackComposite, annotations);
		newAnnotationsTab.setControl(annotationsCompositeTab);

		tabFolder.setSelection(newAnnotationsTab);
	}

	/**
	 * Add a new motifs tab composite to current tab folder, based on given motifs info.
	 * @param tabTitle
	 *            the string title of the newly created tab
	 * @param annotations
	 *            a List{@literal <}List{@literal <}Annotation{@literal >>} object, corresponding to all annotations found on all given sequences
	 */
	public void addMotifsAnnotationsTab(final String tabTitle, final List<List<Annotation>> annotations) {
		CTabItem newAnnotationsTab = new CTabItem(tabFolder, SWT.CLOSE);
		newAnnotationsTab.setText(tabTitle);

		MotifsAnnotationsCompositeTab annotationsCompositeTab = new MotifsAnnotationsCompositeTab(tabFolder, bioSeqSash, callbackComposite, annotations);
		newAnnotationsTab.setControl(annotationsCompositeTab);

		tabFolder.setSelection(newAnnotationsTab);
	}

	/**
	 * @return the AnnotationsCompositeTab corresponding to current tab selected, null if no tab currently selected
	 */
	public AnnotationsCompositeTab getSelectedAnnotationsTab() {
		try {
			// When no tab is selected, getSelection returns null and the resulting
			// NullPointerException is mapped to null.
			return (AnnotationsCompositeTab)tabFolder.getSelection().getControl();
		} catch(NullPointerException e) {
			return null;
		}
	}

	/**
	 * Close all tabs in the composite.
	 */
	public void closeAllTabs() {
		// Disposing items directly raises no close event, so the composite is closed explicitly
		// afterwards.
		for (CTabItem tabItem : tabFolder.getItems()) {
			tabItem.dispose();
		}
		if (bioSeqSash instanceof GeneticSequenceSashForm) {
			((GeneticSequenceSashForm) bioSeqSash).closeAnnotationsComposite();
		} else if (bioSeqSash instanceof ProteinSequenceSashForm) {
			((ProteinSequenceSashForm) bioSeqSash).closeAnnotationsComposite();
		}
	}

	/**
	 * @return the number of open annotation tabs, 0 in case this number cannot be computed
	 */
	public int annotationTabsCount() {
		try {
			// After the folder is disposed, getItemCount throws, and that case returns 0.
			return tabFolder.getItemCount();
		} catch(Exception e) {
			return 0;
		}
	}
}
