/*
 * Callback that is given an SWT Menu to add or adjust its items.
 */
package com.rentatix.claptz.tools.ui.swt;

import org.eclipse.swt.widgets.Menu;

public interface IMenuCustomizer {
	public void customizeMenu(Menu menu);
}
