package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.application.linkedtree.LinkedTreeEditor;
import com.rentatix.application.welcome.profile.ProfileWelcome;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.scripting.common.ScriptingEnvironment;
import com.rentatix.scripting.scriptcenter.ScriptCenterFactory;

import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.jmx.IJMXNotificationSink;
import de.obvara.tools.jmx.JMXNotificationBroker;
import de.obvara.tools.linkednode.FileLinkedItem;
import de.obvara.tools.mail.jmx.MailNotificationListener;
import de.obvara.tools.preferences.PreferencesFactory;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pages the shell instruments join, opened from the menus of the desktop program started in
 * a JVM of its own by {@link DialogsTest#probe(String...)} (with an instrument of this test that
 * contributes a JMX notification sink logging the notifications of a probe MBean): the object
 * explorer, the preferences with the scripting and notification pages and the pages declared by
 * their elements (profile check with its declared default, support contacts), the script center
 * running a script (the AWT aspect renderers serve the bridge, see BridgeTest); then the program
 * started again with the same home and the notification sinks added on the page.
 */
class ShellPagesTest {

	@TempDir
	Path home;

	/**
	 * An MBean that sends notifications.
	 */
	public interface ProbeMBean {
		int getCount();
	}

	/**
	 * JMX takes this as a standard MBean because its public interface is named after the class
	 * with the suffix MBean.
	 */
	public static class Probe extends NotificationBroadcasterSupport implements ProbeMBean {
		@Override
		public int getCount() {
			return 1;
		}
	}

	@Test
	void shellPagesOpenFromTheMenus() throws Exception {
		// The instrument contributes a JMX sink on the probe MBean, whose log listener the
		// assertions on probe.sink match.
		Path instrument = Files.createDirectories(home.resolve("instruments/test.shell"));
		Files.writeString(instrument.resolve("instrument.xml"), "<instrument id='test.shell'>"
				+ "<extension point='com.rentatix.claptz.notification.sinks'><sink class='"
				+ "de.obvara.tools.jmx.JMXNotificationSink' objectName='de.obvara.test:type=Probe'>"
				+ "<listener class='de.obvara.tools.jmx.LogNotificationListener' name='probe.sink' level='warn'/>"
				+ "</sink></extension></instrument>");
		// The script center's scripts live here; write.js is written into it while the program
		// runs.
		Files.createDirectories(home.resolve("scripts"));
		DialogsTest dialogs = new DialogsTest();
		dialogs.home = home;
		String out = dialogs.probe("-Dprobe=shell");
		// the welcome of the activation (no licence installed) and of the application ran
		assertTrue(out.contains("message box Activation: This installation has no license yet."), out);
		assertTrue(out.contains("message box Welcome!: Hello, CABAReT [OK] -> OK"), out);
		// Help > Object explorer... shows the instruments by id
		assertTrue(out.matches("(?s).*explorer instruments: [^\\n]*com.rentatix.scripting\\|.*"), out);
		// the scripting and notification pages, a change stored
		assertTrue(out.matches("(?s).*preferences: General\\|.*\\|Notifications\\|Variables\\|User\\|.*"
				+ "\\|Scripting\\|Security\\|JavaScript\\|Application\\|Document.*"), out);
		assertTrue(out.contains("stored: searchpath=" + home + " insecureScriptAction=permit"), out);
		// The check starts selected, as its element declares.
		assertTrue(out.contains("profile page: checked=true"), out);
		assertTrue(out.contains("support page: E-mail|Phone|Internet"), out);
		// False because the profile check was cleared on its page.
		assertTrue(out.contains("stored: CheckOnStartup=false support email=help@localhost"), out);
		assertTrue(out.contains("notification sinks: de.obvara.test:type=Probe"), out);
		assertTrue(out.contains("sink pages: Source|Filter|Log"), out);
		// The instrument's listener was declared with name probe.sink and level warn. The 7 is the
		// sequence number the probe sends.
		assertTrue(out.matches("(?s).*WARN probe.sink -[^\\n]*probe notification 7.*"), out);
		// the sink added on the page gets it too
		assertTrue(out.contains("sink types: Notification sink type: Log|Mail|Message"), out);
		assertTrue(out.matches("(?s).*INFO added.sink -[^\\n]*probe notification 7.*"), out);
		// the script center runs the script, which writes a file
		assertTrue(out.contains("script center: Script center"), out);
		assertTrue(out.contains("script wrote: written by the script center"), out);
		assertTrue(out.contains("item properties: Keywords"), out);
		// after a restart the sinks added on the page are there: the log sink gets the
		// notification, the mail sink kept its receiver; removed on the page, it stays removed
		String log = "|de.obvara.test:type=Probe -> LogNotificationListener";
		// The same home, so what the first run stored on the pages is loaded again.
		out = dialogs.probe("-Dprobe=shell", "-Dprobe.restarted=true");
		// The sinks come out sorted: the instrument's log sink and the added one, then the added
		// mail sink.
		assertTrue(out.contains("restarted sinks: " + log + log + "|de.obvara.test:type=Probe -> MailNotificationListener"),
				out);
		assertTrue(out.contains("mail receiver: ops@localhost"), out);
		// The added log sink read back from the home gets the notification sent after the restart,
		// number 8.
		assertTrue(out.matches("(?s).*INFO added.sink -[^\\n]*probe notification 8.*"), out);
		// A third run shows that the removal done after the previous restart was stored.
		out = dialogs.probe("-Dprobe=shell", "-Dprobe.restarted=true");
		// Only the two log sinks remain, and nothing follows them. So the mail sink removed in the
		// previous run stayed removed.
		assertTrue(out.contains("restarted sinks: " + log + log + "\n"), out);
	}

	/**
	 * The steps of this test in the program (run by {@link DialogsProbe} on its thread).
	 */
	static void probe(CommonApplication application) throws Exception {
		// The second and later runs with the same home only check what the first run stored.
		if (Boolean.getBoolean("probe.restarted")) {
			restarted();
			return;
		}
		// The program runs with the test's home as user.home. That is why the search path set here
		// reads back as home in the "stored:" line.
		Path home = Path.of(System.getProperty("user.home"));
		Shell explorer = DialogsProbe.select("Help", "Object explorer...");
		DialogsProbe.display.syncExec(() -> {
			// Roots are expanded so their children, among them "instruments", exist.
			for (TreeItem root : DialogsProbe.findControl(explorer, Tree.class).getItems()) {
				DialogsProbe.expand(root);
				for (TreeItem child : root.getItems()) {
					if (child.getText().equals("instruments")) {
						System.out.println("explorer instruments: " + String.join("|", DialogsProbe.expand(child)));
					}
				}
			}
			explorer.close();
		});
		// the MBean whose notifications the sink of the test instrument logs; the preferences: the
		// pages, then a change on the scripting pages and the sinks
		Probe probe = new Probe();
		Shell preferences = advancedPreferences(probe);
		DialogsProbe.display.syncExec(() -> {
			List<String> pages = new ArrayList<>();
			DialogsProbe.showPages(preferences, DialogsProbe.findControl(preferences, Tree.class).getItems(), pages);
			System.out.println("preferences: " + String.join("|", pages));
			// the pages declared by their elements: the profile check (its declared default) and
			// the support contacts
			show(page(DialogsProbe.findControl(preferences, Tree.class).getItems(), "Profile"));
			Button check = DialogsProbe.findButton(preferences, "Copy the default profile on the first start");
			System.out.println("profile page: checked=" + check.getSelection());
			check.setSelection(false);
			show(page(DialogsProbe.findControl(preferences, Tree.class).getItems(), "Support"));
			List<String> contacts = new ArrayList<>();
			for (Label label : DialogsProbe.findControls(preferences, Label.class)) {
				contacts.add(label.getText());
			}
			System.out.println("support page: " + String.join("|", contacts));
			DialogsProbe.findControl(preferences, Text.class).setText("help@localhost");
			TreeItem scripting = page(DialogsProbe.findControl(preferences, Tree.class).getItems(), "Scripting");
			show(scripting);
			DialogsProbe.findControl(preferences, Text.class).setText(home.toString());
			// The first page under Scripting. Index 0 of its combo is the action the assertion
			// reads back as permit.
			show(scripting.getItem(0));
			Combo action = DialogsProbe.findControl(preferences, Combo.class);
			action.select(0);
			// Selecting programmatically in SWT sends no Selection event, so the listeners are
			// notified explicitly. The same holds wherever select or setSelection is followed by
			// notifyListeners.
			action.notifyListeners(SWT.Selection, new Event());
			show(page(DialogsProbe.findControl(preferences, Tree.class).getItems(), "Notifications"));
			List<String> sinks = new ArrayList<>();
			for (Label label : DialogsProbe.findControls(preferences, Label.class)) {
				sinks.add(label.getText());
			}
			System.out.println("notification sinks: " + String.join("|", sinks));
			// The first listed sink, the one contributed by the instrument, is the one "Edit"
			// opens.
			DialogsProbe.findControl(preferences, SingleSelectListComposite.class).selectFirst();
		});
		// the sink's pages, opened by the page's "Edit"
		DialogsProbe.display.asyncExec(() -> DialogsProbe.findButton(preferences, "Edit")
				.notifyListeners(SWT.Selection, new Event()));
		Shell sink = null;
		// Polls for up to 10 s (100 × 100 ms) for the sink dialog. It is the last visible shell
		// found that is neither the preferences nor the main shell.
		for (int i = 0; i < 100 && sink == null; i++) {
			Thread.sleep(100);
			// A one-element array, because the lambda can only capture effectively final locals.
			Shell[] found = new Shell[1];
			DialogsProbe.display.syncExec(() -> {
				for (Shell shell : DialogsProbe.display.getShells()) {
					if (shell != preferences && shell != DialogsProbe.main && shell.isVisible()) {
						found[0] = shell;
					}
				}
			});
			sink = found[0];
		}
		// An effectively final copy of the loop variable for the lambdas below.
		Shell sinkPages = sink;
		DialogsProbe.display.syncExec(() -> {
			List<String> pages = new ArrayList<>();
			DialogsProbe.showPages(sinkPages, DialogsProbe.findControl(sinkPages, Tree.class).getItems(), pages);
			System.out.println("sink pages: " + String.join("|", pages));
			DialogsProbe.findButton(sinkPages, "OK").notifyListeners(SWT.Selection, new Event());
		});
		// Add offers the listeners, a log sink and a mail sink on the probe MBean are added
		// (the mail sink's filter takes a type the probe does not send, so it mails nothing)
		for (String type : new String[] { "Log", "Mail" }) {
			// The button opens a modal dialog, and its nested event loop would keep a syncExec
			// from returning until the dialog closes. So the click is posted with asyncExec and
			// this thread waits for the dialog instead.
			DialogsProbe.display.asyncExec(() -> DialogsProbe.findButton(preferences, "Add")
					.notifyListeners(SWT.Selection, new Event()));
			Shell types = DialogsProbe.waitForDialog(preferences);
			DialogsProbe.display.syncExec(() -> {
				org.eclipse.swt.widgets.List list = DialogsProbe.findControl(types, org.eclipse.swt.widgets.List.class);
				System.out.println("sink types: " + types.getText() + ": " + String.join("|", list.getItems()));
				list.setSelection(list.indexOf(type));
				list.notifyListeners(SWT.Selection, new Event());
				DialogsProbe.findButton(types, "OK").notifyListeners(SWT.Selection, new Event());
			});
			Shell added = DialogsProbe.waitForDialog(preferences);
			DialogsProbe.display.syncExec(() -> {
				TreeItem[] pages = DialogsProbe.findControl(added, Tree.class).getItems();
				show(page(pages, "Source"));
				Combo source = DialogsProbe.findControl(added, Combo.class);
				source.select(source.indexOf("de.obvara.test:type=Probe"));
				source.notifyListeners(SWT.Selection, new Event());
				if (type.equals("Mail")) {
					show(page(pages, "Filter"));
					// A filter type the probe never sends (its notifications have type "probe"),
					// so the mail sink mails nothing.
					DialogsProbe.findControl(added, Text.class).setText("mail.only");
				}
				show(page(pages, type));
				// The Log page takes the logger name checked by the INFO added.sink lines. The
				// Mail page takes the receiver checked after the restart.
				DialogsProbe.findControl(added, Text.class).setText(type.equals("Log") ? "added.sink" : "ops@localhost");
				DialogsProbe.findButton(added, "OK").notifyListeners(SWT.Selection, new Event());
			});
		}
		// OK stores the preferences; the reads below depend on it.
		DialogsProbe.display.syncExec(() -> DialogsProbe.findButton(preferences, "OK")
				.notifyListeners(SWT.Selection, new Event()));
		System.out.println("stored: searchpath=" + ScriptingEnvironment.get().getPreferences().get("searchpath")
				+ " insecureScriptAction=" + ScriptingEnvironment.get().getInsecureScriptAction().getId());
		System.out.println("stored: CheckOnStartup=" + new ProfileWelcome().isCheckOnStartup() + " support email="
				+ PreferencesFactory.get().getMain().node("support").get("email"));
		// the sink contributed by the test instrument logs the notification of its MBean
		probe.sendNotification(new Notification("probe", "de.obvara.test:type=Probe", 7, "probe notification 7"));
		// the script center (Tools menu) runs a script of its tree
		Path written = home.resolve("written.txt");
		Path script = home.resolve("scripts/write.js");
		Files.writeString(script, "var w = new java.io.FileWriter('" + written
				+ "'); w.write('written by the script center'); w.close(); 'ok'");
		FileLinkedItem item = new FileLinkedItem();
		item.setTarget(script.toFile());
		((ScriptCenterFactory) Outlet.get().lookupFactory(ScriptCenterFactory.ID)).getRoot().addNode(item);
		IApplicationWindow window = application.getApplicationWindows()[0];
		DialogsProbe.display.syncExec(() -> {
			org.eclipse.swt.widgets.Menu menu = DialogsProbe.main.getMenuBar();
			for (org.eclipse.swt.widgets.MenuItem top : menu.getItems()) {
				if (top.getText().equals("Tools")) {
					// The Show event makes the menu build its items before they are searched for
					// the script center.
					top.getMenu().notifyListeners(SWT.Show, new Event());
					for (org.eclipse.swt.widgets.MenuItem tool : top.getMenu().getItems()) {
						if (tool.getText().startsWith("Script center")) {
							tool.notifyListeners(SWT.Selection, new Event());
						}
					}
				}
			}
			for (IViewPart part : window.getViewParts()) {
				System.out.println("script center: " + part.getLabel());
				Tree tree = DialogsProbe.findControl((Control) part
						.getComponent().getImpl(), Tree.class);
				TreeItem found = find(tree.getItems(), "write.js");
				tree.setSelection(found);
				Event open = new Event();
				open.item = found;
				// DefaultSelection opens the item, as a double-click would. The script center then
				// runs write.js.
				tree.notifyListeners(SWT.DefaultSelection, open);
			}
		});
		// Waits up to 5 s for the script's file. If it never appears, an empty text is printed and
		// the assertion on "script wrote" fails.
		for (int i = 0; i < 50 && !Files.exists(written); i++) {
			Thread.sleep(100);
		}
		System.out.println("script wrote: " + (Files.exists(written) ? Files.readString(written) : ""));
		// the properties of the script's item show its keywords page
		DialogsProbe.display.asyncExec(() -> ((LinkedTreeEditor) window.getViewParts()[0]).properties(item));
		Shell properties = DialogsProbe.waitForDialog();
		DialogsProbe.display.syncExec(() -> {
			System.out.println("item properties: " + DialogsProbe.findControl(properties, CLabel.class).getText());
			properties.close();
		});
	}

	/**
	 * Registers the probe MBean and opens the preferences with the advanced settings shown.
	 */
	static Shell advancedPreferences(Probe probe) throws Exception {
		// A second registration of this name in the same JVM fails. Each program run registers it
		// once, either in probe or in restarted.
		ManagementFactory.getPlatformMBeanServer().registerMBean(probe, new ObjectName("de.obvara.test:type=Probe"));
		Shell preferences = DialogsProbe.select("Extras", "Preferences...");
		DialogsProbe.display.syncExec(() -> {
			Button advanced = DialogsProbe.findButton(preferences, "Show advanced settings");
			advanced.setSelection(true);
			advanced.notifyListeners(SWT.Selection, new Event());
		});
		return preferences;
	}

	/**
	 * The steps after a restart: the sinks the page lists and the mail sink's receiver; the mail
	 * sink is removed on the page, then the probe MBean sends a notification.
	 */
	static void restarted() throws Exception {
		Probe probe = new Probe();
		Shell preferences = advancedPreferences(probe);
		DialogsProbe.display.syncExec(() -> {
			show(page(DialogsProbe.findControl(preferences, Tree.class).getItems(), "Notifications"));
			List<String> sinks = new ArrayList<>();
			for (Label label : DialogsProbe.findControls(preferences, Label.class)) {
				sinks.add(label.getText());
			}
			// Sorted so the expected line does not depend on the order the sinks were registered
			// in.
			sinks.sort(null);
			System.out.println("restarted sinks: " + String.join("|", sinks));
			for (IJMXNotificationSink sink : JMXNotificationBroker.get().getNotificationSinks()) {
				if (sink.getNotificationListener() instanceof MailNotificationListener) {
					System.out.println("mail receiver: "
							+ ((MailNotificationListener) sink.getNotificationListener()).getReceiver());
					DialogsProbe.findControl(preferences, SingleSelectListComposite.class).selectObject(sink);
					DialogsProbe.findButton(preferences, "Remove").notifyListeners(SWT.Selection, new Event());
				}
			}
			DialogsProbe.findButton(preferences, "OK").notifyListeners(SWT.Selection, new Event());
		});
		// Sent after the mail sink is removed and the preferences are stored.
		probe.sendNotification(new Notification("probe", "de.obvara.test:type=Probe", 8, "probe notification 8"));
	}

	static TreeItem page(TreeItem[] items, String text) {
		return find(items, text);
	}

	static TreeItem find(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			// Each item is expanded before its children are read, so children filled on expansion
			// are found. The search is depth-first, returns the first match, and returns null when
			// no text matches.
			DialogsProbe.expand(item);
			if (item.getText().equals(text)) {
				return item;
			}
			TreeItem found = find(item.getItems(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The dialog switches pages on the tree's Selection event, which setSelection alone does not
	 * send. The event carries the item because listeners read it from there.
	 */
	static void show(TreeItem item) {
		Tree tree = item.getParent();
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}
}
