/*
 * Builds the editor application's menu bar from action objects. Top-level menus appear in the
 * order they are added to the bar: File, Seq Browser, Sequences, ORFs, Motifs, Curation & Editing
 * and Statistics. Every call creates fresh managers and action instances. The Sequences menu nests
 * two submenus and then a plain item.
 */
package com.calvetro.dbeditor;

import com.calvetro.dbeditor.actions.editor.CurationEliminateRedundantAction;
import com.calvetro.dbeditor.actions.editor.CurationMaskPercentageAction;
import com.calvetro.dbeditor.actions.editor.CurationRemoveMaskMotifsAction;
import com.calvetro.dbeditor.actions.editor.TimeFindMotifsAction;
import com.calvetro.dbeditor.actions.editor.TimeFindOrfsAction;
import com.calvetro.dbeditor.actions.editor.TimeInferSequenceSizesAction;
import com.calvetro.dbeditor.actions.editor.TimeNewNucFileAction;
import com.calvetro.dbeditor.actions.editor.TimeNewProtFileAction;
import com.calvetro.dbeditor.actions.editor.TimeOpenFileAction;
import com.calvetro.dbeditor.actions.editor.TimeOverallMetricsAction;
import com.calvetro.dbeditor.actions.editor.TimeSeqBrowserOpenAction;
import com.calvetro.dbeditor.actions.editor.TimeTranslateToProteinsAction;
import com.calvetro.dbeditor.actions.management.ManagementJoinSeqsAction;
import com.calvetro.dbeditor.actions.management.ManagementSortSequencesAction;
import com.calvetro.dbeditor.actions.management.ManagementSplitFilesAction;
import com.calvetro.dbmanager.actions.GeometryFolderAction;
import com.calvetro.dbmanager.actions.OrientationFolderAction;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends com.calvetro.commons.ApplicationActionBarAdvisor {

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * Each call adds new managers to the given bar, so calling it twice on the same bar would add
	 * a second copy of every menu.
	 */
	protected void insertMenus(IMenuManager menuBar) {

		MenuManager menuEditor = new MenuManager("File");
		menuBar.add(menuEditor);
		// Items inside a menu are listed in the order of the add calls, so the new nucleotide file
		// action comes first here.
		menuEditor.add(new TimeNewNucFileAction());
		menuEditor.add(new TimeNewProtFileAction());
		menuEditor.add(new TimeOpenFileAction());
		
		MenuManager menuSeqBrowser = new MenuManager("Seq Browser");
		menuBar.add(menuSeqBrowser);
		menuSeqBrowser.add(new TimeSeqBrowserOpenAction());

		MenuManager menuSequences = new MenuManager("Sequences");
		menuBar.add(menuSequences);

		// A submenu is one MenuManager added to another; this one and the next are filled and then
		// added, so they sit above the split-files item.
		MenuManager menuSequencesOrientationAndGeometry = new MenuManager("Orientation and geometry");
		menuSequencesOrientationAndGeometry.add(new OrientationFolderAction());
		menuSequencesOrientationAndGeometry.add(new GeometryFolderAction());
		menuSequences.add(menuSequencesOrientationAndGeometry);

		MenuManager menuSequencesJoinAndSort = new MenuManager("Filter and sort");
		menuSequencesJoinAndSort.add(new ManagementJoinSeqsAction());
		menuSequencesJoinAndSort.add(new ManagementSortSequencesAction());
		menuSequences.add(menuSequencesJoinAndSort);

		// Added straight to Sequences rather than to a submenu, so it shows as a plain item after
		// the two submenus.
		menuSequences.add(new ManagementSplitFilesAction());
		
		MenuManager menuFindORFs = new MenuManager("ORFs");
		menuBar.add(menuFindORFs);
		menuFindORFs.add(new TimeFindOrfsAction());
		menuFindORFs.add(new TimeTranslateToProteinsAction());
		
		MenuManager menuMotifs = new MenuManager("Motifs");
		menuBar.add(menuMotifs);
		menuMotifs.add(new TimeFindMotifsAction());
		
		// In JFace menu text a doubled ampersand shows as one literal ampersand; a single one
		// would instead mark the next letter as a mnemonic.
		MenuManager menuCuration = new MenuManager("Curation && Editing");
		menuBar.add(menuCuration);
		menuCuration.add(new CurationRemoveMaskMotifsAction());
		menuCuration.add(new CurationEliminateRedundantAction());
		menuCuration.add(new CurationMaskPercentageAction());
		
		MenuManager menuStats = new MenuManager("Statistics");
		menuBar.add(menuStats);
		menuStats.add(new TimeInferSequenceSizesAction());
		menuStats.add(new TimeOverallMetricsAction());
	}
}
