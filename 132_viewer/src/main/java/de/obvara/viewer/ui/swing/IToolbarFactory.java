package de.obvara.viewer.ui.swing;

import javax.swing.JToolBar;

/**
 * Creates the toolbar of a viewer window.
 */
public interface IToolbarFactory {

	/**
	 * @param context
	 *            the object the toolbar acts on (typically the viewer)
	 * @return the toolbar or <code>null</code> for none
	 */
	public JToolBar createToolbar(Object context);

}
