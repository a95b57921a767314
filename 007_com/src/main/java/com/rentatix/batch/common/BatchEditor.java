/*
 * Edits a batch document as a tree and supplies its toolbar, its context menu and the rule for
 * when delete is allowed. A Batch root shows three group nodes in a fixed order: source templates,
 * actions and destination templates. Each group node is created on first request and stored on the
 * batch as an attribute under a private key object, so repeated tree queries return the same
 * instance for that batch. The actions group expands to the batch's action list, and other
 * elements fall back to the inherited children lookup. A new action is built by a factory chosen
 * in a dialog, and its properties are opened right after.
 */
package com.rentatix.batch.common;

import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.document.batch.BatchDocument;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchSourceTemplate;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.tools.dom4j.ElementElementAdapter;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Menu;

public class BatchEditor extends CommonBatchEditor {
	/**
	 * Plain Object instances serve as attribute keys; because they are private, no other code can
	 * use the same keys on a batch.
	 */
	final private static Object ATTR_BATCH_ACTIONS = new Object();
	final private static Object ATTR_BATCH_DESTINATION_TEMPLATES = new Object();
	final private static Object ATTR_BATCH_SOURCE_TEMPLATES = new Object();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public BatchEditor(IFactory factory, BatchDocument document) {
		super(factory, document);
	}

	@Override
	public void addAction() {
		BatchActionFactorySelectionDialog dialog = new BatchActionFactorySelectionDialog(
				getShell());
		// Any result other than OK leaves the batch unchanged.
		if (dialog.open() == Window.OK) {
			IBatchActionFactory factory = dialog.getFactory();
			try {
				// Each new action starts from a fresh, empty "action" element with no parent,
				// which the factory reads through the adapter as its configuration.
				Element actionElement = DocumentHelper
						.createElement("action");
				IBatchAction action = factory
						.createBatchAction(new ElementElementAdapter(
								actionElement, null));
				// The action joins the batch before propertiesElement is called on it.
				getBatch().addAction(action);
				propertiesElement(action, false);

			} catch (BatchException e) {
				// A failed creation is reported with the exception message; nothing was added,
				// because addAction runs only after createBatchAction succeeds.
				Reporter.get().reportError(
						Msg.getString("BatchEditor.error.title"),
						Msg.getString("BatchEditor.error.createaction",
								e.getMessage()), e, 0);
			}

		}
	}

	@Override
	protected Object[] basicGetChildren(Object element) {
		Object[] elements;
		if (element instanceof Batch) {
			List<Object> actions = new ArrayList<Object>();
			// The order of these three adds sets the display order of the groups under the batch.
			actions.add(getBatchSourceTemplates((Batch) element));
			actions.add(getBatchActions((Batch) element));
			actions.add(getBatchDestinationTemplates((Batch) element));
			elements = actions.toArray();
		} else if (element instanceof BatchActions) {
			elements = ((BatchActions) element).getBatch().getActions()
					.toArray();
		} else {
			elements = super.basicGetChildren(element);
		}
		return elements;
	}

	@Override
	protected IWidgetDefinition createToolbarWidget() {
		WidgetDefinition def = new WidgetDefinition(null);
		def.setType("toolitem");
		def.setComposite(true);
		WidgetDefinitionBuilder dcb = new WidgetDefinitionBuilder(
				getActionRegistry(), def);
		// The outer group wraps eight subgroups, each set off by a separator; the trigger names
		// refer to entries in the action registry.
		dcb.startGroup(null, "separator");
		{

			dcb.startGroup(null, "separator");
			{
				dcb.createTrigger("save");
				dcb.createTrigger("saveas");
			}
			dcb.endGroup();

			dcb.startGroup(null, "separator");
			{
				dcb.createTrigger("batchproperties");
			}
			dcb.endGroup();

			dcb.startGroup(null, "separator");
			{
				dcb.createTrigger("addfile");
				dcb.createTrigger("addfolder");
				dcb.createTrigger("addopendocuments");
			}
			dcb.endGroup();

			dcb.startGroup(null, "separator");
			{
				dcb.createTrigger("addaction");
			}
			dcb.endGroup();

			dcb.startGroup(null, "separator");
			{
				dcb.createTrigger("properties");
				dcb.createTrigger("delete");
			}
			dcb.endGroup();

			dcb.startGroup(null, "separator");
			{
				dcb.createTrigger("open");
			}
			dcb.endGroup();

			dcb.startGroup(null, "separator");
			{
				dcb.createTrigger("refresh");
				dcb.createTrigger("start");
				dcb.createTrigger("pause");
				dcb.createTrigger("stop");
			}
			dcb.endGroup();

			dcb.startGroup(null, "separator");
			{
				dcb.createTrigger("showlog");
				dcb.createTrigger("showreport");
			}
			dcb.endGroup();

		}
		dcb.endGroup();

		return (IWidgetDefinition) dcb.getRoot();
	}

	public void customizeMenu(Menu menu) {
		WidgetDefinition def = new WidgetDefinition(null);
		def.setType("menuitem");
		def.addStyle("flat");
		WidgetDefinitionBuilder dcb = new WidgetDefinitionBuilder(
				getActionRegistry(), def);
		// The context menu offers open, delete and explore, then properties after a separator, all
		// as flat menu items built into the given menu.
		dcb.createTrigger("open");
		dcb.createTrigger("delete");
		dcb.createTrigger("explore");
		dcb.startGroup(null, "separator; flat");
		dcb.createTrigger("properties");
		dcb.endGroup();

		WidgetTools.build(null, menu,
				(WidgetDefinition) dcb.getRoot(), null);
	}

	protected BatchActions getBatchActions(Batch batch) {
		// Creates the group on first use and stores it on the batch; the two methods below follow
		// the same pattern with their own keys.
		BatchActions internal = (BatchActions) batch
				.getAttribute(ATTR_BATCH_ACTIONS);
		if (internal == null) {
			internal = new BatchActions(batch);
			batch.setAttribute(ATTR_BATCH_ACTIONS, internal);
		}
		return internal;
	}

	protected BatchDestinationTemplates getBatchDestinationTemplates(
			Batch batch) {
		BatchDestinationTemplates internal = (BatchDestinationTemplates) batch
				.getAttribute(ATTR_BATCH_DESTINATION_TEMPLATES);
		if (internal == null) {
			internal = new BatchDestinationTemplates(batch);
			batch.setAttribute(ATTR_BATCH_DESTINATION_TEMPLATES, internal);
		}
		return internal;
	}

	protected BatchSourceTemplates getBatchSourceTemplates(Batch batch) {
		BatchSourceTemplates internal = (BatchSourceTemplates) batch
				.getAttribute(ATTR_BATCH_SOURCE_TEMPLATES);
		if (internal == null) {
			internal = new BatchSourceTemplates(batch);
			batch.setAttribute(ATTR_BATCH_SOURCE_TEMPLATES, internal);
		}
		return internal;
	}

	@Override
	protected boolean isEnabledDelete() {
		ISelection selection = getSelection();
		// Delete is allowed only when exactly one element is selected and it is a source template
		// or a batch action; any other element, such as a group node, returns false.
		if ((selection == null) || selection.isEmpty()) {
			return false;
		}
		if (selection.getSize() > 1) {
			return false;
		}
		Object selected = selection.getFirstElement();
		if (selected instanceof BatchSourceTemplate) {
			return true;
		}
		if (selected instanceof IBatchAction) {
			return true;
		}
		return false;
	}
}
