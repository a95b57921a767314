/*
 * Declares expand-all and collapse-all commands for XML viewers, gives each a label from the
 * message bundle, and places a trigger for each in a "view" toolbar group. Both the registered
 * actions and the triggers use the CMD_ constants, so changing a constant affects both. The
 * definitions apply only where the target is an XMLViewer. Each command is an ActionImpl whose id
 * decides its behaviour: perform takes the target viewer from the call context and routes to
 * onExpandAll or onCollapseAll, which delegate to the viewer.
 */
package de.obvara.viewer.xml;

import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.widget.common.CommonWidgetDefinitionsFactory;
import com.rentatix.claptz.common.widget.common.WidgetContributionTools;

import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

/**
 * The definition of widgets for context the
 * {@link de.obvara.viewer.xml.XMLViewer}.
 */
public class WDXMLViewer extends
		CommonWidgetDefinitionsFactory {
	public static final String CMD_EXPANDALL = "expandAll";
	public static final String CMD_COLLAPSEALL = "collapseAll";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected void declareActions(IActionRegistry actionRegistry) {
		ActionImpl collapseAll = new ActionImpl(
				CMD_COLLAPSEALL);
		collapseAll.setLabel(Msg
				.getString("XMLViewerToolbarFactory.CollapseAll.label"));
		actionRegistry.registerAction(collapseAll);
		ActionImpl expandAll = new ActionImpl(CMD_EXPANDALL);
		expandAll.setLabel(Msg
				.getString("XMLViewerToolbarFactory.ExpandAll.label"));
		actionRegistry.registerAction(expandAll);
	}

	@Override
	protected void declareWidgetDefinitionsToolbar(WidgetDefinitionBuilder wddBuilder) {
		wddBuilder.startGroup("view", null);
		wddBuilder.createTrigger(CMD_EXPANDALL);
		wddBuilder.createTrigger(CMD_COLLAPSEALL);
		wddBuilder.endGroup();
	}

	protected void onCollapseAll(XMLViewer viewer) {
		viewer.collapseAll();
	}

	protected void onExpandAll(XMLViewer viewer) {
		viewer.expandAll();
	}
	
	@Override
	protected boolean supports(Object contextObject, Object targetObject) {
		return targetObject instanceof XMLViewer;
	}
	
	public class ActionImpl extends Action {
		public ActionImpl(String id) {
			// ActionImpl is a non-static inner class, so each instance belongs to a factory
			// instance, and that enclosing factory is handed to Action as well.
			super(id, WDXMLViewer.this);
		}

		@Override
		public boolean isEnabled(IFunctorCall context) {
			String id = getId();
			if (id == null) {
				return false;
			} else if (id.equals(CMD_COLLAPSEALL)) {
				return true;
			} else if (id.equals(CMD_EXPANDALL)) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public Object perform(IFunctorCall context) {
			// The target is cast to XMLViewer before the id is checked, relying on supports()
			// having limited these definitions to XMLViewer targets.
			XMLViewer viewer = (XMLViewer) WidgetContributionTools.getTarget(context);
			String id = getId();
			if (id == null) {
				return null;
			} else if (id.equals(CMD_COLLAPSEALL)) {
				onCollapseAll(viewer);
			} else if (id.equals(CMD_EXPANDALL)) {
				onExpandAll(viewer);
			}
			// An unknown id does nothing, and every path returns null.
			return null;
		}
	}
}
