package com.rentatix.service.console;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.stage.main.DesktopProbe;

import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.service.jetty.common.JettyServiceContainerFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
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
public class ConsoleProbe extends DesktopProbe {

	public static void main(String[] args) {
		launch(ConsoleProbe::probe, args);
	}

	static void probe(CommonApplication application) throws Exception {
		IApplicationWindow window = application.getApplicationWindows()[0];
		display.syncExec(() -> item("Tools", "Service containers...").notifyListeners(SWT.Selection,
				new Event()));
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
			findButton(types, "OK").notifyListeners(SWT.Selection, new Event());
		});
		Shell properties = waitForDialog();
		display.syncExec(() -> {
			System.out.println("pages: " + String.join("|", pages(findControls(properties, Tree.class).get(0)
					.getItems())));
			showPage(properties, "Container");
			setText(findControls(properties, Text.class).get(0), "console");
			showPage(properties, "Protocol");
			setText(findControls(properties, Text.class).get(0), "1");
			findButton(properties, "OK").notifyListeners(SWT.Selection, new Event());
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
			findButton(edit, "OK").notifyListeners(SWT.Selection, new Event());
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

	static void setText(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.Modify, new Event());
	}
}
