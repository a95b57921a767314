package de.obvara.viewer.ui.swing;

import de.obvara.swing.common.SwingTools;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Toolbar factory base: creates the toolbar and lets the subclass add its entries. Each entry
 * remembers the context (client property {@link #PROP_CONTEXT}) so that shared actions find the
 * object they act on from their event.
 * 
 * @param <C>
 *            the type of the context
 */
public abstract class CommonToolbarFactory<C> implements IToolbarFactory {

	/**
	 * The client property holding the context of a toolbar entry.
	 */
	public static final String PROP_CONTEXT = "context";

	protected CommonToolbarFactory() {
		super();
	}

	/**
	 * Add a button for <code>action</code> acting on <code>context</code>.
	 */
	protected JButton addButton(JToolBar toolbar, Action action, C context) {
		// The button takes its text, icon and enabled state from the action.
		JButton button = new JButton(action);
		initButton(button, context);
		toolbar.add(button);
		return button;
	}

	protected void addSeparator(JToolBar toolbar) {
		toolbar.addSeparator();
	}

	/**
	 * Add a toggle button for <code>action</code> acting on <code>context</code>.
	 */
	protected JToggleButton addToggleButton(JToolBar toolbar, Action action,
			C context) {
		JToggleButton button = new JToggleButton(action);
		initButton(button, context);
		toolbar.add(button);
		return button;
	}

	@Override
	@SuppressWarnings("unchecked")
	public JToolBar createToolbar(Object context) {
		JToolBar toolbar = new JToolBar();
		// A non-floatable toolbar cannot be dragged out of the window.
		toolbar.setFloatable(false);
		// The cast is unchecked, so a context of the wrong type fails only where it is used as C.
		customizeToolbar(toolbar, (C) context);
		return toolbar;
	}

	/**
	 * Add the entries of the toolbar.
	 */
	protected abstract void customizeToolbar(JToolBar toolbar, C context);

	/**
	 * @return the context of the toolbar entry that sent <code>event</code>
	 */
	@SuppressWarnings("unchecked")
	protected C getContext(ActionEvent event) {
		Object source = event.getSource();
		if (source instanceof JComponent) {
			// Null for sources that are not JComponents or were not set up through initButton.
			return (C) ((JComponent) source).getClientProperty(PROP_CONTEXT);
		}
		return null;
	}

	/**
	 * @param name
	 *            the resource name of the icon, relative to the package of the factory class
	 * @return the icon or <code>null</code> if there is none
	 */
	protected Icon getIcon(String name) {
		// getClass() is the concrete subclass, so icons are looked up in the subclass's package.
		return SwingTools.getIcon(name, getClass(), null);
	}

	/**
	 * Icon buttons show the label as tool tip only.
	 */
	protected void initButton(AbstractButton button, C context) {
		// Set on every entry so that getContext finds it from the event source.
		button.putClientProperty(PROP_CONTEXT, context);
		if (button.getIcon() != null) {
			button.setHideActionText(true);
			// With no Action.NAME the button gets no tool tip.
			button.setToolTipText((String) button.getAction().getValue(
					Action.NAME));
		}
		// Clicking the button leaves keyboard focus where it was.
		button.setFocusable(false);
	}

}
