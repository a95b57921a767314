// Stands in for org.eclipse.nebula.widgets.pgroup.FormGroupStrategy of the Eclipse Nebula
// widgets, which are published only through p2 update sites, not a Maven registry.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * The title bar in the look of forms: the toggle and the title, underlined.
 */
public class FormGroupStrategy extends AbstractGroupStrategy {

	private static final int SPACING = 4;

	public FormGroupStrategy() {
		super();
	}

	@Override
	public void paint(GC gc, PGroup group, Rectangle header) {
		int x = header.x + SPACING;
		int toggleSize = header.height - 2 * SPACING;
		AbstractToggleRenderer renderer = group.getToggleRenderer();
		int textX = x;
		if (renderer != null) {
			int toggleX = group.getTogglePosition() == SWT.RIGHT ? header.x + header.width - SPACING
					- toggleSize : x;
			renderer.paint(gc, toggleX, header.y + SPACING, toggleSize, group.getExpanded());
			if (group.getTogglePosition() != SWT.RIGHT) {
				textX = x + toggleSize + SPACING;
			}
		}
		String text = group.getText();
		if (text != null) {
			Point extent = gc.textExtent(text);
			gc.drawText(text, textX, header.y + (header.height - extent.y) / 2, true);
		}
		gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawLine(header.x, header.y + header.height - 1, header.x + header.width,
				header.y + header.height - 1);
	}
}
