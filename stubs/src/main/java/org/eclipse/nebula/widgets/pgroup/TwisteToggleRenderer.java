// Stands in for org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer of the Eclipse Nebula
// widgets, which are published only through p2 update sites, not a Maven registry.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

/**
 * A twistie: a triangle pointing right when collapsed and down when expanded.
 */
public class TwisteToggleRenderer extends AbstractToggleRenderer {

	public TwisteToggleRenderer() {
		super();
	}

	@Override
	public void paint(GC gc, int x, int y, int size, boolean expanded) {
		int[] points;
		if (expanded) {
			points = new int[] { x, y + size / 4, x + size, y + size / 4, x + size / 2,
					y + size * 3 / 4 };
		} else {
			points = new int[] { x + size / 4, y, x + size * 3 / 4, y + size / 2, x + size / 4,
					y + size };
		}
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		gc.fillPolygon(points);
	}
}
