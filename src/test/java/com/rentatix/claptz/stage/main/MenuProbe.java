package com.rentatix.claptz.stage.main;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.app.application.Application;
import de.obvara.app.application.IApplication;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.component.IStartStop;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.ITransformationSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Runs the desktop program in this JVM (started by {@link CommonStageTest} in a JVM of its own)
 * and works its menu bar: each step of the system property "probe.steps" ("Menu>Item" or
 * "Menu>Item>select", comma separated) prints whether the last item of that label is enabled and,
 * for "select", selects it and prints the number of windows then, and the page and scale of a
 * paged view. With "probe.wait" the view part of the document opened on the command line is
 * waited for first.
 */
public class MenuProbe {

	public static void main(String[] args) {
		Thread probe = new Thread(MenuProbe::probe, "probe");
		probe.setDaemon(true);
		probe.start();
		CommonStage.main(args);
	}

	static MenuItem item(CommonApplication application, String menu, String label) {
		MenuItem found = null;
		for (MenuItem top : ((Control) application.getApplicationWindows()[0].getComponent().getImpl())
				.getShell().getMenuBar().getItems()) {
			if (top.getText().equals(menu)) {
				Menu sub = top.getMenu();
				// the items of a menu are built when it shows
				sub.notifyListeners(SWT.Show, new Event());
				for (MenuItem item : sub.getItems()) {
					if (item.getText().split("\t")[0].equals(label)) {
						found = item;
					}
				}
			}
		}
		return found;
	}

	static void probe() {
		try {
			CommonApplication application = InteractiveProbe.waitForWindow();
			Display display = DisplayProvider.get().getDisplay();
			IApplicationWindow window = application.getApplicationWindows()[0];
			if (Boolean.getBoolean("probe.wait")) {
				for (int i = 0; i < 300 && window.getViewParts().length == 0; i++) {
					Thread.sleep(100);
				}
			}
			for (String step : System.getProperty("probe.steps").split(",")) {
				String[] parts = step.split(">");
				StringBuilder line = new StringBuilder(parts[0] + ">" + parts[1] + ":");
				display.syncExec(() -> {
					MenuItem item = item(application, parts[0], parts[1]);
					line.append(" enabled=" + (item != null && item.getEnabled()));
					if (parts.length > 2 && item != null) {
						item.notifyListeners(SWT.Selection, new Event());
						line.append(" windows=" + application.getApplicationWindows().length);
						if (window.getSubject() instanceof IPagedViewer) {
							IPagedViewer viewer = (IPagedViewer) window.getSubject();
							line.append(" page=" + viewer.getCurrentPageIndex() + " scale="
									+ ((ITransformationSupport) viewer).getScale());
						}
						line.append(" viewparts=" + window.getViewParts().length);
					}
					// printed here, before an exit selected lets the program end
					System.out.println(line);
				});
				if (!application.isStarted()) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		IApplication application = Application.get();
		if (application instanceof IStartStop) {
			((IStartStop) application).stop();
		}
	}
}
