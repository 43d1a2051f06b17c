/*
 * Before each test, builds a fresh 1200×800 shell holding the TIME composite. Helpers then send
 * synthetic key and mouse events to its widgets and call flush() so the effects are visible before
 * assertions run. The tab, text and status helpers find widgets by type and take the first match,
 * so they depend on widget order.
 */
package com.calvetro.time;

import com.calvetro.SwtTestBase;
import com.calvetro.time.img.TimeImageRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;

/**
 * Builds the TIME window as TimeMainComposite.main does, without its event loop and its close
 * listener, which runs FileQuitAction, and drives it: keys sent to its widgets, answers to its
 * dialogs from timers while they are open.
 */
public abstract class TimeTestBase extends SwtTestBase {

	protected Shell shell;
	protected TimeMainComposite main;

	@BeforeEach
	void startTime() {
		// The image registry is set up on the display before TimeMainComposite is constructed;
		// keep this order.
		TimeImageRegistry.createImageRegistry(display);
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		main = new TimeMainComposite(shell);
		// Fixed bounds keep layout and widget positions the same on every run, which the
		// coordinate-based events rely on.
		shell.setBounds(0, 0, 1200, 800);
		shell.open();
		flush();
	}

	/**
	 * Presses a shortcut of TimeMainComposite on its tab folder.
	 */
	protected void shortcut(char key, int stateMask) {
		// The character is passed as both the key character and the key code.
		key(find(main, CTabFolder.class).get(0), key, key, stateMask);
		flush();
	}

	protected ITimeTab tab() {
		return main.getSelectedTabControl();
	}

	protected StyledText sequenceText() {
		// Assumes the selected tab is a Composite and that its first StyledText is the sequence
		// text.
		return find((Composite) tab(), StyledText.class).get(0);
	}

	/**
	 * Drags the mouse over the sequence text from one offset to another.
	 */
	protected void drag(int fromOffset, int toOffset) {
		StyledText st = sequenceText();
		mouse(st, SWT.MouseDown, st.getLocationAtOffset(fromOffset));
		mouse(st, SWT.MouseMove, st.getLocationAtOffset(toOffset));
		mouse(st, SWT.MouseUp, st.getLocationAtOffset(toOffset));
		flush();
	}

	private static void mouse(StyledText st, int type, Point p) {
		Event e = new Event();
		// Adds one pixel so the point falls inside the character cell at the offset, not on its
		// corner.
		e.x = p.x + 1;
		e.y = p.y + 1;
		e.button = 1;
		e.count = 1;
		st.notifyListeners(type, e);
	}

	protected String statusMessage() {
		// Treats the first CLabel inside the composite as the status line.
		return find(main, CLabel.class).get(0).getText();
	}

}
