package com.rentatix.service.console;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.stage.main.DesktopProbe;

import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.service.jetty.common.JettyServiceContainerFactory;
import de.obvara.service.uls.tcp.TCPServiceContainer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Runs the desktop program in this JVM (started by {@link ServiceContainerConsoleTest} in a JVM of
 * its own), opens the service container console from the menu Tools and works it as a user does:
 * adds a Jetty container (type, id and port in the dialogs), edits its port, starts and stops it; adds
 * a TCP container (RFC 3161 framing) with a functor service, which starts and answers. Prints what it
 * sees, one "key: value" line each, and stops the program. With the system property
 * "probe.restarted" (the program started again on the same profile) it calls the TCP container
 * instead.
 */
public class ConsoleProbe extends DesktopProbe {

	public static void main(String[] args) {
		launch(ConsoleProbe::probe, args);
	}

	static void probe(CommonApplication application) throws Exception {
		IApplicationWindow window = application.getApplicationWindows()[0];
		// Tools > Service containers... is fired on the UI thread. The console view then opens as
		// a view part of the window.
		display.syncExec(() -> item("Tools", "Service containers...").notifyListeners(SWT.Selection,
				new Event()));
		ServiceContainerConsole console = null;
		// The loop polls for up to about 10 s. If no console appears, console stays null and the
		// next line throws.
		for (int i = 0; i < 100 && console == null; i++) {
			Thread.sleep(100);
			for (Object part : window.getViewParts()) {
				if (part instanceof ServiceContainerConsole) {
					console = (ServiceContainerConsole) part;
				}
			}
		}
		System.out.println("console: " + console.getLabel());
		// After a restart only ctcp is called. It must start by itself from the stored profile.
		if (Boolean.getBoolean("probe.restarted")) {
			callTcp("restarted");
			return;
		}
		if (System.getProperty("probe.pause") != null) {
			// The pause is in milliseconds.
			Thread.sleep(Long.getLong("probe.pause"));
		}
		// add: the type, then the properties of the new container
		display.asyncExec(console::onElementAdd);
		Shell types = waitForDialog();
		display.syncExec(() -> {
			System.out.println("types: " + String.join("|", choose(types, JettyServiceContainerFactory.class.getName())));
			findButton(types, "OK").notifyListeners(SWT.Selection, new Event());
		});
		Shell properties = waitForDialog();
		display.syncExec(() -> {
			System.out.println("pages: " + String.join("|", pages(findControls(properties, Tree.class).get(0)
					.getItems())));
			showPage(properties, "Container");
			// The first text field is the container id on "Container" and the port on "Protocol".
			setText(findControls(properties, Text.class).get(0), "console");
			showPage(properties, "Protocol");
			setText(findControls(properties, Text.class).get(0), "1");
			findButton(properties, "OK").notifyListeners(SWT.Selection, new Event());
		});
		waitForNoDialog();
		IServiceContainerContainer container = ServiceContainerRegistry.get().lookupServiceContainer("console");
		System.out.println("added: " + (container == null ? null : container.getClass().getName()));
		// The edit action works on the selected tree node.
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
		// The port is read from the running container, not from the definition "0".
		int port = ((JettyServiceContainer) container).getCurrentPort();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/")
				.openConnection();
		// getResponseCode makes the request. A 404 still shows that the server answers, with
		// nothing at "/".
		System.out.println("started: " + container.isStarted() + " answers " + connection.getResponseCode());
		display.syncExec(console::onElementStop);
		System.out.println("stopped: " + !container.isStarted());
		addTcp(console);
		callTcp("added");
	}

	/**
	 * Adds the TCP container "ctcp" (autostart, a free port, RFC 3161 framing) whose functor
	 * service performs the functor "Upper" of ServiceLauncherTest; it starts on the question.
	 */
	static void addTcp(ServiceContainerConsole console) throws Exception {
		display.asyncExec(console::onElementAdd);
		Shell types = waitForDialog();
		display.syncExec(() -> {
			choose(types, de.obvara.service.uls.tcp.TCPServiceContainerFactory.class.getName());
			findButton(types, "OK").notifyListeners(SWT.Selection, new Event());
		});
		Shell properties = waitForDialog();
		display.syncExec(() -> {
			showPage(properties, "Container");
			setText(findControls(properties, Text.class).get(0), "ctcp");
			Button autostart = findButton(properties, "Autostart");
			autostart.setSelection(true);
			autostart.notifyListeners(SWT.Selection, new Event());
			showPage(properties, "Listener");
			// The "$" names the nested class Upper of ServiceLauncherTest.
			setText(findControls(properties, Text.class).get(0), "/de.obvara.service.common.ServiceLauncherTest$Upper");
			showPage(properties, "Protocol");
			setText(findControls(properties, Text.class).get(0), "0");
			Combo protocol = findControls(properties, Combo.class).get(0);
			// indexOf returns -1 when "RFC3161/TCP" is not offered.
			protocol.select(java.util.Arrays.asList(protocol.getItems()).indexOf("RFC3161/TCP"));
			protocol.notifyListeners(SWT.Selection, new Event());
			showPage(properties, "Services");
		});
		press(properties, "Add");
		Shell services = waitForDialog(properties);
		display.syncExec(() -> {
			System.out.println("service types: "
					+ String.join("|", choose(services, "de.obvara.service.functor.GenericFunctorServiceFactory")));
			findButton(services, "OK").notifyListeners(SWT.Selection, new Event());
		});
		// The properties dialog stays open, so only the services dialog is awaited.
		waitForNoDialog(properties);
		display.syncExec(() -> {
			for (TableItem row : findControls(properties, Table.class).get(0).getItems()) {
				System.out.println("service row: " + row.getText(0) + "|" + row.getText(1));
			}
			findButton(properties, "OK").notifyListeners(SWT.Selection, new Event());
		});
		// the question whether to start it now is answered (yes) by the user of the message boxes
		waitForNoDialog();
	}

	/**
	 * Calls the TCP container "ctcp" once it runs: a time-stamp request message of RFC 3161 (3.3)
	 * with the text <code>text</code>, and prints the reply.
	 */
	static void callTcp(String text) throws Exception {
		IServiceContainerContainer container = null;
		// The loop waits for up to about 10 s until "ctcp" is registered and started.
		for (int i = 0; i < 100 && (container == null || !container.isStarted()); i++) {
			Thread.sleep(100);
			container = ServiceContainerRegistry.get().lookupServiceContainer("ctcp");
		}
		List<String> services = new ArrayList<>();
		for (IServiceContainerContext context : container.getServiceContainerContexts()) {
			for (de.obvara.service.container.IServiceContainerService service : context.getServiceContainerServices()) {
				services.add(service.getId() + " " + service.getService().getClass().getSimpleName());
			}
		}
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(),
				((TCPServiceContainer) container).getCurrentPort())) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			byte[] value = text.getBytes(StandardCharsets.UTF_8);
			// The length counts the flag byte plus the value. For example, "added" is 5 bytes, so
			// the length is 6.
			out.writeInt(value.length + 1);
			// Flag 0 marks the request message.
			out.writeByte(0);
			out.write(value);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// The reply length also counts its flag byte, hence the minus 1. The flag is read
			// before the value.
			byte[] answer = new byte[in.readInt() - 1];
			int flag = in.readUnsignedByte();
			in.readFully(answer);
			System.out.println("tcp " + text + ": " + services + " reply " + flag + " "
					+ new String(answer, StandardCharsets.UTF_8));
		}
	}

	/**
	 * Selects <code>label</code> in the list of the selection dialog <code>dialog</code>; its
	 * labels.
	 */
	static List<String> choose(Shell dialog, String label) {
		org.eclipse.swt.widgets.List list = findControls(dialog, org.eclipse.swt.widgets.List.class).get(0);
		// The labels are copied into a new list before being returned.
		List<String> labels = new ArrayList<>(java.util.Arrays.asList(list.getItems()));
		list.setSelection(labels.indexOf(label));
		list.notifyListeners(SWT.Selection, new Event());
		return labels;
	}

	/**
	 * Selects the node of the console's tree whose text contains <code>text</code>.
	 */
	static void select(ServiceContainerConsole console, String text) {
		display.syncExec(() -> {
			Tree tree = findControls((Control) console.getComponent().getImpl(), Tree.class).get(0);
			for (TreeItem item : tree.getItems()) {
				// Every node that matches is selected in turn, so the last match ends up selected.
				if (item.getText().contains(text)) {
					tree.setSelection(item);
					Event event = new Event();
					event.item = item;
					tree.notifyListeners(SWT.Selection, event);
				}
			}
		});
	}


	/**
	 * Waits until no dialog but <code>except</code> shows.
	 */
	static void waitForNoDialog(Shell... except) throws InterruptedException {
		List<Shell> others = java.util.Arrays.asList(except);
		// An array is used so the lambda can write the result.
		boolean[] open = { true };
		for (int i = 0; i < 100 && open[0]; i++) {
			Thread.sleep(100);
			display.syncExec(() -> {
				open[0] = false;
				for (Shell shell : display.getShells()) {
					// The main shell, the excepted shells and hidden shells do not count. After
					// about 10 s the wait ends without an error.
					open[0] |= shell != main && !others.contains(shell) && shell.isVisible();
				}
			});
		}
	}

	static List<String> pages(TreeItem[] items) {
		List<String> texts = new ArrayList<>();
		for (TreeItem item : items) {
			texts.add(item.getText());
			// Pages are listed depth first, each parent before its children.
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
