/*
 * Launches the packaged application in-process on its own thread, waits for its workbench window,
 * then drives it from the test thread. Application classes live in OSGi bundles that the test's
 * class loader cannot see, so every object is held as Object and reached through call() and
 * create(), with classes loaded from the owning bundle. Everything that touches widgets goes
 * through ui(), which runs it on the display thread. The tests share one running workbench and run
 * in @Order, and later tests use editors left open by earlier ones. The after-all step closes the
 * window and checks the platform log.
 */
package com.calvetro.dbeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.Bundle;

/**
 * Starts the packaged GPRO application from its platform folder, as its launcher does, with a
 * home folder of test files, and drives its window from outside the bundles: through reflection,
 * on the UI thread.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GproStartIT {

	/**
	 * Becomes user.home before launch, so the explorer shows the test files written here.
	 */
	private static final File HOME = new File("target/rcp/home");
	/**
	 * Deleted before launch; its metadata log is read after the window closes.
	 */
	private static final File WORKSPACE = new File("target/rcp/workspace");
	private static final String MANAGER = "com.calvetro.gydbpro.editors.DBManagerEditor";
	private static Thread application;
	private static Object workbench;
	private static Object window;
	private static Bundle app;

	/**
	 * Matches public methods by name and argument count only, so the first matching overload found
	 * is used. A Class target calls a static method with no receiver.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method m : type.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return m.invoke(target instanceof Class ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Bundle bundle(String symbolicName) {
		for (Bundle b : EclipseStarter.getSystemBundleContext().getBundles()) {
			if (symbolicName.equals(b.getSymbolicName())) {
				return b;
			}
		}
		// Returns null while the bundle is not installed, which start() relies on while the
		// platform comes up.
		return null;
	}

	private static Object create(String className, Object... args) throws Exception {
		// The class comes from the application bundle's loader, and the constructor is chosen by
		// argument count only.
		for (java.lang.reflect.Constructor<?> c : app.loadClass(className).getConstructors()) {
			if (c.getParameterCount() == args.length) {
				return c.newInstance(args);
			}
		}
		throw new NoSuchMethodException(className);
	}

	/**
	 * Runs the code on the workbench's UI thread and gives its result.
	 */
	private static Object ui(Callable<Object> code) throws Exception {
		// One-element arrays let the runnable hand back its result and failure, which are rethrown
		// on the test thread once syncExec returns.
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		call(call(workbench, "getDisplay"), "syncExec", (Runnable) () -> {
			try {
				result[0] = code.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		return result[0];
	}

	private static Object page() throws Exception {
		return call(window, "getActivePage");
	}

	private static int managers() throws Exception {
		// Counts the open editors with the manager's id; findEditors returns an array of
		// references.
		return ((Object[]) ui(() -> call(page(), "findEditors", null, MANAGER, 2))).length;
	}

	private static void select(Object explorer, File... files) throws Exception {
		Object[] absolute = new Object[files.length];
		for (int i = 0; i < files.length; i++) {
			absolute[i] = files[i].getAbsoluteFile();
		}
		// The selection type is loaded from the jface bundle, so it is the class the explorer's
		// viewer knows. The cast to Object passes the array as the single constructor argument
		// instead of spreading it.
		Object selection = bundle("org.eclipse.jface").loadClass("org.eclipse.jface.viewers.StructuredSelection")
				.getConstructor(Object[].class).newInstance((Object) absolute);
		ui(() -> call(call(call(explorer, "getSite"), "getSelectionProvider"), "setSelection", selection));
	}

	@BeforeAll
	static void start() throws Exception {
		FileUtils.deleteDirectory(WORKSPACE);
		FileUtils.deleteDirectory(HOME);
		HOME.mkdirs();
		Files.writeString(new File(HOME, "genes.fa").toPath(), ">g1\nATGAAATAG\n>g2\nGGCC\n");
		Files.writeString(new File(HOME, "reads.fq").toPath(), "@r1\nACGT\n+\nIIII\n");
		Files.writeString(new File(HOME, "empty.fa").toPath(), "no record\n");
		Files.writeString(new File(HOME, "one.fa").toPath(), ">o\nACGT\n");
		System.setProperty("user.home", HOME.getAbsolutePath());
		// The home folder, the test files and the plugin configuration must all be in place before
		// the platform starts below.
		com.calvetro.dbeditor.Launcher.configure(new File("target/rcp/plugins"));
		// EclipseStarter.run blocks until the application exits, so it runs on its own thread,
		// which the after-all step joins.
		application = new Thread(() -> {
			try {
				EclipseStarter.run(new String[] { "-consoleLog" }, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		application.start();
		// Polls every 500 ms, for up to two minutes, until the workbench bundle is active, the
		// workbench is running and a window exists.
		for (long until = System.currentTimeMillis() + 120000; workbench == null && System.currentTimeMillis() < until;) {
			Thread.sleep(500);
			Bundle ui = EclipseStarter.isRunning() ? bundle("org.eclipse.ui.workbench") : null;
			if (ui != null && ui.getState() == Bundle.ACTIVE) {
				Class<?> platformUI = ui.loadClass("org.eclipse.ui.PlatformUI");
				if ((Boolean) call(platformUI, "isWorkbenchRunning")) {
					Object candidate = call(platformUI, "getWorkbench");
					if (((Object[]) call(candidate, "getWorkbenchWindows")).length > 0) {
						window = ((Object[]) call(candidate, "getWorkbenchWindows"))[0];
						workbench = candidate;
					}
				}
			}
		}
		assertNotNull(workbench, "The workbench window did not come up");
		app = bundle("com.calvetro.dbeditor");
	}

	@Test
	@Order(1)
	void windowComesUpWithItsTitleMenusAndExplorer() throws Exception {
		assertEquals("Database Editor GPRO v1.0.0", ui(() -> call(call(window, "getShell"), "getText")));
		List<String> menus = new ArrayList<String>();
		ui(() -> {
			for (Object item : (Object[]) call(call(call(window, "getShell"), "getMenuBar"), "getItems")) {
				menus.add((String) call(item, "getText"));
			}
			return null;
		});
		// "&&" in a menu text is an escaped ampersand.
		assertEquals(List.of("File", "Seq Browser", "Sequences", "ORFs", "Motifs", "Curation && Editing", "Statistics"), menus);
		assertNotNull(ui(() -> call(page(), "findView", "com.calvetro.dbeditor.views.FileExplorer")));
	}

	@Test
	@Order(2)
	void explorerOpensTheManagerOnceForFilesWithRecordsAndItsCloseCloses() throws Exception {
		Object explorer = ui(() -> call(page(), "findView", "com.calvetro.dbeditor.views.FileExplorer"));
		// empty.fa holds no record, so only two of the three files open a manager.
		select(explorer, new File(HOME, "genes.fa"), new File(HOME, "reads.fq"), new File(HOME, "empty.fa"));
		Object open = create("com.calvetro.dbeditor.actions.fileExplorer.FastaEditorFileOpenAction", explorer);
		ui(() -> call(open, "run"));
		assertEquals(2, managers());
		// Running the open action again finds the managers already open and adds none.
		ui(() -> call(open, "run"));
		assertEquals(2, managers());
		Object manager = ui(() -> call(call(page(), "getActiveEditor"), "getSite"));
		// Closing through the part's own closeEditor leaves one manager.
		ui(() -> call(call(manager, "getPart"), "closeEditor"));
		assertEquals(1, managers());
	}

	@Test
	@Order(3)
	void seqBrowserAndTheExplorerOpenTheSequenceEditor() throws Exception {
		ui(() -> call(create("com.calvetro.dbeditor.actions.editor.TimeSeqBrowserOpenAction"), "run"));
		assertEquals("Sequence Editor", ui(() -> call(call(page(), "getActiveEditor"), "getTitle")));
		Object explorer = ui(() -> call(page(), "findView", "com.calvetro.dbeditor.views.FileExplorer"));
		select(explorer, new File(HOME, "genes.fa"));
		ui(() -> call(create("com.calvetro.dbeditor.actions.fileExplorer.SequenceEditorOpenAction", explorer), "run"));
		// getTimeMainComposite is reached by name on whichever editor is active, which after the
		// action is the sequence editor.
		Object time = ui(() -> call(call(page(), "getActiveEditor"), "getTimeMainComposite"));
		assertEquals(1, ((Object[]) ui(() -> call(time, "getTabItems"))).length);
	}

	private static Object swt(String className) throws Exception {
		// Widget objects must come from the SWT bundle's loader for its widgets to accept them.
		// SWT's int constants are compiled into this class and need no loading.
		return bundle("org.eclipse.swt").loadClass("org.eclipse.swt." + className).getConstructor().newInstance();
	}

	private static boolean press(Object control, String label) throws Exception {
		// Matched by simple class name, since the widgets' classes come from the SWT bundle's
		// loader. & markers are stripped from the label.
		if (control.getClass().getSimpleName().equals("Button") && label.equals(((String) call(control, "getText")).replace("&", ""))) {
			call(control, "notifyListeners", SWT.Selection, swt("widgets.Event"));
			return true;
		}
		if (bundle("org.eclipse.swt").loadClass("org.eclipse.swt.widgets.Composite").isInstance(control)) {
			for (Object child : (Object[]) call(control, "getChildren")) {
				if (press(child, label)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Presses the button of the dialog with this title once it is open.
	 */
	private static void answer(String title, String button) throws Exception {
		Object display = call(workbench, "getDisplay");
		Runnable[] poll = new Runnable[1];
		// The runnable re-arms itself every 100 ms until a shell with the title has the button.
		// The array lets the lambda refer to itself.
		poll[0] = () -> {
			try {
				for (Object shell : (Object[]) call(display, "getShells")) {
					if (title.equals(call(shell, "getText")) && press(shell, button)) {
						return;
					}
				}
				call(display, "timerExec", 100, poll[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
		// Started through ui(), because timerExec must be called on the display thread.
		ui(() -> call(display, "timerExec", 100, poll[0]));
	}

	/**
	 * Closes the editor with a middle click on its tab, as a user can.
	 */
	private static void middleClickTab(Object editor) throws Exception {
		ui(() -> {
			Object folder = call(editor, "getTimeMainComposite");
			// Climbs from the editor's composite up to the tab folder that holds it.
			while (!folder.getClass().getSimpleName().equals("CTabFolder")) {
				folder = call(folder, "getParent");
			}
			Object bounds = call(call(folder, "getSelection"), "getBounds");
			for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
				Object event = swt("widgets.Event");
				event.getClass().getField("button").set(event, 2);
				// Middle-button down and up events, 5 pixels inside the selected tab's bounds, are
				// sent straight to the folder's listeners.
				event.getClass().getField("x").set(event, bounds.getClass().getField("x").getInt(bounds) + 5);
				event.getClass().getField("y").set(event, bounds.getClass().getField("y").getInt(bounds) + 5);
				call(folder, "notifyListeners", type, event);
			}
			return null;
		});
	}

	@Test
	@Order(4)
	void closingTheSequenceEditorAsksAboutEachChangedTab() throws Exception {
		// The active editor is the sequence editor left open by the previous test.
		Object editor = ui(() -> call(page(), "getActiveEditor"));
		ui(() -> call(editor, "openFile", new File(HOME, "one.fa")));
		Object tab = ui(() -> call(call(editor, "getTimeMainComposite"), "getSelectedTabControl"));
		ui(() -> call(tab, "setChanged", true));
		answer("Close sequence", "Cancel");
		middleClickTab(editor);
		// Cancel keeps the editor open and the tab still marked as changed.
		assertEquals(editor, ui(() -> call(page(), "getActiveEditor")));
		assertEquals(true, ui(() -> call(tab, "canSave")));
		answer("Close sequence", "Discard changes and close");
		middleClickTab(editor);
		// With the changes discarded, the middle click closes the whole editor.
		assertEquals(0, ((Object[]) ui(() -> call(page(), "findEditors", null, "com.calvetro.gydbpro.editors.TimeEditor", 2))).length);
	}

	@Test
	@Order(5)
	void filesWrittenByAMenuToolShowInTheExplorer() throws Exception {
		// The answers are registered before the action, whose dialogs run inside the ui() call and
		// dispatch the timers.
		answer("Change orientation in fasta files", "Reverse");
		answer("Done", "OK");
		ui(() -> call(create("com.calvetro.dbmanager.actions.OrientationFolderAction"), "run",
				(Object) new File[] { new File(HOME, "genes.fa").getAbsoluteFile() }));
		List<String> shown = new ArrayList<String>();
		ui(() -> {
			Object explorer = call(page(), "findView", "com.calvetro.dbeditor.views.FileExplorer");
			Object tree = call(call(call(explorer, "getSite"), "getSelectionProvider"), "getTree");
			for (Object item : (Object[]) call(tree, "getItems")) {
				shown.add((String) call(item, "getText"));
			}
			return null;
		});
		// The reversed copy is written beside genes.fa in the home folder, and the explorer's top
		// level lists it.
		assertTrue(shown.contains("genes_reverse.fa"), shown.toString());
	}

	@AfterAll
	static void closingTheWindowClosesAChangedManagerWithoutAskingAndLogsNoError() throws Exception {
		File fasta = new File(HOME, "genes.fa");
		// WorkspaceUtils is loaded from the application bundle, so the editor opens in the running
		// workbench.
		Object editor = ui(() -> call(app.loadClass("com.calvetro.utils.WorkspaceUtils"), "openEditor",
				create("com.calvetro.dbeditor.editors.DBManagerEditorInput", fasta, false), MANAGER));
		ui(() -> call(editor, "setModified", true));
		// asyncExec returns at once. Closing the shell ends the application, and the test thread
		// waits for that by joining.
		call(call(workbench, "getDisplay"), "asyncExec", (Runnable) () -> {
			try {
				call(call(window, "getShell"), "close");
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		application.join(60000);
		assertFalse(application.isAlive(), "The window did not close");
		File log = new File(WORKSPACE, ".metadata/.log");
		if (log.exists()) {
			// Fails on any log entry with severity 4, the platform's error severity, and shows the
			// whole log as the message.
			assertFalse(Files.readString(log.toPath()).matches("(?s).*!ENTRY \\S+ 4 .*"), Files.readString(log.toPath()));
		}
	}
}
