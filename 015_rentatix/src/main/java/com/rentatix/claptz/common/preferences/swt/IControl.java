/*
 * Contract for a preferences widget that is configured from an element, builds its SWT widgets and
 * writes them back.
 */
package com.rentatix.claptz.common.preferences.swt;

import de.obvara.tools.infoset.IElementConfigurable;

import org.eclipse.swt.widgets.Composite;

public interface IControl extends IElementConfigurable {

	public void commit();

	public void createControl(Composite parent);
}
