package com.calvetro.dbeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * Starts the packaged GPRO application from its platform folder, as its launcher does, and looks
 * at its window from outside the bundles, through reflection on the UI thread.
 */
class GproStartIT {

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
		return null;
	}

	/**
	 * Runs the code on the workbench's UI thread and gives its result.
	 */
	private static Object ui(Object workbench, Callable<Object> code) throws Exception {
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

	@Test
	void workbenchWindowComesUpWithItsMenusAndExplorerAndALogWithoutErrors() throws Exception {
		File plugins = new File("target/rcp/plugins");
		File workspace = new File("target/rcp/workspace");
		FileUtils.deleteDirectory(workspace);
		Launcher.configure(plugins);
		Thread application = new Thread(() -> {
			try {
				EclipseStarter.run(new String[] { "-consoleLog" }, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		application.start();

		Object workbench = null;
		for (long until = System.currentTimeMillis() + 120000; workbench == null && System.currentTimeMillis() < until;) {
			Thread.sleep(500);
			Bundle ui = EclipseStarter.isRunning() ? bundle("org.eclipse.ui.workbench") : null;
			if (ui != null && ui.getState() == Bundle.ACTIVE) {
				Class<?> platformUI = ui.loadClass("org.eclipse.ui.PlatformUI");
				if ((Boolean) call(platformUI, "isWorkbenchRunning")) {
					Object candidate = call(platformUI, "getWorkbench");
					if (((Object[]) call(candidate, "getWorkbenchWindows")).length > 0) {
						workbench = candidate;
					}
				}
			}
		}
		assertNotNull(workbench, "The workbench window did not come up");
		Object bench = workbench;
		Object window = ((Object[]) call(workbench, "getWorkbenchWindows"))[0];
		assertEquals("Database Editor GPRO v1.0.0", ui(bench, () -> call(call(window, "getShell"), "getText")));
		List<String> menus = new ArrayList<String>();
		ui(bench, () -> {
			for (Object item : (Object[]) call(call(call(window, "getShell"), "getMenuBar"), "getItems")) {
				menus.add((String) call(item, "getText"));
			}
			return null;
		});
		assertEquals(List.of("File", "Seq Browser", "Sequences", "ORFs", "Motifs", "Curation && Editing", "Statistics"), menus);
		assertNotNull(ui(bench, () -> call(call(window, "getActivePage"), "findView", "com.calvetro.dbeditor.views.FileExplorer")));


		// Seq Browser opens the Sequence Editor.
		Bundle app = bundle("com.calvetro.dbeditor");
		ui(bench, () -> call(app.loadClass("com.calvetro.dbeditor.actions.editor.TimeSeqBrowserOpenAction").getConstructor().newInstance(), "run"));
		assertEquals("Sequence Editor", ui(bench, () -> call(call(call(window, "getActivePage"), "getActiveEditor"), "getTitle")));

		// Closing the window closes a Multi-FASTA Manager with changes without asking to save it.
		File fasta = new File("target/rcp/closing.fa");
		Files.writeString(fasta.toPath(), ">a\nACGT\n");
		Object editor = ui(bench, () -> call(app.loadClass("com.calvetro.utils.WorkspaceUtils"), "openEditor",
				app.loadClass("com.calvetro.dbeditor.editors.DBManagerEditorInput").getConstructor(File.class, boolean.class)
						.newInstance(fasta, false), "com.calvetro.gydbpro.editors.DBManagerEditor"));
		ui(bench, () -> call(editor, "setModified", true));
		call(call(bench, "getDisplay"), "asyncExec", (Runnable) () -> {
			try {
				call(call(window, "getShell"), "close");
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		application.join(60000);
		assertFalse(application.isAlive(), "The window did not close");
		File log = new File(workspace, ".metadata/.log");
		if (log.exists()) {
			assertFalse(Files.readString(log.toPath()).matches("(?s).*!ENTRY \\S+ 4 .*"), Files.readString(log.toPath()));
		}
	}
}
