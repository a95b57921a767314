package com.rentatix.service.console;

import static com.rentatix.claptz.stage.main.DialogsProbe.display;
import static com.rentatix.claptz.stage.main.DialogsProbe.findControls;
import static com.rentatix.claptz.stage.main.DialogsProbe.main;
import static com.rentatix.claptz.stage.main.DialogsProbe.waitForDialog;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.claptz.stage.main.DialogsProbe;
import com.rentatix.claptz.stage.main.InteractiveProbe;

import de.obvara.app.application.Application;
import de.obvara.app.application.IApplication;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.service.jetty.common.JettyServiceContainerFactory;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.component.IStartStop;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Runs the desktop program in this JVM (started by {@link ServiceContainerConsoleTest} in a JVM of
 * its own), opens the service container console from the menu Tools and works it as a user does:
 * adds a Jetty container (type, id and port in the dialogs), edits its port, starts and stops it. Prints
 * what it sees, one "key: value" line each, and stops the program.
 */
public class ConsoleProbe {

	public static void main(String[] args) {
		Thread probe = new Thread(ConsoleProbe::probe, "probe");
		probe.setDaemon(true);
		probe.start();
		CommonStage.main(args);
	}

	static void probe() {
		try {
			CommonApplication application = InteractiveProbe.waitForWindow();
			DialogsProbe.display = DisplayProvider.get().getDisplay();
			IApplicationWindow window = application.getApplicationWindows()[0];
			display.syncExec(() -> DialogsProbe.main = ((Control) window.getComponent().getImpl()).getShell());
			display.syncExec(() -> select("Tools", "Service containers..."));
			ServiceContainerConsole console = null;
			for (int i = 0; i < 100 && console == null; i++) {
				Thread.sleep(100);
				for (Object part : window.getViewParts()) {
					if (part instanceof ServiceContainerConsole) {
						console = (ServiceContainerConsole) part;
					}
				}
			}
			System.out.println("console: " + console.getLabel());
			if (System.getProperty("probe.pause") != null) {
				Thread.sleep(Long.getLong("probe.pause"));
			}
			// add: the type, then the properties of the new container
			display.asyncExec(console::onElementAdd);
			Shell types = waitForDialog();
			display.syncExec(() -> {
				org.eclipse.swt.widgets.List list = findControls(types, org.eclipse.swt.widgets.List.class).get(0);
				List<String> labels = new ArrayList<>(java.util.Arrays.asList(list.getItems()));
				list.setSelection(labels.indexOf(JettyServiceContainerFactory.class.getName()));
				list.notifyListeners(SWT.Selection, new Event());
				System.out.println("types: " + String.join("|", labels));
				press(types, "OK");
			});
			Shell properties = waitForDialog();
			display.syncExec(() -> {
				System.out.println("pages: " + String.join("|", pages(findControls(properties, Tree.class).get(0)
						.getItems())));
				showPage(properties, "Container");
				setText(findControls(properties, Text.class).get(0), "console");
				showPage(properties, "Protocol");
				setText(findControls(properties, Text.class).get(0), "1");
				press(properties, "OK");
			});
			waitForNoDialog();
			IServiceContainerContainer container = ServiceContainerRegistry.get().lookupServiceContainer("console");
			System.out.println("added: " + (container == null ? null : container.getClass().getName()));
			select(console, "console");
			// edit: the port
			display.asyncExec(console::onElementEdit);
			Shell edit = waitForDialog();
			display.syncExec(() -> {
				showPage(edit, "Protocol");
				setText(findControls(edit, Text.class).get(0), "0");
				press(edit, "OK");
			});
			waitForNoDialog();
			System.out.println("edited: " + ((JettyServiceContainer) container).getPortDefinition());
			display.syncExec(console::onElementRun);
			int port = ((JettyServiceContainer) container).getCurrentPort();
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/")
					.openConnection();
			System.out.println("started: " + container.isStarted() + " answers " + connection.getResponseCode());
			display.syncExec(console::onElementStop);
			System.out.println("stopped: " + !container.isStarted());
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


	/**
	 * Selects the menu item <code>path</code> of the menu bar.
	 */
	static void select(String... path) {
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
	}

	/**
	 * Selects the node of the console's tree whose text contains <code>text</code>.
	 */
	static void select(ServiceContainerConsole console, String text) {
		display.syncExec(() -> {
			Tree tree = findControls((Control) console.getComponent().getImpl(), Tree.class).get(0);
			for (TreeItem item : tree.getItems()) {
				if (item.getText().contains(text)) {
					tree.setSelection(item);
					Event event = new Event();
					event.item = item;
					tree.notifyListeners(SWT.Selection, event);
				}
			}
		});
	}


	static void waitForNoDialog() throws InterruptedException {
		boolean[] open = { true };
		for (int i = 0; i < 100 && open[0]; i++) {
			Thread.sleep(100);
			display.syncExec(() -> {
				open[0] = false;
				for (Shell shell : display.getShells()) {
					open[0] |= shell != main && shell.isVisible();
				}
			});
		}
	}

	static List<String> pages(TreeItem[] items) {
		List<String> texts = new ArrayList<>();
		for (TreeItem item : items) {
			texts.add(item.getText());
			item.setExpanded(true);
			texts.addAll(pages(item.getItems()));
		}
		return texts;
	}

	/**
	 * Selects the first page of the dialog's tree called <code>title</code>.
	 */
	static void showPage(Shell dialog, String title) {
		Tree tree = findControls(dialog, Tree.class).get(0);
		for (TreeItem item : tree.getItems()) {
			if (item.getText().equals(title)) {
				tree.setSelection(item);
				Event event = new Event();
				event.item = item;
				tree.notifyListeners(SWT.Selection, event);
				return;
			}
		}
	}

	static void setText(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.Modify, new Event());
	}

	static void press(Shell dialog, String label) {
		for (Button button : findControls(dialog, Button.class)) {
			if (label.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new IllegalStateException("no button " + label);
	}
}
