package com.rentatix.claptz.stage.main;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.application.interactive.InteractiveApplicationWindow;
import com.rentatix.application.pdf.annotation.kernel.AnnotationEditor;
import com.rentatix.application.pdf.annotation.kernel.AnnotationShapeEditor;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.gedit.GEditControl;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.viewer.model.IPagedViewer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Runs the desktop program in this JVM (started by a test in a JVM of its own) and works it
 * step by step, as a user would, with the steps of the system property "probe.steps" (separated
 * by ";"), printing one line per step:
 * <ul>
 * <li>"menu:File>Item" or "menu:Tools>Sub>Item" selects a menu item (without waiting for it when
 * it opens a dialog: "menuasync:...");</li>
 * <li>"activate:Label" activates the view part of that label (as a click on its tab), "activate:"
 * the last one;</li>
 * <li>"shell:" waits for a dialog and prints its title ("shell:main" turns to the main window),
 * "text:N=value" types into the N-th text field of the dialog, "button:Label" presses its button (turns a check box over), "awtbutton:Label" presses a button of
 * an AWT dialog;</li>
 * <li>"perform:factory|name=value|..." performs a factory on the document of the window, the
 * way the joined menu functors do, "invoke:method|name=value|..." calls a method of the
 * document;</li>
 * <li>"save:path" saves the document of the window (as File › Save as does), "saveresult:path"
 * the document the last "perform" gave,
 * "open:path" opens a file as File › Open... does,
 * "annotation:x,y" double clicks the viewer at that model point and prints the annotation editor
 * then open, "drag:x1,y1,x2,y2[,ctrl]" drags the mouse on the viewer (model points, with the
 * control key),
 * "toolitem:Label" presses the tool bar item of that label in the window,
 * "page:" prints the page the viewer shows (index of count, size) and the number of tabs,
 * "tree:" prints the items of the trees of the window, "treeopen:Label" double clicks an item, "table:" the rows of the tables of the
 * dialog, "labels:" the texts of its labels, "close:" closes the dialog, "closeall:N" the dialogs that show in N tenths of a second, "screenshot:path" takes one.</li>
 * </ul>
 * The view part of the document opened on the command line is activated first (no window manager
 * runs under Xvfb to do it). At the end the program is stopped.
 */
public class ToolsProbe extends DesktopProbe {

	/**
	 * The shell that the last "shell:" step chose. "text", "button", "table", "labels" and "close"
	 * act on it, and it is null before the first "shell:" step.
	 */
	static Shell dialog;

	/**
	 * The result, or the exception, of the last "perform" or "invoke"; "saveresult" saves it.
	 */
	static Object performed;

	public static void main(String[] args) {
		launch(ToolsProbe::probe, args);
	}

	static void probe(CommonApplication application) throws Exception {
		try {
			IApplicationWindow window = application.getApplicationWindows()[0];
			for (int i = 0; i < 100 && window.getViewParts().length == 0; i++) {
				Thread.sleep(100);
			}
			// With no view part after 10 s, the steps run without one activated.
			if (window.getViewParts().length > 0) {
				display.syncExec(() -> ((IActivateDeactivate) window.getViewParts()[0]).activate());
			}
			// Steps are split on ";", so no value can contain one. The property must be set.
			for (String step : System.getProperty("probe.steps").split(";")) {
				// Every step needs a ':'. Only the first one splits, so a value may contain more.
				String kind = step.substring(0, step.indexOf(':'));
				String value = step.substring(step.indexOf(':') + 1);
				// A one-element array, so that code run on the UI thread can set the result. Steps
				// that set nothing print "".
				String[] result = { "" };
				if (kind.equals("menu") || kind.equals("menuasync")) {
					Runnable select = () -> {
						// The menu path is split on ">". A missing or disabled item is reported
						// and not selected.
						MenuItem item = item(value.split(">"));
						result[0] = item == null ? "missing" : "enabled=" + item.getEnabled();
						if (item != null && item.getEnabled()) {
							item.notifyListeners(SWT.Selection, new Event());
						}
					};
					if (kind.equals("menu")) {
						display.syncExec(select);
					} else {
						// Returns without waiting, so an item that opens a modal dialog does not
						// hold up the probe.
						display.asyncExec(select);
					}
				} else if (kind.equals("open")) {
					// File > Open... with the file chosen (without waiting for the dialogs it opens)
					display.asyncExec(() -> ((InteractiveApplicationWindow) window).cmdOpen(value));
				} else if (kind.equals("activate")) {
					// as a click on the tab of the view part
					display.syncExec(() -> {
						// Every part with that label is activated; an empty value matches only the
						// last part.
						for (Object part : window.getViewParts()) {
							// "activate:" activates the last one
							if (((IViewPart) part).getLabel().equals(value) || value.isEmpty()
									&& part == window.getViewParts()[window.getViewParts().length - 1]) {
								((IActivateDeactivate) part).activate();
								result[0] = "activated";
							}
						}
					});
				} else if (kind.equals("shell")) {
					// "shell:main" works in the main window
					dialog = value.equals("main") ? main : waitForDialog();
					display.syncExec(() -> result[0] = dialog.getText());
				} else if (kind.equals("text")) {
					display.syncExec(() -> {
						// The N-th Text field in search order. The value splits at the first "=",
						// so the typed text may contain "=".
						Text text = findControls(dialog, Text.class).get(Integer.parseInt(value.split("=", 2)[0]));
						text.setText(value.split("=", 2)[1]);
						// as typed: the fields check their text on modification, key or focus change
						for (int type : new int[] { SWT.Modify, SWT.KeyDown, SWT.KeyUp, SWT.FocusOut }) {
							// These events are sent so that listeners checking on modify, key or
							// focus change all see the new text.
							text.notifyListeners(type, new Event());
						}
					});
				} else if (kind.equals("button")) {
					display.syncExec(() -> {
						for (Button button : findControls(dialog, Button.class)) {
							// Mnemonic '&' signs are removed before comparing.
							if (button.getText().replace("&", "").equals(value)) {
								result[0] = "enabled=" + button.getEnabled();
								// a click on a check box turns it over
								if ((button.getStyle() & SWT.CHECK) != 0) {
									// The selection is flipped by hand, as a real click would do.
									button.setSelection(!button.getSelection());
								}
								button.notifyListeners(SWT.Selection, new Event());
								// Only the first matching button is pressed.
								return;
							}
						}
						result[0] = "missing";
					});
					waitForIdle();
				} else if (kind.equals("toolitem")) {
					display.syncExec(() -> {
						result[0] = "missing";
						for (ToolBar bar : findControls(main, ToolBar.class)) {
							for (ToolItem item : bar.getItems()) {
								// Only the first matching tool item is pressed, because the result
								// stops being "missing" after it.
								if (item.getText().replace("&", "").equals(value) && result[0].equals("missing")) {
									result[0] = "enabled=" + item.getEnabled();
									item.notifyListeners(SWT.Selection, new Event());
								}
							}
						}
					});
				} else if (kind.equals("awtbutton")) {
					result[0] = pressAwtButton(value);
				} else if (kind.equals("perform") || kind.equals("invoke")) {
					String[] parts = value.split("\\|");
					Args args = Args.create();
					// The window's document is put first, so a "document=" pair overwrites it. The
					// other values stay strings.
					args.put("document", document(window));
					for (int i = 1; i < parts.length; i++) {
						// Each pair splits at its first "="; a pair without one throws.
						args.put(parts[i].split("=", 2)[0], parts[i].split("=", 2)[1]);
					}
					display.syncExec(() -> {
						try {
							// a method of a processor factory gives the processor, which then runs
							performed = kind.equals("perform") ? FunctorTools.perform(parts[0], args)
									: FunctorTools.asResult(document(window).invoke(parts[0], args));
						} catch (Exception e) {
							// The exception is kept as the result so that it gets printed.
							performed = e;
						}
					});
					// Prints "null" when the call gives nothing.
					result[0] = String.valueOf(performed);
				} else if (kind.equals("save") || kind.equals("saveresult")) {
					// "saveresult:" saves the document that the last "perform" gave
					Args args = Args.create();
					args.put("document", kind.equals("save") ? document(window) : performed);
					args.put("locator", new FileLocator(value));
					display.syncExec(() -> {
						try {
							FunctorTools.perform("com.rentatix.application.document.processor.DocumentSaverFactory",
									args);
							result[0] = "saved";
						} catch (Exception e) {
							result[0] = e.toString();
						}
					});
				} else if (kind.equals("tree")) {
					display.syncExec(() -> {
						List<String> items = new ArrayList<>();
						for (Tree tree : findControls(main, Tree.class)) {
							for (TreeItem item : tree.getItems()) {
								// Only two levels: top items and their direct children.
								items.add(item.getText());
								item.setExpanded(true);
								for (TreeItem child : item.getItems()) {
									items.add(child.getText());
								}
							}
						}
						result[0] = String.join("|", items);
					});
				} else if (kind.equals("treeopen")) {
					// a double click on the item of that label of a tree of the window
					display.syncExec(() -> {
						for (Tree tree : findControls(main, Tree.class)) {
							TreeItem item = findItem(tree.getItems(), value);
							if (item != null) {
								tree.setSelection(item);
								// DefaultSelection is what SWT sends for a double click on a tree
								// item.
								tree.notifyListeners(SWT.DefaultSelection, new Event());
								result[0] = "opened";
							}
						}
					});
				} else if (kind.equals("table")) {
					display.syncExec(() -> {
						List<String> items = new ArrayList<>();
						for (Table table : findControls(dialog, Table.class)) {
							for (TableItem item : table.getItems()) {
								// Only the first two columns, as "first=second".
								items.add(item.getText(0) + "=" + item.getText(1));
							}
						}
						result[0] = String.join("|", items);
					});
				} else if (kind.equals("labels")) {
					display.syncExec(() -> result[0] = String.join("|", findControls(dialog,
							org.eclipse.swt.widgets.Label.class).stream().map(org.eclipse.swt.widgets.Label::getText).toList()));
				} else if (kind.equals("close")) {
					display.syncExec(() -> dialog.close());
				} else if (kind.equals("closeall")) {
					// the dialogs a start without "-silent" shows
					closeDialogs(Integer.parseInt(value));
				} else if (kind.equals("aspect")) {
					// the aspect viewer: the aspect whose button has the tip "value" selected, then
					// the label and the renderer controls (with their texts) beside the buttons
					display.syncExec(() -> {
						for (Button button : findControls(main, Button.class)) {
							if (value.equals(button.getToolTipText())) {
								button.setSelection(true);
								button.notifyListeners(SWT.Selection, new Event());
								List<String> shown = new ArrayList<>();
								// The second child of the button's grandparent must be a
								// Composite, or the cast fails.
								for (Control control : ((org.eclipse.swt.widgets.Composite) button.getParent().getParent()
										.getChildren()[1]).getChildren()) {
									// Labels give their text and StyledText gets a prefix. Any
									// other control gives its class name and the texts of the
									// StyledText controls inside it, joined by "/".
									shown.add(control instanceof org.eclipse.swt.widgets.Label
											? ((org.eclipse.swt.widgets.Label) control).getText()
											: control instanceof org.eclipse.swt.custom.StyledText
													? "StyledText=" + ((org.eclipse.swt.custom.StyledText) control).getText()
													: control.getClass().getSimpleName() + "=" + String.join("/",
													findControls(control, org.eclipse.swt.custom.StyledText.class).stream()
															.map(org.eclipse.swt.custom.StyledText::getText).toList()));
								}
								result[0] = String.join("|", shown);
							}
						}
					});
				} else if (kind.equals("page")) {
					// the page the viewer of the window shows: index of count, width x height
					display.syncExec(() -> {
						// The window's subject must be a paged viewer. The sizes are rounded to
						// whole numbers.
						IPagedViewer<?, ?, ?, ?> viewer = (IPagedViewer<?, ?, ?, ?>) window.getSubject();
						result[0] = viewer.getCurrentPageIndex() + " of " + viewer.getPageCount() + ", "
								+ Math.round(viewer.getCurrentPage().getWidth()) + "x"
								+ Math.round(viewer.getCurrentPage().getHeight()) + ", tabs " + window.getViewParts().length;
					});
				} else if (kind.equals("screenshot")) {
					// Runs the external "import" command on the whole root window and waits for it
					// to finish.
					new ProcessBuilder("import", "-window", "root", value).inheritIO().start().waitFor();
				} else if (kind.equals("annotation")) {
					display.syncExec(() -> result[0] = selectAnnotation(window, value.split(",")));
				} else if (kind.equals("drag")) {
					display.syncExec(() -> drag(window, value.split(",")));
				} else if (kind.equals("sleep")) {
					Thread.sleep(Long.parseLong(value));
				}
				// "menuasync" returns right away, without waiting for the UI thread.
				if (!kind.equals("menuasync")) {
					waitForIdle();
				}
				System.out.println("step " + step + ": " + result[0]);
			}
		} finally {
			// Printed even when a step throws, so the caller sees where the output ends.
			System.out.println("probe done");
		}
	}

	/**
	 * The document of the active view part of the window.
	 */
	static IDocument<?> document(IApplicationWindow window) {
		// The window's subject must be a document processor.
		return ((IDocumentProcessor<?, ?, ?>) window.getSubject()).getDocument();
	}

	/**
	 * The canvas of the active view part of the window.
	 */
	static EdgetCanvas canvas(IApplicationWindow window) {
		return ((GEditControl) ((IViewPart) window.getSubject()).getComponent().getImpl()).getCanvas();
	}

	/**
	 * Double clicks the canvas of the window at the model point <code>xy</code> (the mouse events
	 * of SWT, as the canvas gets them); gives the annotation editor then open on the viewer.
	 */
	static String selectAnnotation(IApplicationWindow window, String[] xy) {
		// The order SWT sends for a real double click: move, press and release with count 1, then
		// press, double click and release with count 2.
		int[][] clicks = { { SWT.MouseMove, 0 }, { SWT.MouseDown, 1 }, { SWT.MouseUp, 1 }, { SWT.MouseDown, 2 },
				{ SWT.MouseDoubleClick, 2 }, { SWT.MouseUp, 2 } };
		for (int[] click : clicks) {
			post(canvas(window), click[0], click[1], 0, xy[0], xy[1]);
		}
		// "no editor" when no shape editor opened.
		AnnotationEditor editor = AnnotationEditor.get((IViewer) window.getSubject(), AnnotationShapeEditor.class);
		return editor == null ? "no editor" : editor.getClass().getSimpleName() + " on " + editor.getAnnotation()
				.cosGetSubtype() + " " + editor.getAnnotation().getRectangle().toNormalizedRectangle().getX();
	}

	/**
	 * Drags the mouse on the canvas of the window from the model point (x1, y1) to (x2, y2), with
	 * the control key held if a fifth value "ctrl" is given.
	 */
	static void drag(IApplicationWindow window, String[] values) {
		// The control key is held only if the fifth value is exactly "ctrl".
		int state = values.length > 4 && values[4].equals("ctrl") ? SWT.CTRL : 0;
		// The second number indexes values: 0 gives x1,y1 and 2 gives x2,y2. The sequence is move
		// to the start, press, move to the end, release.
		int[][] points = { { SWT.MouseMove, 0 }, { SWT.MouseDown, 0 }, { SWT.MouseMove, 2 }, { SWT.MouseUp, 2 } };
		for (int[] point : points) {
			post(canvas(window), point[0], 1, state, values[point[1]], values[point[1] + 1]);
		}
	}

	/**
	 * Sends the SWT mouse event <code>type</code> (button 1) to the listeners of the canvas at the
	 * model point (x, y).
	 */
	static void post(EdgetCanvas canvas, int type, int count, int state, String x, String y) {
		// Model to device coordinates through the canvas transform. For example, with a scale of 2
		// and no offset, model (10, 20) lands at (20, 40).
		java.awt.geom.Point2D device = canvas.getTransform().transform(new java.awt.geom.Point2D.Double(
				Double.parseDouble(x), Double.parseDouble(y)), null);
		Event event = new Event();
		// Moves carry no button; every other event uses button 1.
		event.button = type == SWT.MouseMove ? 0 : 1;
		event.count = count;
		event.stateMask = state;
		event.x = (int) Math.round(device.getX());
		event.y = (int) Math.round(device.getY());
		canvas.notifyListeners(type, event);
	}

	static String pressAwtButton(String label) throws Exception {
		// Polls every showing AWT window 300 times at 100 ms, about 30 s, before giving "missing".
		for (int i = 0; i < 300; i++) {
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				if (window.isShowing()) {
					AbstractButton button = findAwtButton(window, label);
					if (button != null) {
						// doClick runs on the AWT event thread, and the call waits for it.
						javax.swing.SwingUtilities.invokeAndWait(button::doClick);
						return "pressed in " + (window instanceof java.awt.Dialog ? ((java.awt.Dialog) window).getTitle()
								: window.getName());
					}
				}
			}
			Thread.sleep(100);
		}
		return "missing";
	}

	static AbstractButton findAwtButton(java.awt.Container container, String label) {
		// Depth first; the first button with exactly that text wins.
		for (java.awt.Component component : container.getComponents()) {
			if (component instanceof AbstractButton && label.equals(((AbstractButton) component).getText())) {
				return (AbstractButton) component;
			}
			if (component instanceof java.awt.Container) {
				AbstractButton found = findAwtButton((java.awt.Container) component, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Lets the user interface thread work off what the last step started.
	 */
	static void waitForIdle() throws InterruptedException {
		// The empty syncExec returns only after the UI thread has run what was queued before it.
		Thread.sleep(300);
		display.syncExec(() -> {
		});
	}
}
