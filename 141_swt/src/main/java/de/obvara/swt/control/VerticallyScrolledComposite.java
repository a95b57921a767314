package de.obvara.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A scrolled composite that only scrolls vertically: the content always takes the full width and
 * its height follows from that width.
 */
public class VerticallyScrolledComposite extends ScrolledComposite {

	public VerticallyScrolledComposite(Composite parent, int style) {
		// Only a vertical bar is forced. With expandHorizontal and a minimum width of 0, the
		// content always fits the width.
		super(parent, style | SWT.V_SCROLL);
		setExpandHorizontal(true);
		setExpandVertical(true);
		// Scroll step of 16 pixels per arrow click.
		getVerticalBar().setIncrement(16);
		// The content height depends on the width, so it is recomputed on every resize.
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				resizeContent();
			}
		});
	}

	/**
	 * Recompute the height of the content for the current width, after the content changed.
	 */
	public void resizeContent() {
		Control content = getContent();
		if (content == null || content.isDisposed()) {
			return;
		}
		Rectangle area = getClientArea();
		// Height for the current client width: wrapping content grows taller as the view narrows.
		Point size = content.computeSize(area.width, SWT.DEFAULT, true);
		setMinSize(0, size.y);
		if (content instanceof Composite) {
			((Composite) content).layout(true, true);
		}
	}

	@Override
	public void setContent(Control content) {
		super.setContent(content);
		resizeContent();
	}

}
