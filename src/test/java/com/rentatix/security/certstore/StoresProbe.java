package com.rentatix.security.certstore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.app.application.Application;
import de.obvara.app.application.IApplication;
import de.obvara.swt.context.DisplayProvider;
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
 * Runs the desktop program ("-launch interactive", with the descriptors of the build) in a JVM
 * of its own and, once its main window is up, the step (a {@link Runnable} class named by the
 * system property "probe.step") on a thread of its own; then stops the program. The steps of the
 * security store tests print what they find ("key: value" lines).
 */
public class StoresProbe {

	/**
	 * A step that selects the menu item "probe.menu" ("Menu&gt;Item") and takes a screenshot of
	 * the dialog it opens (for looking at the dialogs).
	 */
	public static class Look implements Runnable {
		@Override
		public void run() {
			try {
				select(System.getProperty("probe.menu").split(">"));
				Shell dialog = waitForDialog();
				Thread.sleep(1000);
				screenshot();
				System.out.println("dialog: " + ui(dialog::getText));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	static Display display;

	static Shell main;

	/**
	 * The output of the program started with the JVM options <code>options</code>, the profile
	 * in <code>home</code> and the step <code>step</code>; the test fails if it does not end in
	 * time.
	 */
	public static String run(Path home, Class<? extends Runnable> step, String... options) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath(),
				"-Duser.home=" + home, "-Dprobe.step=" + step.getName()));
		command.addAll(Arrays.asList(options));
		if (System.getProperty("probe.screenshot") != null) {
			command.add("-Dprobe.screenshot=" + System.getProperty("probe.screenshot"));
		}
		command.addAll(Arrays.asList(StoresProbe.class.getName(), "-launch", "interactive"));
		for (String option : options) {
			// instruments of the test
			if (option.startsWith("-Dprobe.itdirs=")) {
				command.addAll(Arrays.asList("-itdirs", option.substring("-Dprobe.itdirs=".length())));
			}
		}
		Path output = home.resolve("output.txt");
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(output.toFile()).start();
		boolean ended = process.waitFor(120, TimeUnit.SECONDS);
		if (!ended) {
			process.destroyForcibly().waitFor();
		}
		String text = new String(Files.readAllBytes(output), StandardCharsets.UTF_8);
		assertTrue(ended, text);
		return text;
	}

	public static String classPath() throws Exception {
		List<String> entries = new ArrayList<>();
		for (ClassLoader loader = StoresProbe.class.getClassLoader(); loader != null; loader = loader.getParent()) {
			if (loader instanceof URLClassLoader) {
				for (URL url : ((URLClassLoader) loader).getURLs()) {
					entries.add(Paths.get(url.toURI()).toString());
				}
			}
		}
		entries.add(System.getProperty("java.class.path"));
		return String.join(File.pathSeparator, entries);
	}

	public static void main(String[] args) {
		Thread probe = new Thread(StoresProbe::probe, "probe");
		probe.setDaemon(true);
		probe.start();
		CommonStage.main(args);
	}

	static void probe() {
		try {
			CommonApplication application = waitForWindow();
			display = DisplayProvider.get().getDisplay();
			display.syncExec(() -> main = ((Control) application.getApplicationWindows()[0]
					.getComponent().getImpl()).getShell());
			((Runnable) Class.forName(System.getProperty("probe.step")).getDeclaredConstructor().newInstance())
					.run();
		} catch (Throwable e) {
			e.printStackTrace(System.out);
		} finally {
			if (display != null) {
				display.syncExec(() -> {
					for (Shell shell : display.getShells()) {
						if (shell != main) {
							shell.dispose();
						}
					}
				});
			}
			IApplication application = Application.get();
			if (application instanceof IStartStop) {
				((IStartStop) application).stop();
			}
		}
	}

	static CommonApplication waitForWindow() throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			IApplication application = Application.get();
			if (application instanceof CommonApplication) {
				IApplicationWindow[] windows = ((CommonApplication) application).getApplicationWindows();
				if (windows.length > 0 && windows[0].getComponent() != null) {
					return (CommonApplication) application;
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no main window");
	}

	/**
	 * The result of <code>callable</code> run on the display thread.
	 */
	public static <T> T ui(Callable<T> callable) {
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
			throw new IllegalStateException(failure.get());
		}
		return result.get();
	}

	/**
	 * Selects the item <code>path</code> of the menu bar (without waiting for what it opens).
	 */
	public static void select(String... path) {
		display.asyncExec(() -> {
			Menu menu = main.getMenuBar();
			MenuItem found = null;
			for (String text : path) {
				menu.notifyListeners(SWT.Show, new Event());
				for (MenuItem item : menu.getItems()) {
					if (text.equals(item.getText().split("\t")[0])) {
						found = item;
						menu = item.getMenu();
						break;
					}
				}
			}
			found.notifyListeners(SWT.Selection, new Event());
		});
	}

	/**
	 * The texts of the items of the menu <code>name</code> of the menu bar.
	 */
	public static List<String> menuItems(String name) {
		return ui(() -> {
			List<String> texts = new ArrayList<>();
			for (MenuItem top : main.getMenuBar().getItems()) {
				if (top.getText().equals(name)) {
					top.getMenu().notifyListeners(SWT.Show, new Event());
					for (MenuItem item : top.getMenu().getItems()) {
						texts.add(item.getText().split("\t")[0]);
					}
				}
			}
			return texts;
		});
	}

	/**
	 * The dialog shown (a visible shell other than the main window and <code>except</code>).
	 */
	public static Shell waitForDialog(Shell... except) throws InterruptedException {
		List<Shell> others = Arrays.asList(except);
		for (int i = 0; i < 300; i++) {
			Shell found = ui(() -> {
				for (Shell shell : display.getShells()) {
					if (shell != main && shell.isVisible() && !others.contains(shell)) {
						return shell;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no dialog");
	}

	/**
	 * The dialog titled <code>title</code> once it shows.
	 */
	public static Shell waitForDialog(String title) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Shell found = ui(() -> {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && title.equals(shell.getText())) {
						return shell;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no dialog " + title);
	}

	/**
	 * Saves a picture of the screen to the file the system property "probe.screenshot" names.
	 */
	public static void screenshot() {
		String file = System.getProperty("probe.screenshot");
		if (file != null) {
			ui(() -> {
				org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(display);
				org.eclipse.swt.graphics.Image image = new org.eclipse.swt.graphics.Image(display,
						display.getBounds());
				gc.copyArea(image, 0, 0);
				gc.dispose();
				org.eclipse.swt.graphics.ImageLoader loader = new org.eclipse.swt.graphics.ImageLoader();
				loader.data = new org.eclipse.swt.graphics.ImageData[] { image.getImageData() };
				loader.save(file, SWT.IMAGE_PNG);
				image.dispose();
				return null;
			});
		}
	}

	/**
	 * Shows the page <code>label</code> of the preferences dialog <code>dialog</code> (expanding
	 * the tree on the way); on the display thread.
	 */
	public static void showPage(Shell dialog, String label) {
		ui(() -> {
			Tree tree = findControls(dialog, Tree.class).get(0);
			TreeItem item = findItem(tree.getItems(), label);
			tree.setSelection(item);
			Event event = new Event();
			event.item = item;
			tree.notifyListeners(SWT.Selection, event);
			return null;
		});
	}

	static TreeItem findItem(TreeItem[] items, String label) {
		for (TreeItem item : items) {
			if (item.getText().equals(label)) {
				return item;
			}
			Event event = new Event();
			event.item = item;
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
	 * Presses the button <code>text</code> of <code>shell</code>.
	 */
	public static void press(Shell shell, String text) {
		display.asyncExec(() -> {
			for (Button button : findControls(shell, Button.class)) {
				if (text.equals(button.getText().replace("&", ""))) {
					button.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			throw new IllegalStateException("no button " + text);
		});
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
				if (child.isVisible()) {
					found.addAll(findControls(child, type));
				}
			}
		}
		return found;
	}
}
