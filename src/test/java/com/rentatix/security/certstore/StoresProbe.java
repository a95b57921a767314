package com.rentatix.security.certstore;

import com.rentatix.claptz.stage.main.DesktopProbe;
import com.rentatix.security.crlstore.CRLStoreEnvironment;
import com.rentatix.security.crlstore.IX509CRLNode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Runs the desktop program ("-launch interactive", with the descriptors of the build) in a JVM
 * of its own and, once its main window is up, the step (a {@link Runnable} class named by the
 * system property "probe.step") on a thread of its own; then stops the program. The steps of the
 * security store tests print what they find ("key: value" lines).
 */
public class StoresProbe extends DesktopProbe {

	/**
	 * A step that selects the menu item "probe.menu" ("Menu&gt;Item") and takes a screenshot of
	 * the dialog it opens (for looking at the dialogs).
	 */
	public static class Look implements Runnable {
		@Override
		public void run() {
			try {
				// The property "probe.menu" must be set, or split fails on null. "Extras>CRL
				// store..." becomes the path Extras, CRL store....
				Shell dialog = select(System.getProperty("probe.menu").split(">"));
				// Waits a second so the dialog is drawn before the screen is copied.
				Thread.sleep(1000);
				screenshot();
				System.out.println("dialog: " + ui(dialog::getText));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The output of the program started with the JVM options <code>options</code>, the profile
	 * in <code>home</code> and the step <code>step</code>; the test fails if it does not end in
	 * time.
	 */
	public static String run(Path home, Class<? extends Runnable> step, String... options) throws Exception {
		// JVM options must come before the main class name, and program arguments after it, so the
		// class name and "-launch interactive" are added only once all -D options are in.
		List<String> command = new ArrayList<>(Arrays.asList("-Dprobe.step=" + step.getName()));
		command.addAll(Arrays.asList(options));
		if (System.getProperty("probe.screenshot") != null) {
			command.add("-Dprobe.screenshot=" + System.getProperty("probe.screenshot"));
		}
		command.addAll(Arrays.asList(StoresProbe.class.getName(), "-launch", "interactive"));
		// Each "-Dprobe.itdirs=" option is also passed to the program as "-itdirs <dirs>", after
		// "interactive".
		for (String option : options) {
			// instruments of the test
			if (option.startsWith("-Dprobe.itdirs=")) {
				command.addAll(Arrays.asList("-itdirs", option.substring("-Dprobe.itdirs=".length())));
			}
		}
		return run(home, command.toArray(new String[0]));
	}

	public static void main(String[] args) {
		launch(application -> ((Runnable) Class.forName(System.getProperty("probe.step")).getDeclaredConstructor()
				.newInstance()).run(), args);
	}

	/**
	 * The texts of the items of the menu <code>name</code> of the menu bar.
	 */
	public static List<String> menuItems(String name) {
		return ui(() -> {
			List<String> texts = new ArrayList<>();
			for (MenuItem top : main.getMenuBar().getItems()) {
				if (top.getText().equals(name)) {
					// Sends SWT.Show first, so that a menu which fills its items when shown has
					// them before they are read.
					top.getMenu().notifyListeners(SWT.Show, new Event());
					for (MenuItem item : top.getMenu().getItems()) {
						// Drops the accelerator text after the tab, for example "Save\tCtrl+S"
						// gives "Save".
						texts.add(item.getText().split("\t")[0]);
					}
				}
			}
			return texts;
		});
	}

	/**
	 * Saves a picture of the screen to the file the system property "probe.screenshot" names.
	 */
	public static void screenshot() {
		String file = System.getProperty("probe.screenshot");
		if (file != null) {
			ui(() -> {
				// Copies the whole display, all monitors, into an image. The GC and the image are
				// native resources and are disposed by hand.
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
	 * Add certificate of the certificate store dialog <code>store</code>: the wizard it opens,
	 * with the importer whose label starts with <code>importer</code> chosen; prints whether Add
	 * certificate was enabled and the importers offered (a line "importers: category: a|b" each).
	 */
	public static Shell addCertificate(Shell store, String importer) throws InterruptedException {
		// Fails with an exception if the dialog has no tool bar or no "Add certificate" item.
		ToolItem add = ui(() -> Arrays.stream(findControls(store, ToolBar.class).get(0).getItems())
				.filter(item -> item.getText().equals("Add certificate")).findFirst().get());
		System.out.println("add: " + ui(add::getEnabled));
		// asyncExec returns at once, so this thread can wait for the wizard while the selection
		// listener that opens it is still running.
		display.asyncExec(() -> add.notifyListeners(SWT.Selection, new Event()));
		Shell wizard = waitForDialog(store);
		Thread.sleep(500);
		ui(() -> {
			Tree tree = findControl(wizard, Tree.class);
			for (TreeItem category : tree.getItems()) {
				List<String> texts = new ArrayList<>();
				for (TreeItem item : category.getItems()) {
					texts.add(item.getText());
					// Every item whose text starts with importer is selected in turn, so the last
					// match stays selected.
					if (item.getText().startsWith(importer)) {
						tree.setSelection(item);
						Event event = new Event();
						event.item = item;
						tree.notifyListeners(SWT.Selection, event);
					}
				}
				System.out.println("importers: " + category.getText() + ": " + String.join("|", texts));
			}
			return null;
		});
		return wizard;
	}

	/**
	 * The texts of the tree items <code>items</code>, expanded, with those of their children in
	 * brackets ("a[b|c]|d"); on the display thread.
	 */
	public static String items(TreeItem[] items) {
		List<String> texts = new ArrayList<>();
		for (TreeItem item : items) {
			Event event = new Event();
			event.item = item;
			// The Expand event goes out before setExpanded, so that children filled on expansion
			// exist before they are read. Recurses through every level.
			item.getParent().notifyListeners(SWT.Expand, event);
			item.setExpanded(true);
			texts.add(item.getText() + (item.getItemCount() > 0 ? "[" + items(item.getItems()) + "]" : ""));
		}
		return String.join("|", texts);
	}

	/**
	 * "Add" in the CRL store dialog: a new list <code>name</code> in the standard folder, with
	 * the URL of the system property "probe.crl".
	 */
	public static IX509CRLNode addCRLNode(String name) {
		return ui(() -> {
			// The list is created in the standard folder and must be built on the display thread.
			IX509CRLNode created = CRLStoreEnvironment.get().getStandardNode().createCRLNode();
			created.setName(name);
			created.addURL(System.getProperty("probe.crl"));
			return created;
		});
	}
}
