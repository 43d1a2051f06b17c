/*
 * Checks the window's start-up state: the ribbon item labels, the third item being disabled while
 * a single tab folder exists, and the opening status text. It then checks that hovering a ribbon
 * item shows that item's hint and that leaving the ribbon clears it.
 */
package com.calvetro.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

class TimeStartTest extends TimeTestBase {

	@Test
	void windowShowsRibbonTabsAndStatusLineWithHints() {
		ToolBar ribbon = find(main, ToolBar.class).get(0);
		List<String> items = new ArrayList<String>();
		for (ToolItem item : ribbon.getItems()) {
			items.add(item.getText());
		}
		assertEquals(List.of("File \u25BE", "Edit \u25BE", "Translate", "Geometry", "Orientation", "Find ORFs", "Find motifs"),
				items);
		assertTrue(!ribbon.getItem(2).getEnabled() && find(main, CTabFolder.class).size() == 1);
		assertEquals("TIME 1.1, copyright Example Labs 2006-2011", statusMessage());
		Event move = new Event();
		// Aims two pixels inside the fourth item ("Geometry") so the move lands within its bounds
		// rather than on an edge.
		move.x = ribbon.getItem(3).getBounds().x + 2;
		move.y = ribbon.getItem(3).getBounds().y + 2;
		ribbon.notifyListeners(SWT.MouseMove, move);
		assertEquals("Modify sequence geometry", statusMessage());
		// The exit event carries no coordinates and still must reset the status line to empty.
		ribbon.notifyListeners(SWT.MouseExit, new Event());
		assertEquals("", statusMessage());
	}
}
