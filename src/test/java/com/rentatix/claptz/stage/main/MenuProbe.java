package com.rentatix.claptz.stage.main;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.widget.IWidgetItem;

import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.ITransformationSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Runs the desktop program in this JVM (started by {@link CommonStageTest} in a JVM of its own)
 * and works its menu bar: each step of the system property "probe.steps" ("Menu>Item" or
 * "Menu>Item>select", comma separated) prints whether the last item of that label is enabled and,
 * for "select", selects it and prints the number of windows then, and the page and scale of a
 * paged view. A step "Tool bar>Label" prints whether the tool bar item of that label is enabled.
 * With "probe.wait" the view part of the document opened on the command line is waited for first.
 */
public class MenuProbe extends DesktopProbe {

	public static void main(String[] args) {
		launch(MenuProbe::probe, args);
	}

	static void probe(CommonApplication application) throws Exception {
		IApplicationWindow window = application.getApplicationWindows()[0];
		if (Boolean.getBoolean("probe.wait")) {
			// At most 300 polls of 100 ms, 30 seconds; the steps then run even if no view part has
			// appeared.
			for (int i = 0; i < 300 && window.getViewParts().length == 0; i++) {
				Thread.sleep(100);
			}
		}
		// probe.steps must be set, and each step needs at least "Menu>Item", or parts[1] throws.
		for (String step : System.getProperty("probe.steps").split(",")) {
			String[] parts = step.split(">");
			// The line names only the first two parts: "File>Exit>select" prints as "File>Exit:".
			StringBuilder line = new StringBuilder(parts[0] + ">" + parts[1] + ":");
			display.syncExec(() -> {
				if ("Tool bar".equals(parts[0])) {
					ToolItem tool = toolItem(parts[1]);
					System.out.println(line + " enabled=" + (tool != null && tool.getEnabled()));
					return;
				}
				MenuItem item = item(parts[0], parts[1]);
				line.append(" enabled=" + (item != null && item.getEnabled()));
				// Any third part selects, whatever its text.
				if (parts.length > 2 && item != null) {
					// The selection is sent whether or not the item is enabled.
					item.notifyListeners(SWT.Selection, new Event());
					line.append(" windows=" + application.getApplicationWindows().length);
					// The subject is read after the selection, which may have changed its page or
					// scale.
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
			// An exit selected has stopped the program, so the remaining steps are dropped.
			if (!application.isStarted()) {
				return;
			}
		}
	}

	/**
	 * The item of the main window's tool bars whose widget definition has the label
	 * <code>label</code>, null if there is none; on the display thread.
	 */
	static ToolItem toolItem(String label) {
		for (ToolBar bar : findControls(main, ToolBar.class)) {
			for (ToolItem tool : bar.getItems()) {
				// Tool items are matched by the label of the widget definition in their data, not
				// by their own text.
				Object widgetItem = tool.getData("widgetItem");
				if (widgetItem instanceof IWidgetItem
						&& label.equals(((IWidgetItem) widgetItem).getWidgetDefinition().getLabel())) {
					return tool;
				}
			}
		}
		return null;
	}
}
