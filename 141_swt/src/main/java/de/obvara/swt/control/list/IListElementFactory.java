package de.obvara.swt.control.list;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Creates the control showing one element of a list composite.
 */
public interface IListElementFactory {

	/**
	 * @return the control for <code>element</code> in <code>parent</code>, or <code>null</code>
	 *         to leave the element out
	 */
	public Control createControl(Composite parent, Object element);

}
