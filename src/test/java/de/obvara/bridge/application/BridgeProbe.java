package de.obvara.bridge.application;

import de.obvara.app.application.Application;
import de.obvara.bridge.bridglet.Bridglet;
import de.obvara.cloudsuite.bridge.control.workflow.SignatureBridglet;
import de.obvara.service.common.ServiceTools;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.ServiceContainerContext;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.service.container.ServiceContainerService;
import de.obvara.service.functor.GenericFunctorService;
import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.service.jetty.common.JettyServiceContainerFactory;
import de.obvara.tools.activity.awt.MessageBoxes;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Runs the bridge in this JVM (started by {@link BridgeTest} in a JVM of its own) and performs
 * the steps of the system property "probe.steps" (separated by ";") as a user would, printing
 * what the user sees (one "key: value" line each); then the bridge exits.
 * <ul>
 * <li><code>tray</code>: the tray icon and its menu</li>
 * <li><code>menu:label</code>: choose the item of the tray menu</li>
 * <li><code>enter:spec</code>: enter a bridglet as the ctrl+About dialog does</li>
 * <li><code>dialog:button</code>: the dialog showing, answered with the button</li>
 * <li><code>view:file</code>: the document view of the file, opened by the window of a signature bridglet</li>
 * <li><code>click:tip</code>: click the button of the document view</li>
 * <li><code>bridglets</code>: the bridglets entered and how they ended</li>
 * <li><code>identity</code>: the id of the bridge's identity</li>
 * <li><code>windows</code>: the texts of the windows showing (a balloon of the tray icon)</li>
 * <li><code>define:id</code>: define a service container as the console does
 * (<code>define:id,autostart</code>: one that starts with the program)</li>
 * <li><code>containers</code>: the service containers and whether they run</li>
 * <li><code>service:path</code>: the service container of the bridge and its answer on loopback</li>
 * <li><code>shot:file</code>: a screenshot</li>
 * </ul>
 */
public class BridgeProbe {

	public static void main(String[] args) {
		Thread probe = new Thread(BridgeProbe::probe, "probe");
		// A daemon thread, so the probe never keeps the JVM alive after the bridge ends.
		probe.setDaemon(true);
		probe.start();
		MessageBoxes.answer();
		Bridge.main(args);
	}

	/**
	 * The bridglets created, in order.
	 */
	static final List<Bridglet<?>> bridglets = new java.util.concurrent.CopyOnWriteArrayList<>();

	static void probe() {
		BridgeApplication application = null;
		// Registered before waiting for the tray, so bridglets created during the start are
		// recorded too, such as one given with -enter on the command line. An instance reported
		// twice is kept once.
		Outlet.get().addNotificationListener(CreatedEvent.ID, (CreatedEvent event) -> {
			if (event.getInstance() instanceof Bridglet && !bridglets.contains(event.getInstance())) {
				bridglets.add((Bridglet<?>) event.getInstance());
			}
		});
		try {
			application = waitForTray();
			// An unset property gives one empty step, which is skipped, as are the gaps in ";;".
			for (String step : System.getProperty("probe.steps", "").split(";")) {
				if (!step.isEmpty()) {
					step(application, step);
				}
			}
		} catch (Throwable e) {
			// Printed to System.out, so the trace appears among the step lines.
			e.printStackTrace(System.out);
		} finally {
			// Stopping the application even after a failed step lets the bridge exit, so the
			// test's process ends and its output can be checked.
			if (application != null) {
				application.stop();
			}
		}
	}

	static void step(BridgeApplication application, String step) throws Exception {
		// Splits at the first colon only, so the value may hold further colons, as enter specs and
		// URLs do. Without a colon the value is null.
		int colon = step.indexOf(':');
		String name = colon < 0 ? step : step.substring(0, colon);
		String value = colon < 0 ? null : step.substring(colon + 1);
		switch (name) {
		case "tray":
			TrayIcon icon = application.getTrayIcon();
			System.out.println("tray: icons=" + SystemTray.getSystemTray().getTrayIcons().length
					+ " tooltip=" + icon.getToolTip() + " visible=" + isVisible(icon));
			System.out.println("menu: " + String.join("|", labels(icon.getPopupMenu())));
			break;
		case "menu":
			choose(application, value, 0);
			// choose only queues the action on the event thread; the pause lets its effect show
			// before the next step.
			Thread.sleep(1500);
			break;
		case "enter":
			// ctrl+About asks for the bridglet to enter
			choose(application, "About", ActionEvent.CTRL_MASK);
			Window ask = waitForWindow(false);
			JTextComponent text = lookup(ask, JTextComponent.class);
			// invokeAndWait, so the text is in place before OK is clicked.
			SwingUtilities.invokeAndWait(() -> text.setText(value));
			Component ok = lookupButton(ask, "OK");
			// invokeLater rather than invokeAndWait, so the probe is not held while the OK action
			// runs, for example while a dialog it opens is showing.
			SwingUtilities.invokeLater(() -> click(ok));
			// Polls until the ask dialog has closed, with no time limit.
			while (ask.isShowing()) {
				Thread.sleep(50);
			}
			Thread.sleep(300);
			break;
		case "dialog":
			Window dialog = waitForWindow(false);
			System.out.println("dialog: " + texts(dialog));
			Component button = lookupButton(dialog, value);
			SwingUtilities.invokeAndWait(() -> click(button));
			Thread.sleep(1000);
			break;
		case "view":
			// the document of a signature bridglet, whose window opens its viewer
			step(application, "enter:{factory:" + SignatureBehindLicence.class.getName() + ",args:{document:\""
					+ value + "\"}}");
			Window frame = waitForWindow(true);
			System.out.println("view: " + texts(frame));
			Thread.sleep(1500);
			break;
		case "click":
			// a button of the viewer window (a tool bar button by its tip)
			Component clicked = lookupButton(waitForWindow(true), value);
			SwingUtilities.invokeLater(() -> click(clicked));
			Thread.sleep(500);
			break;
		case "close":
			// Sends WINDOW_CLOSING to every showing frame, as its close button would, so the
			// frame's own close handling runs.
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof Frame) {
					SwingUtilities.invokeAndWait(() -> window.dispatchEvent(
							new java.awt.event.WindowEvent(window, java.awt.event.WindowEvent.WINDOW_CLOSING)));
				}
			}
			Thread.sleep(500);
			break;
		case "identity":
			System.out.println("identity: " + BridgeEnvironment.get().getIdentity().getId());
			break;
		case "bridglets":
			for (Bridglet<?> bridglet : bridglets) {
				System.out.println("bridglet: " + bridglet.getClass().getSimpleName() + " done="
						+ bridglet.isDone() + " failed=" + bridglet.isFailed() + " cancelled="
						+ bridglet.isCancelled());
			}
			break;
		case "windows":
			List<String> shown = new ArrayList<>();
			for (Window window : Window.getWindows()) {
				if (window.isShowing()) {
					shown.add(texts(window));
				}
			}
			System.out.println("windows: " + String.join(" || ", shown));
			break;
		case "define":
			// The id is the part before the first comma, and autostart is set only when the value
			// ends in ",autostart". For example, "auto,autostart" gives the id "auto" with
			// autostart.
			defineContainer(value.split(",")[0], value.endsWith(",autostart"));
			break;
		case "containers":
			List<String> containers = new ArrayList<>();
			for (IServiceContainerContainer each : ServiceContainerRegistry.get().getServiceContainers()) {
				containers.add(each.getId() + " started=" + each.isStarted());
			}
			System.out.println("containers: " + String.join("|", containers));
			break;
		case "service":
			IServiceContainerContainer container = BridgeEnvironment.get().getServiceContainerContainer();
			System.out.println("container: " + container.getId() + " started=" + container.isStarted());
			if (container.isStarted()) {
				// Uses the running container's actual port, since a port definition of 0 lets it
				// pick one at start. getInputStream throws on a status of 400 or more, which ends
				// the probe.
				HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
						+ ((JettyServiceContainer) container).getCurrentPort() + value).openConnection();
				try (InputStream in = connection.getInputStream()) {
					System.out.println("answer: " + connection.getResponseCode() + " "
							+ new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			break;
		case "aspect":
			// an aspect of a document (here a map) rendered by the AWT renderers
			com.rentatix.application.aspect.awt.AspectViewer viewer = new com.rentatix.application.aspect.awt.AspectViewer();
			com.rentatix.application.aspect.Aspect aspect = new com.rentatix.application.aspect.Aspect("Properties");
			aspect.setImpl(java.util.Collections.singletonMap("Title", "Letter"));
			viewer.setValue(aspect);
			List<String> classes = new ArrayList<>();
			// Follows only the first child at each level, from the viewer's control down to the
			// first component that is not a container or has no children.
			for (Component component = viewer.getControl(); component instanceof Container;
					component = ((Container) component).getComponentCount() == 0 ? null : ((Container) component).getComponent(0)) {
				classes.add(component.getClass().getName());
			}
			System.out.println("aspect rendered by: " + String.join("|", classes));
			System.out.println("renderer factories: " + com.rentatix.application.aspect.AspectRendererOutlet.get()
					.getRendererFactories().stream().map(factory -> factory.getClass().getName()).sorted().toList());
			break;
		case "shot":
			// ImageMagick's import of the root window, the whole screen; the probe waits until it
			// has finished.
			new ProcessBuilder("import", "-window", "root", value).inheritIO().start().waitFor();
			break;
		default:
			// Thrown to probe(), which prints it, skips the remaining steps and stops the bridge.
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/**
	 * The signature bridglet behind its licence check (a bridglet without licence feature is not
	 * checked), entered as the user enters the licensed one.
	 */
	public static class SignatureBehindLicence extends SignatureBridglet {

		@Override
		protected String getLicenseFeature() {
			return null;
		}
	}

	/**
	 * Answers "echo:" and its argument "text".
	 */
	public static class Echo implements IFunctor<String> {

		@Override
		public String perform(IFunctorCall call) {
			// A call without text answers "echo:null", since string concatenation writes a null as
			// "null".
			return "echo:" + ArgTools.getString(call.getArgs(), "text", null);
		}
	}

	/**
	 * Define a container of HTTP functor calls on loopback (at a free port) as the console does
	 * and store it in the profile; without <code>autostart</code> it has no start of its own, so it
	 * starts with the bridge.
	 */
	static void defineContainer(String id, boolean autostart) throws Exception {
		JettyServiceContainer container = (JettyServiceContainer) Outlet.get()
				.lookupFactory(JettyServiceContainerFactory.class.getName()).createInstance(Args.create());
		container.setPersistent(false);
		container.setContext(ServiceTools.createNewServiceContainerContext());
		container.setId(id);
		container.setAutoStart(autostart);
		// With port 0 a free port is chosen when the container starts; the service step reads it
		// back through getCurrentPort.
		container.setPortDefinition("0");
		// Reachable on loopback only.
		container.setBindLocalhost(true);
		ServiceContainerContext context = (ServiceContainerContext) container.createServiceContainerContext();
		context.setId(IServiceContainerContext.ROOT);
		container.registerServiceContainerContext(context);
		ServiceContainerService definition = (ServiceContainerService) context.createServiceContainerService();
		definition.setPersistent(false);
		definition.setService(new GenericFunctorService());
		definition.setContext(ServiceTools.createNewServiceContainerContext());
		// The path that the service step's URLs begin with, as in "/sif/<functor
		// class>?text=hello".
		definition.setPath("/sif");
		context.registerServiceContainerService(definition);
		// Each part stays non-persistent while it is set up and is made persistent right before it
		// is stored. The service is stored before the container that holds it.
		definition.setPersistent(true);
		ServiceTools.extensionInsertServiceContainerService(definition);
		// Registered in this run's registry as well as stored in the profile.
		ServiceContainerRegistry.get().registerServiceContainer(container);
		container.setPersistent(true);
		ServiceTools.extensionInsertServiceContainer(container);
	}

	static void choose(BridgeApplication application, String label, int modifiers) {
		// Looked up on the calling thread, so a missing label throws before anything is queued.
		MenuItem item = lookupItem(application.getTrayIcon().getPopupMenu(), label);
		SwingUtilities.invokeLater(() -> {
			for (ActionListener listener : item.getActionListeners()) {
				// The item's listeners are called directly with the given modifiers, which is how
				// ctrl+About is imitated.
				listener.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED,
						item.getActionCommand(), modifiers));
			}
		});
	}

	/**
	 * Searches depth first in component order and returns the first match, or null.
	 */
	static <T> T lookup(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = lookup((Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static boolean isVisible(TrayIcon icon) {
		java.awt.Image image = icon.getImage();
		// While the image is not loaded, getWidth(null) and getHeight(null) return -1, and the
		// BufferedImage constructor then throws IllegalArgumentException.
		BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		buffered.getGraphics().drawImage(image, 0, 0, null);
		for (int x = 0; x < buffered.getWidth(); x++) {
			for (int y = 0; y < buffered.getHeight(); y++) {
				// Visible means at least one pixel with a nonzero alpha, so a wholly transparent
				// icon counts as not visible.
				if ((buffered.getRGB(x, y) >>> 24) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	static List<String> labels(PopupMenu menu) {
		List<String> result = new ArrayList<>();
		for (int i = 0; i < menu.getItemCount(); i++) {
			// AWT menu separators carry the label "-" and are left out.
			if (!"-".equals(menu.getItem(i).getLabel())) {
				result.add(menu.getItem(i).getLabel());
			}
		}
		return result;
	}

	static MenuItem lookupItem(PopupMenu menu, String label) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			// Only top-level items, matched by exact label; the first match wins.
			if (label.equals(menu.getItem(i).getLabel())) {
				return menu.getItem(i);
			}
		}
		throw new IllegalArgumentException("no menu item " + label);
	}

	static void click(Component button) {
		// Swing buttons are clicked through doClick. An AWT Button has no such method, so its
		// listeners are called directly. Any other component fails with ClassCastException.
		if (button instanceof AbstractButton) {
			((AbstractButton) button).doClick();
			return;
		}
		for (ActionListener listener : ((Button) button).getActionListeners()) {
			listener.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED,
					((Button) button).getActionCommand()));
		}
	}

	static Component lookupButton(Container container, String text) {
		for (Component component : container.getComponents()) {
			// A Swing button matches by its text, or by its tooltip when it hides its text, as an
			// icon tool bar button does. An AWT Button matches by its label. Returns the first
			// match depth first, or null if none.
			if (component instanceof AbstractButton && (text.equals(((AbstractButton) component).getText())
					|| ((AbstractButton) component).getHideActionText()
							&& text.equals(((AbstractButton) component).getToolTipText()))
					|| component instanceof Button && text.equals(((Button) component).getLabel())) {
				return component;
			}
			if (component instanceof Container) {
				Component found = lookupButton((Container) component, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The title and the texts shown in <code>window</code>, separated by "|".
	 */
	static String texts(Window window) {
		List<String> texts = new ArrayList<>();
		if (window instanceof Frame) {
			texts.add(((Frame) window).getTitle());
		} else if (window instanceof java.awt.Dialog) {
			texts.add(((java.awt.Dialog) window).getTitle());
		}
		collect(window, texts);
		return String.join("|", texts);
	}

	static void collect(Component component, List<String> texts) {
		if (component instanceof JLabel && ((JLabel) component).getText() != null) {
			texts.add(((JLabel) component).getText());
		} else if (component instanceof Label) {
			texts.add(((Label) component).getText());
		} else if (component instanceof AbstractButton && ((AbstractButton) component).getHideActionText()) {
			// an icon button of a tool bar: its tip
			texts.add("[" + ((AbstractButton) component).getToolTipText() + "]");
		} else if (component instanceof AbstractButton && !((AbstractButton) component).getText().isEmpty()) {
			texts.add("[" + ((AbstractButton) component).getText() + "]");
		} else if (component instanceof Button) {
			texts.add("[" + ((Button) component).getLabel() + "]");
		} else if (component instanceof JTextComponent) {
			texts.add(((JTextComponent) component).getText());
		} else if (component instanceof JTree) {
			JTree tree = (JTree) component;
			// getRowCount counts only rows on view, so nodes inside collapsed branches are not
			// listed.
			for (int row = 0; row < tree.getRowCount(); row++) {
				// the text the tree shows (its renderer's), else the node's
				Object node = tree.getPathForRow(row).getLastPathComponent();
				Component cell = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false,
						true, row, false);
				texts.add(cell instanceof JLabel ? ((JLabel) cell).getText() : String.valueOf(node));
			}
		} else if (component != null && component.getClass().getName().endsWith("ScrolledCanvas")) {
			// the page drawn: the count of its dark pixels
			BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			// The image has the canvas's current size, so a canvas with a width or height of 0 has
			// already made the BufferedImage constructor throw IllegalArgumentException.
			component.paint(image.getGraphics());
			int dark = 0;
			for (int x = 0; x < image.getWidth(); x++) {
				for (int y = 0; y < image.getHeight(); y++) {
					// Counts pixels whose lowest byte, the blue channel, is below 64. Black
					// 0x000000 and red 0xff0000 both count; white 0xffffff and blue 0x0000ff do
					// not.
					dark += (image.getRGB(x, y) & 0xff) < 64 ? 1 : 0;
				}
			}
			texts.add("canvas dark=" + dark);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				collect(child, texts);
			}
		}
	}

	static Window waitForWindow(boolean frame) throws InterruptedException {
		// 200 tries 50 ms apart, about 10 seconds, then IllegalStateException. Returns the first
		// match in Window.getWindows() order, so with several dialogs showing, any of them may
		// come back.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				// a frame: a document's viewer window
				if (window.isShowing() && (frame ? window instanceof javax.swing.JFrame
						&& ((Frame) window).getTitle().startsWith("Document") : window instanceof java.awt.Dialog)) {
					return window;
				}
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("no window");
	}

	/**
	 * <code>true</code> once the bridge waits in its event loop (its start is done).
	 */
	static boolean inEventLoop() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement element : stack) {
				// Any thread with a method named eventLoop anywhere on its stack counts, whatever
				// its class.
				if ("eventLoop".equals(element.getMethodName())) {
					return true;
				}
			}
		}
		return false;
	}

	static BridgeApplication waitForTray() throws InterruptedException {
		// 600 tries 100 ms apart, about 60 seconds. Once all three conditions hold, it pauses 300
		// ms more before the first step.
		for (int i = 0; i < 600; i++) {
			if (Application.get() instanceof BridgeApplication
					&& ((BridgeApplication) Application.get()).getTrayIcon() != null && inEventLoop()) {
				Thread.sleep(300);
				return (BridgeApplication) Application.get();
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no tray icon");
	}
}
