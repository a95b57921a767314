// Stands in for org.eclipse.nebula.widgets.pgroup.PGroup of the Eclipse Nebula widgets, which
// are published only through p2 update sites, not a Maven registry.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A composite with a title bar; clicking the title bar collapses the content to the title bar
 * and expands it again. The layout set by the caller lays out the content below the title bar.
 */
public class PGroup extends Canvas {

	private boolean expanded = true;

	/**
	 * Nebula's PGroup starts with a RectangleGroupStrategy; this stub starts with a
	 * FormGroupStrategy.
	 */
	private AbstractGroupStrategy strategy = new FormGroupStrategy();

	private String text;

	private int togglePosition = SWT.LEFT;

	/**
	 * No toggle renderer is set by default, so no toggle is drawn until one is set. Nebula's
	 * PGroup starts with a chevrons toggle renderer.
	 */
	private AbstractToggleRenderer toggleRenderer;

	public PGroup(Composite parent, int style) {
		super(parent, style);
		addPaintListener(e -> paintHeader(e.gc));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (e.y < getHeaderHeight()) {
					setExpanded(!getExpanded());
				}
			}
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		if (!expanded) {
			size.y = getHeaderHeight();
		}
		return size;
	}

	@Override
	public Rectangle computeTrim(int x, int y, int width, int height) {
		Rectangle trim = super.computeTrim(x, y, width, height);
		trim.y -= getHeaderHeight();
		trim.height += getHeaderHeight();
		return trim;
	}

	@Override
	public Rectangle getClientArea() {
		Rectangle area = super.getClientArea();
		int header = getHeaderHeight();
		area.y += header;
		area.height = expanded ? Math.max(0, area.height - header) : 0;
		return area;
	}

	public boolean getExpanded() {
		return expanded;
	}

	protected int getHeaderHeight() {
		GC gc = new GC(this);
		try {
			return gc.getFontMetrics().getHeight() + 8;
		} finally {
			gc.dispose();
		}
	}

	public AbstractGroupStrategy getStrategy() {
		return strategy;
	}

	public String getText() {
		return text;
	}

	public int getTogglePosition() {
		return togglePosition;
	}

	public AbstractToggleRenderer getToggleRenderer() {
		return toggleRenderer;
	}

	protected void paintHeader(GC gc) {
		if (strategy == null) {
			return;
		}
		Rectangle bounds = super.getClientArea();
		strategy.paint(gc, this, new Rectangle(bounds.x, bounds.y, bounds.width, getHeaderHeight()));
	}

	/**
	 * Shows or hides the content; the parent is laid out again.
	 */
	public void setExpanded(boolean expanded) {
		checkWidget();
		if (this.expanded == expanded) {
			return;
		}
		this.expanded = expanded;
		for (Control child : getChildren()) {
			child.setVisible(expanded);
		}
		getParent().layout(true, true);
		redraw();
	}

	public void setStrategy(AbstractGroupStrategy strategy) {
		this.strategy = strategy;
		redraw();
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	public void setTogglePosition(int togglePosition) {
		this.togglePosition = togglePosition;
		redraw();
	}

	public void setToggleRenderer(AbstractToggleRenderer toggleRenderer) {
		this.toggleRenderer = toggleRenderer;
		redraw();
	}
}
