// Stands in for org.eclipse.nebula.widgets.pgroup.AbstractGroupStrategy of the Eclipse Nebula
// widgets, which are published only through p2 update sites, not a Maven registry.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws the title bar of a {@link PGroup}.
 */
public abstract class AbstractGroupStrategy {

	/**
	 * Draws the title bar of <code>group</code> into <code>header</code>.
	 */
	public abstract void paint(GC gc, PGroup group, Rectangle header);
}
