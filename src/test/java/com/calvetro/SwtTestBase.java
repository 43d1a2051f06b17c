/*
 * Base for SWT tests that drive real widgets on the default display. A test registers an answer
 * before it calls code that opens a modal dialog. Answers run as display timers, so they fire only
 * while some event loop is dispatching, such as the dialog's own loop. The unanswered list is
 * shared between answer() and the after-each check, which disposes every shell and then fails on
 * any title whose dialog never appeared. The helpers for native dialogs post OS-level events after
 * a fixed delay, while press() and key() notify widget listeners directly.
 */
package com.calvetro;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives SWT windows as a user does: keys and clicks sent to widgets or posted to the display,
 * and answers to dialogs given from timers while they are open. Every shell left is disposed
 * after each test, and a dialog that was awaited and never came up fails it.
 */
public abstract class SwtTestBase {

	protected Display display;
	/**
	 * Titles whose answers are still waiting. A title is removed only when its dialog is found, so
	 * registering the same title twice needs two dialogs.
	 */
	private final List<String> unanswered = new ArrayList<String>();

	@TempDir
	protected Path dir;

	@BeforeEach
	void startDisplay() {
		display = Display.getDefault();
	}

	@AfterEach
	void disposeShells() {
		// Shells are disposed before the failure check, so a missing dialog leaves no shell behind
		// for the next test.
		for (Shell s : display.getShells()) {
			s.dispose();
		}
		if (!unanswered.isEmpty()) {
			fail("No dialog came up: " + unanswered);
		}
	}

	protected void flush() {
		// Dispatches until no event is pending, without sleeping, so it returns as soon as the
		// queue is empty.
		while (display.readAndDispatch()) {
		}
	}

	/**
	 * Answers the dialog with this title with the action, once it is open.
	 */
	protected void answer(String title, Consumer<Shell> action) {
		unanswered.add(title);
		// The poll gives up after 15 seconds. The title stays listed, so the test then fails in
		// disposeShells.
		long deadline = System.currentTimeMillis() + 15000;
		Runnable poll = new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.isVisible() && title.equals(s.getText())) {
						// The title is removed before the action runs, so an action that throws
						// still counts the dialog as seen.
						unanswered.remove(title);
						action.accept(s);
						return;
					}
				}
				if (System.currentTimeMillis() < deadline) {
					display.timerExec(50, this);
				}
			}
		};
		display.timerExec(50, poll);
	}

	/**
	 * Presses the button with this label, mnemonic left out, in the shell.
	 */
	protected void answer(String title, String button) {
		answer(title, s -> press(s, button));
	}

	protected static void press(Composite parent, String label) {
		for (Button b : find(parent, Button.class)) {
			// Mnemonic markers are stripped, so a button labelled "&OK" is found by "OK".
			if (label.equals(b.getText().replace("&", ""))) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail("No button " + label);
	}

	protected static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Searches depth-first, each control before its children, so get(0) is the first match in
		// widget order.
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(find((Composite) c, type));
			}
		}
		return found;
	}

	/**
	 * Types a path into the native file dialog that is about to open, and accepts it. Return is
	 * pressed again while no SWT shell is active: the first one may only have closed the
	 * completion of a file name that exists.
	 */
	protected void typeIntoFileDialog(String path) {
		// The 2.5 s delay gives the native dialog time to open and take focus. Ctrl+A selects any
		// name already in the field, so the typed path replaces it.
		display.timerExec(2500, () -> {
			post('a', 'a', SWT.CTRL);
			for (char c : path.toCharArray()) {
				post(c, c, 0);
			}
			post(SWT.CR, '\r', 0);
			display.timerExec(500, () -> {
				if (display.getActiveShell() == null) {
					post(SWT.CR, '\r', 0);
				}
			});
		});
	}

	/**
	 * Picks the first printer of the native print dialog that is about to open, which under Xvfb
	 * is "Print to File", and prints.
	 */
	protected void printWithFirstPrinter() {
		display.timerExec(2500, () -> {
			post(SWT.ARROW_DOWN, (char) 0, 0);
			post(SWT.CR, '\r', 0);
		});
	}

	/**
	 * Clicks the first mouse button at a point of the display.
	 */
	protected void click(Point p) {
		for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
			Event e = new Event();
			e.type = type;
			e.x = p.x;
			e.y = p.y;
			e.button = 1;
			display.post(e);
			// Each posted event is followed by 200 ms of dispatching, so the OS delivers it before
			// the next one is posted.
			long until = System.currentTimeMillis() + 200;
			while (System.currentTimeMillis() < until) {
				flush();
			}
		}
	}

	/**
	 * Presses keys one after the other, as a user does in an open menu.
	 */
	protected void keys(int... keyCodes) {
		for (int keyCode : keyCodes) {
			long until = System.currentTimeMillis() + 150;
			while (System.currentTimeMillis() < until) {
				flush();
			}
			// Only Return carries a character; other keys, such as arrows, post just their key
			// code.
			post(keyCode, keyCode == SWT.CR ? '\r' : (char) 0, 0);
		}
		long until = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < until) {
			flush();
		}
	}

	private void post(int keyCode, char character, int modifier) {
		if (modifier != 0) {
			// The modifier is held down around the key's down and up events, as with Ctrl+A.
			postKey(SWT.KeyDown, modifier, (char) 0);
		}
		postKey(SWT.KeyDown, keyCode, character);
		postKey(SWT.KeyUp, keyCode, character);
		if (modifier != 0) {
			postKey(SWT.KeyUp, modifier, (char) 0);
		}
	}

	private void postKey(int type, int keyCode, char character) {
		Event e = new Event();
		e.type = type;
		e.keyCode = keyCode;
		e.character = character;
		display.post(e);
	}

	/**
	 * Sends a key press to a widget, as its key listeners see it.
	 */
	protected static void key(Control control, int keyCode, char character, int stateMask) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.character = character;
		e.stateMask = stateMask;
		// Bypasses the OS, so the event reaches only this control's KeyDown listeners and the
		// control needs no focus.
		control.notifyListeners(SWT.KeyDown, e);
	}

	protected String clipboard() {
		Clipboard clipboard = new Clipboard(display);
		String text = (String) clipboard.getContents(TextTransfer.getInstance());
		clipboard.dispose();
		return text;
	}

	protected File fasta(String name, String text) throws IOException {
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	protected String read(File f) throws IOException {
		// Line separators become "\n", so expected texts are written the same way on every
		// platform.
		return Files.readString(f.toPath()).replace(System.lineSeparator(), "\n");
	}
}
