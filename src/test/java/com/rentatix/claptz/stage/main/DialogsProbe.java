package com.rentatix.claptz.stage.main;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.application.document.processor.DocumentLoaderFactory;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.developer.explorer.viewer.ObjectExplorer;

import de.obvara.app.activity.common.IComponent;
import de.obvara.app.application.Application;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Runs the desktop program in this JVM (started by {@link DialogsTest} in a JVM of its own) and
 * opens its dialogs: with the system property "probe" set to "explorer" the developer object
 * explorer, set to "shell" the pages of {@link ShellPagesTest}, else the preferences, about and log files dialogs from the menu bar, and the
 * properties dialog of the document the system property "probe.document" names (as the command
 * "Properties" opens it). Prints what each
 * dialog shows (one "key: value" line each), closes it and stops the program.
 */
public class DialogsProbe extends DesktopProbe {

	/**
	 * The object of a root node of the object explorer: the application.
	 */
	public static class ApplicationFunctor implements IFunctor<Object> {
		@Override
		public Object perform(IFunctorCall call) {
			return Application.get();
		}
	}

	/**
	 * A properties page of documents: shows the long name of the document.
	 */
	public static class DocumentPage extends CommonPropertiesPage<IDocument<?>> {
		@Override
		protected void createControl(Composite parent) {
			// The label is the whole page; DialogsTest expects the document's long name in the
			// properties line.
			Label name = new Label(parent, SWT.NONE);
			name.setText(getObject().getLongName());
			setControl(name);
		}
	}

	public static void main(String[] args) {
		launch(DialogsProbe::probe, args);
	}

	/**
	 * The system property "probe" chooses the run; each branch closes the dialogs it opens.
	 */
	static void probe(CommonApplication application) throws Exception {
		if ("shell".equals(System.getProperty("probe"))) {
			ShellPagesTest.probe(application);
		} else if ("explorer".equals(System.getProperty("probe"))) {
			// The dialog is opened on the display thread and then found by polling from this
			// thread.
			display.syncExec(ObjectExplorer::openDialog);
			Shell explorer = waitForDialog();
			display.syncExec(() -> {
				// the root of the test instrument, after those of the class path instruments
				Tree tree = findControl(explorer, Tree.class);
				TreeItem root = tree.getItem(tree.getItemCount() - 1);
				System.out.println("explorer root: " + root.getText());
				System.out.println("explorer children: " + String.join("|", expand(root)));
				explorer.close();
			});
		} else {
			Shell preferences = select("Extras", "Preferences...");
			display.syncExec(() -> {
				// setSelection sends no event, so the listener is notified by hand to show the
				// advanced pages.
				Button advanced = findButton(preferences, "Show advanced settings");
				advanced.setSelection(true);
				advanced.notifyListeners(SWT.Selection, new Event());
				List<String> pages = new ArrayList<>();
				showPages(preferences, findControl(preferences, Tree.class).getItems(), pages);
				System.out.println("preferences: " + preferences.getText() + ": " + String.join("|", pages));
				preferences.close();
			});
			Shell about = select("Help", "About...");
			display.syncExec(() -> {
				List<String> buttons = new ArrayList<>();
				for (Button button : findControls(about, Button.class)) {
					buttons.add(button.getText());
				}
				System.out.println("about: " + about.getText() + ": " + String.join("|", buttons));
				about.close();
			});
			Shell logFiles = select("Help", "Log files...");
			display.syncExec(() -> {
				System.out.println("logfiles: " + logFiles.getText());
				System.out.println("logtext: " + findControl(logFiles, Text.class).getText().trim());
				logFiles.close();
			});
			// no viewer of the build is a view part of the window, so the command "Properties"
			// stays off; the document is loaded and its properties are shown as the command does
			IComponent component = application.getApplicationWindows()[0].getComponent();
			// A one-element array lets the lambda on the display thread hand the document back.
			IDocument<?>[] document = new IDocument<?>[1];
			display.syncExec(() -> {
				try {
					document[0] = (IDocument<?>) FunctorTools.perform(DocumentLoaderFactory.ID,
							Args.createNamed("locator", System.getProperty("probe.document")));
				} catch (FunctorException e) {
					e.printStackTrace(System.out);
				}
			});
			// Asynchronous, so this thread can wait for the dialog and close it.
			display.asyncExec(() -> PropertiesTools.showProperties(component, document[0],
					"Properties of " + document[0].getShortName(), false));
			Shell properties = waitForDialog();
			display.syncExec(() -> {
				List<String> labels = new ArrayList<>();
				// The page title comes first, then the visible labels, including the page's own
				// label with the document name.
				labels.add(findControl(properties, CLabel.class).getText());
				for (Label label : findControls(properties, Label.class)) {
					labels.add(label.getText());
				}
				System.out.println("properties: " + properties.getText() + ": " + String.join("|", labels));
				properties.close();
			});
		}
	}

	/**
	 * Selects each page of the tree and adds the title the dialog shows for it.
	 */
	static void showPages(Shell dialog, TreeItem[] items, List<String> titles) {
		// The children are expanded before the item is selected, so the recursion below sees the
		// items the Expand listener created.
		for (TreeItem item : items) {
			List<String> children = expand(item);
			Tree tree = item.getParent();
			tree.setSelection(item);
			Event event = new Event();
			event.item = item;
			tree.notifyListeners(SWT.Selection, event);
			// The title the dialog shows in its CLabel for the selected page.
			titles.add(findControl(dialog, CLabel.class).getText());
			if (!children.isEmpty()) {
				showPages(dialog, item.getItems(), titles);
			}
		}
	}

	/**
	 * Expands <code>item</code> and returns the texts of its children.
	 */
	static List<String> expand(TreeItem item) {
		Event event = new Event();
		event.item = item;
		// The Expand event is sent by hand because setExpanded notifies no listeners, and lazily
		// filled items get their children from that event.
		item.getParent().notifyListeners(SWT.Expand, event);
		item.setExpanded(true);
		List<String> texts = new ArrayList<>();
		for (TreeItem child : item.getItems()) {
			texts.add(child.getText());
		}
		return texts;
	}
}
