/*
 * Adds collapse-all and expand-all buttons to the main Swing toolbar for XML viewers. Each button
 * is an AbstractAction with a localized label and an icon. When it is pressed, it looks up the
 * XMLViewer from the event through getContext and calls the matching method.
 */
package de.obvara.viewer.xml;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.viewer.ui.swing.CommonToolbarFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JToolBar;

/**
 * The customization of the main toolbar for {@link XMLViewerFactory}
 * processors.
 * 
 */
public class XMLViewerToolbarFactory extends
		CommonToolbarFactory<XMLViewer> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Field initializers run when the factory is constructed. Each customizeToolbar call reuses
	 * these same two action instances.
	 */
	private Action collapseAllAction = new AbstractAction(
			Msg.getString("XMLViewerToolbarFactory.CollapseAll.label"), //$NON-NLS-1$
			getIcon("icons/collapse-all")) { //$NON-NLS-1$
		public void actionPerformed(ActionEvent e) {
			// The viewer is resolved from the event at click time rather than stored in the
			// action, so one action instance can serve every toolbar it is added to.
			getContext(e).collapseAll();
		}
	};

	private Action expandAllAction = new AbstractAction(
			Msg.getString("XMLViewerToolbarFactory.ExpandAll.label"), //$NON-NLS-1$
			getIcon("icons/expand-all")) { //$NON-NLS-1$
		public void actionPerformed(ActionEvent e) {
			getContext(e).expandAll();
		}
	};

	@Override
	protected void customizeToolbar(JToolBar toolBar,
			XMLViewer context) {
		addButton(toolBar, collapseAllAction, context);
		addButton(toolBar, expandAllAction, context);
	}
}
