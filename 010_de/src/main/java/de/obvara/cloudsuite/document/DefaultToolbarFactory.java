package de.obvara.cloudsuite.document;

import de.obvara.viewer.ui.swing.CommonToolbarFactory;

import javax.swing.JToolBar;

/**
 * Toolbar factory that adds no custom toolbar entries.
 * 
 */
public class DefaultToolbarFactory extends CommonToolbarFactory {

	/**
	 * Empty on purpose: the common toolbar stays unchanged.
	 */
	protected void customizeToolbar(JToolBar toolBar, Object viewer) {
	}

}
