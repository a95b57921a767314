// Stands in for org.eclipse.nebula.widgets.pgroup.AbstractToggleRenderer of the Eclipse Nebula
// widgets, which are published only through p2 update sites, not a Maven registry.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.graphics.GC;

/**
 * Draws the toggle that expands and collapses a {@link PGroup}.
 */
public abstract class AbstractToggleRenderer {

	/**
	 * Draws the toggle into the square of <code>size</code> at <code>x</code>, <code>y</code>.
	 */
	public abstract void paint(GC gc, int x, int y, int size, boolean expanded);
}
