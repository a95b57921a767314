package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.app.application.Application;
import de.obvara.app.application.IApplication;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.activity.awt.MessageBoxes;
import de.obvara.tools.component.IStartStop;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * What the probes of the desktop program share. A test starts the program with a probe as main
 * class in a JVM of its own ({@link #java}, {@link #run}); the probe ({@link #launch}) works the
 * program from a thread of its own once its main window is up, as a user would: it selects menu
 * items, waits for dialogs and presses their buttons, and prints what it sees. At the end it
 * closes the dialogs left open and stops the program.
 */
public class DesktopProbe {

	/**
	 * What a probe does with the program once its main window is up.
	 */
	public interface Step {
		void run(CommonApplication application) throws Exception;
	}

	/**
	 * Set by attach on the probe thread and null until then; stop checks it before it disposes
	 * dialogs.
	 */
	public static Display display;

	/** The main window. */
	public static Shell main;

	/**
	 * The class path of the tests: that of their class loaders (a test launcher may add its own)
	 * and that of the JVM.
	 */
	public static String classPath() throws Exception {
		List<String> entries = new ArrayList<>();
		// Walks from the test's class loader up to the bootstrap loader, where null ends the loop.
		// Only URLClassLoader instances expose their entries, so other loaders add nothing.
		for (ClassLoader loader = DesktopProbe.class.getClassLoader(); loader != null; loader = loader.getParent()) {
			if (loader instanceof URLClassLoader) {
				for (URL url : ((URLClassLoader) loader).getURLs()) {
					entries.add(Paths.get(url.toURI()).toString());
				}
			}
		}
		// Added last, so the loader entries come first; an entry listed twice is taken at its
		// first place on the path.
		entries.add(System.getProperty("java.class.path"));
		return String.join(File.pathSeparator, entries);
	}

	/**
	 * A JVM of its own with the class path of the tests, the home directory <code>home</code> and
	 * <code>args</code> (JVM options, main class and its arguments); its output goes to the file
	 * "output.txt" of <code>home</code>.
	 */
	public static ProcessBuilder java(Path home, String... args) throws Exception {
		// user.home is set to home, so the program keeps its user files there. JVM options in args
		// must come before the main class.
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath(),
				"-Duser.home=" + home));
		command.addAll(Arrays.asList(args));
		// Standard error goes into the same file, so stack traces show in the output the tests
		// search.
		return new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(home.resolve("output.txt").toFile());
	}

	/**
	 * The output of <code>process</code> (started with {@link #java}); the test fails if it does
	 * not end in time.
	 */
	public static String output(Process process, Path home) throws Exception {
		// Two minutes at most. A program still running is killed and waited for, so the output
		// file is complete before it is read.
		boolean ended = process.waitFor(120, TimeUnit.SECONDS);
		if (!ended) {
			process.destroyForcibly().waitFor();
		}
		String text = new String(Files.readAllBytes(home.resolve("output.txt")), StandardCharsets.UTF_8);
		// Asserted after reading, so a failure message carries what the program printed.
		assertTrue(ended, text);
		return text;
	}

	/**
	 * The output of the JVM {@link #java} gives for <code>home</code> and <code>args</code>.
	 */
	public static String run(Path home, String... args) throws Exception {
		return output(java(home, args).start(), home);
	}

	/**
	 * Starts the desktop program with <code>args</code> and, on a thread of its own once the main
	 * window is up, <code>step</code>; then closes the dialogs left open and stops the program.
	 */
	public static void launch(Step step, String[] args) {
		// The probe runs beside the program's main, which this thread goes on to call.
		Thread probe = new Thread(() -> {
			try {
				step.run(attach());
			} catch (Throwable e) {
				// Printed to standard output, which the test reads; tests that search it for
				// "Exception" then fail.
				e.printStackTrace(System.out);
			} finally {
				// Runs even when a step fails, so the program is stopped instead of waiting for
				// the timeout.
				stop();
			}
		}, "probe");
		// A daemon thread does not keep the JVM alive after the program's main returns.
		probe.setDaemon(true);
		probe.start();
		CommonStage.main(args);
	}

	/**
	 * The application once its main window is up, with {@link #display} and {@link #main} set.
	 */
	public static CommonApplication attach() throws InterruptedException {
		CommonApplication application = waitForWindow();
		display = DisplayProvider.get().getDisplay();
		// Widgets may be touched only on the display thread. The first window's component
		// implementation is taken to be a Control.
		display.syncExec(() -> main = ((Control) application.getApplicationWindows()[0].getComponent()
				.getImpl()).getShell());
		return application;
	}

	/**
	 * The application once its first window has a component. Polls 600 times at 100 ms, so it
	 * throws IllegalStateException after about a minute.
	 */
	public static CommonApplication waitForWindow() throws InterruptedException {
		// the message boxes before the main window (the licence notice, the welcome) wait for a user
		MessageBoxes.answer();
		for (int i = 0; i < 600; i++) {
			IApplication application = Application.get();
			if (application instanceof CommonApplication) {
				IApplicationWindow[] windows = ((CommonApplication) application).getApplicationWindows();
				// A window whose component is still null is not built yet.
				if (windows.length > 0 && windows[0].getComponent() != null) {
					return (CommonApplication) application;
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no main window");
	}

	/**
	 * Disposes the dialogs left open (by a failure) and stops the program, unless it has ended
	 * (an exit selected).
	 */
	public static void stop() {
		IApplication application = Application.get();
		// Nothing to do if the application cannot be stopped or is stopped already, for example
		// after an exit was selected.
		if (!(application instanceof IStartStop) || !((IStartStop) application).isStarted()) {
			return;
		}
		if (display != null) {
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					// Only dialogs are disposed; the main window is left to the stop below.
					if (shell != main) {
						shell.dispose();
					}
				}
			});
		}
		((IStartStop) application).stop();
	}

	/**
	 * Closes the dialogs that show in <code>tenths</code> tenths of a second (they are modal, each
	 * is closed as it shows); their titles.
	 */
	public static List<String> closeDialogs(int tenths) throws InterruptedException {
		List<String> titles = new ArrayList<>();
		// One poll per tenth of a second, so a dialog opened by one just closed is caught by a
		// later poll.
		for (int i = 0; i < tenths; i++) {
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					// Hidden shells are skipped, so only dialogs actually shown are counted.
					if (shell != main && shell.isVisible()) {
						titles.add(shell.getText());
						shell.close();
					}
				}
			});
			Thread.sleep(100);
		}
		return titles;
	}

	/**
	 * The result of <code>callable</code> run on the display thread.
	 */
	public static <T> T ui(Callable<T> callable) {
		// syncExec can neither return a value nor throw a checked exception, so both are carried
		// out through these holders.
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		display.syncExec(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			// Rethrown on the calling thread, wrapped, so the probe step fails there.
			throw new IllegalStateException(failure.get());
		}
		return result.get();
	}

	/**
	 * The menu item of the menu bar at <code>path</code> (labels, without their shortcuts), null if
	 * there is none; on the display thread.
	 */
	public static MenuItem item(String... path) {
		MenuItem found = null;
		Menu menu = main.getMenuBar();
		for (String label : path) {
			found = null;
			if (menu == null) {
				return null;
			}
			// the items of a menu are built when it shows
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems()) {
				// Compares the label without the accelerator after a tab and without mnemonic
				// ampersands: "&Save\tCtrl+S" matches "Save". The last matching item wins.
				if (item.getText().split("\t")[0].replace("&", "").equals(label)) {
					found = item;
				}
			}
			if (found == null) {
				return null;
			}
			// Null for a leaf item, so a further label in the path gives null.
			menu = found.getMenu();
		}
		return found;
	}

	/**
	 * Selects the item <code>path</code> of the menu bar (without waiting for what it opens).
	 */
	public static void menu(String... path) {
		// Asynchronous, so a modal dialog the item opens does not block the probe thread.
		display.asyncExec(() -> item(path).notifyListeners(SWT.Selection, new Event()));
	}

	/**
	 * Selects the menu item <code>path</code> of the menu bar and returns the dialog it opens.
	 */
	public static Shell select(String... path) throws InterruptedException {
		menu(path);
		return waitForDialog();
	}

	/**
	 * The dialog shown (a visible shell other than the main window and <code>except</code>).
	 */
	public static Shell waitForDialog(Shell... except) throws InterruptedException {
		List<Shell> others = Arrays.asList(except);
		// The shells in except are dialogs the caller still has open, so a newer dialog is found.
		return waitForShell(shell -> shell != main && !others.contains(shell), "no dialog");
	}

	/**
	 * The dialog titled <code>title</code> once it shows.
	 */
	public static Shell waitForDialog(String title) throws InterruptedException {
		return waitForShell(shell -> title.equals(shell.getText()), "no dialog " + title);
	}

	/**
	 * The last visible shell that wanted accepts. Polls every 100 ms for up to 30 seconds, then
	 * throws IllegalStateException with missing.
	 */
	static Shell waitForShell(Predicate<Shell> wanted, String missing) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			// Sleeping before the first look gives the shell time to open.
			Thread.sleep(100);
			Shell found = ui(() -> {
				Shell last = null;
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && wanted.test(shell)) {
						// When several open shells match, the last one listed wins.
						last = shell;
					}
				}
				return last;
			});
			if (found != null) {
				return found;
			}
		}
		throw new IllegalStateException(missing);
	}

	/**
	 * Shows the page <code>label</code> of the preferences dialog <code>dialog</code> (expanding
	 * the tree on the way).
	 */
	public static void showPage(Shell dialog, String label) {
		ui(() -> {
			Tree tree = findControl(dialog, Tree.class);
			TreeItem item = findItem(tree.getItems(), label);
			tree.setSelection(item);
			Event event = new Event();
			event.item = item;
			tree.notifyListeners(SWT.Selection, event);
			return null;
		});
	}

	/**
	 * The item labelled label in items or below them, depth first; null if there is none.
	 */
	static TreeItem findItem(TreeItem[] items, String label) {
		for (TreeItem item : items) {
			if (item.getText().equals(label)) {
				return item;
			}
			Event event = new Event();
			event.item = item;
			// Every item passed is expanded, since its children may be created only by the Expand
			// listener.
			item.getParent().notifyListeners(SWT.Expand, event);
			item.setExpanded(true);
			TreeItem found = findItem(item.getItems(), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Presses the button <code>text</code> of <code>shell</code> (without waiting for what it
	 * does).
	 */
	public static void press(Shell shell, String text) {
		display.asyncExec(() -> findButton(shell, text).notifyListeners(SWT.Selection, new Event()));
	}

	/**
	 * Presses the button <code>text</code> of <code>shell</code> and waits until the shell is
	 * closed.
	 */
	public static void pressAndWaitClosed(Shell shell, String text) throws InterruptedException {
		press(shell, text);
		// There is no time limit: a shell the button does not close keeps this loop going.
		while (!ui(shell::isDisposed)) {
			Thread.sleep(100);
		}
	}

	/**
	 * The button <code>text</code> (without its mnemonic) below <code>control</code>.
	 */
	public static Button findButton(Control control, String text) {
		// Matches the text with mnemonic ampersands removed; the first match in depth-first order
		// wins.
		return findControls(control, Button.class).stream().filter(b -> text.equals(b.getText().replace("&", "")))
				.findFirst().orElseThrow(() -> new IllegalStateException("no button " + text));
	}

	/**
	 * The first visible control of type at or below control. Throws IndexOutOfBoundsException if
	 * there is none.
	 */
	public static <T extends Control> T findControl(Control control, Class<T> type) {
		return findControls(control, type).get(0);
	}

	/**
	 * The visible controls of <code>type</code> below <code>control</code>.
	 */
	public static <T extends Control> List<T> findControls(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				// Invisible children are skipped with everything below them, so controls of hidden
				// pages are not found. The control passed in is not checked.
				if (child.isVisible()) {
					found.addAll(findControls(child, type));
				}
			}
		}
		return found;
	}
}
