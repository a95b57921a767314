package com.rentatix.claptz.stage.main;

import com.rentatix.application.common.CommonApplication;

import de.obvara.app.application.Application;
import de.obvara.app.application.IApplication;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.component.IStartStop;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Runs the desktop program in this JVM (started by {@link ShellPagesTest} in a JVM of its own)
 * and opens, from the menu bar, the object explorer and the preferences (advanced settings shown),
 * prints what they show and stops the program. Uses the helpers of {@link DialogsProbe}.
 */
public class ShellPagesProbe {

	public static void main(String[] args) {
		Thread probe = new Thread(ShellPagesProbe::probe, "probe");
		probe.setDaemon(true);
		probe.start();
		CommonStage.main(args);
	}

	static void probe() {
		try {
			CommonApplication application = InteractiveProbe.waitForWindow();
			DialogsProbe.display = DisplayProvider.get().getDisplay();
			DialogsProbe.display.syncExec(() -> DialogsProbe.main = ((Control) application.getApplicationWindows()[0]
					.getComponent().getImpl()).getShell());
			Shell explorer = DialogsProbe.select("Help", "Object explorer...");
			DialogsProbe.display.syncExec(() -> {
				for (TreeItem root : DialogsProbe.findControl(explorer, Tree.class).getItems()) {
					System.out.println("explorer root: " + root.getText() + ": "
							+ String.join("|", DialogsProbe.expand(root)));
					for (TreeItem child : root.getItems()) {
						if (child.getText().equals("instruments")) {
							System.out.println("explorer instruments: " + String.join("|", DialogsProbe.expand(child)));
						}
					}
				}
				explorer.close();
			});
			Shell preferences = DialogsProbe.select("Extras", "Preferences...");
			DialogsProbe.display.syncExec(() -> {
				Button advanced = DialogsProbe.findButton(preferences, "Show advanced settings");
				advanced.setSelection(true);
				advanced.notifyListeners(SWT.Selection, new Event());
				List<String> pages = new ArrayList<>();
				DialogsProbe.showPages(preferences, DialogsProbe.findControl(preferences, Tree.class).getItems(), pages);
				System.out.println("preferences: " + String.join("|", pages));
				preferences.close();
			});
		} catch (Exception e) {
			e.printStackTrace(System.out);
		} finally {
			IApplication application = Application.get();
			if (application instanceof IStartStop) {
				((IStartStop) application).stop();
			}
		}
	}
}
