package com.rentatix.claptz.stage.main;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;
import com.rentatix.claptz.common.widget.WidgetTools;


import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Runs the desktop program in this JVM (started by {@link CommonStageTest} in a JVM of its own),
 * closes dialogs that show up, prints what the main window shows (one "key: value" line each),
 * takes a screenshot if the system property "probe.screenshot" names a file, and stops the
 * program.
 */
public class InteractiveProbe extends DesktopProbe {

	public static void main(String[] args) {
		launch(InteractiveProbe::probe, args);
	}

	static void probe(CommonApplication application) throws Exception {
		// dialogs are modal; each is closed as it shows
		System.out.println("dialogs: " + String.join("|", closeDialogs(20)));
		// Run on the display thread, the only thread that may read the widgets.
		display.syncExec(() -> report(main));
		String screenshot = System.getProperty("probe.screenshot");
		if (screenshot != null) {
			// Captures the whole screen with the "import" command, which must be on the path; the
			// probe waits until the file is written.
			new ProcessBuilder("import", "-window", "root", screenshot).inheritIO().start().waitFor();
		}
	}

	/**
	 * Prints the title, the menu bar labels, the controls and the tray menu items; must run on the
	 * display thread.
	 */
	static void report(Shell shell) {
		System.out.println("title: " + shell.getText());
		List<String> menus = new ArrayList<>();
		for (MenuItem item : shell.getMenuBar().getItems()) {
			menus.add(item.getText());
		}
		System.out.println("menubar: " + String.join("|", menus));
		List<String> found = new ArrayList<>();
		collect(shell, found);
		System.out.println("controls: " + String.join("|", found));
		// A pop-up menu of the shell, built from the tray menu's widget definition only to list
		// its items and disposed afterwards.
		Menu tray = new Menu(shell, SWT.POP_UP);
		WidgetTools.build(null, tray, WidgetDefinitionRegistry.get().getWidgetDefinition(
				"com.rentatix.widget.application.traymenu"), null);
		List<String> trayItems = new ArrayList<>();
		for (MenuItem item : tray.getItems()) {
			// Separators are left out of the list.
			if ((item.getStyle() & SWT.SEPARATOR) == 0) {
				trayItems.add(item.getText());
			}
		}
		System.out.println("traymenu: " + String.join("|", trayItems));
		tray.dispose();
	}

	/**
	 * The tool bars (with their item count), labels and combos below <code>control</code>.
	 */
	static void collect(Control control, List<String> found) {
		// Only these three kinds are reported; a tool bar also gives its item count, as in
		// "ToolBar5".
		if (control instanceof ToolBar) {
			found.add("ToolBar" + ((ToolBar) control).getItemCount());
		} else if (control instanceof CCombo) {
			found.add("CCombo");
		} else if (control instanceof Label) {
			found.add("Label");
		}
		// Unlike findControls, this visits hidden children too.
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, found);
			}
		}
	}
}
