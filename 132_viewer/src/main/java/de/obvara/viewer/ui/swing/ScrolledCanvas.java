package de.obvara.viewer.ui.swing;

import de.obvara.cwt.awt.environment.CwtAwtGraphicsContext;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.viewer.ui.ECursor;
import de.obvara.viewer.ui.IScrolledCanvas;
import de.obvara.viewer.ui.MouseDragEvent;
import de.obvara.viewer.ui.MouseMoveEvent;
import de.obvara.viewer.ui.RenderEvent;
import de.obvara.viewer.ui.ViewLocationEvent;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Swing {@link IScrolledCanvas}: a scroll pane around a panel that is painted by the
 * {@link RenderEvent} listeners.
 */
public class ScrolledCanvas extends JScrollPane implements IScrolledCanvas {

	private static final long serialVersionUID = 1L;

	/**
	 * The panel scrolled in the viewport; painting is delegated to the render listeners.
	 */
	private class Panel extends JComponent {

		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			// Work on a copy so hints and colors set here do not leak into the Graphics Swing
			// passes on to other components.
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				// Only the dirty region is filled; with no clip nothing is filled.
				Rectangle clip = g2.getClipBounds();
				g2.setColor(getBackground());
				if (clip != null) {
					// An opaque component must paint all its pixels, so areas the listeners leave
					// out show the gray background.
					g2.fill(clip);
				}
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				// These are the defaults listeners start with: black for drawing and white for
				// clearing.
				g2.setColor(Color.BLACK);
				g2.setBackground(Color.WHITE);
				// Listeners paint synchronously, before the copy is disposed in finally.
				dispatcher.triggerEvent(new RenderEvent(ScrolledCanvas.this,
						new CwtAwtGraphicsContext(g2)));
			} finally {
				g2.dispose();
			}
		}
	}

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private Dimension lastViewSize;

	private Point lastViewLocation;

	private final Panel panel;

	public ScrolledCanvas() {
		super();
		panel = new Panel();
		panel.setBackground(Color.GRAY);
		panel.setOpaque(true);
		// A zero size leaves nothing to scroll until setPanelSize is called.
		panel.setPreferredSize(new Dimension(0, 0));
		setViewportView(panel);
		// Each arrow or wheel step scrolls 16 pixels.
		getVerticalScrollBar().setUnitIncrement(16);
		getHorizontalScrollBar().setUnitIncrement(16);
		// Initialized before the listener is added, so the first change is compared against the
		// real starting state.
		lastViewLocation = getViewport().getViewPosition();
		lastViewSize = getViewport().getExtentSize();
		getViewport().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				onViewportChanged();
			}
		});
		MouseAdapter mouseListener = new MouseAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				dispatcher.triggerEvent(new MouseDragEvent(ScrolledCanvas.this,
						e.getPoint()));
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				dispatcher.triggerEvent(new MouseMoveEvent(ScrolledCanvas.this,
						e.getPoint()));
			}
		};
		// The listeners sit on the panel, so event points are panel coordinates that include the
		// scroll offset.
		panel.addMouseListener(mouseListener);
		panel.addMouseMotionListener(mouseListener);
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public double getDpi() {
		// In a headless environment Toolkit.getScreenResolution throws HeadlessException, so 96 is
		// assumed.
		if (GraphicsEnvironment.isHeadless()) {
			return 96;
		}
		return Toolkit.getDefaultToolkit().getScreenResolution();
	}

	@Override
	public Dimension getPanelSize() {
		return panel.getPreferredSize();
	}

	@Override
	public Rectangle getViewRect() {
		return getViewport().getViewRect();
	}

	/**
	 * Report a scrolled view location or a changed view size to the listeners.
	 */
	protected void onViewportChanged() {
		JViewport viewport = getViewport();
		Dimension viewSize = viewport.getExtentSize();
		// The viewport also fires for other changes, so only real changes are reported. The size
		// is reported before the location when both change.
		if (!viewSize.equals(lastViewSize)) {
			Dimension oldValue = lastViewSize;
			lastViewSize = viewSize;
			dispatcher.triggerChanged(ATTR_VIEWSIZE, oldValue, viewSize);
		}
		Point viewLocation = viewport.getViewPosition();
		if (!viewLocation.equals(lastViewLocation)) {
			Point oldValue = lastViewLocation;
			lastViewLocation = viewLocation;
			dispatcher.triggerEvent(new ViewLocationEvent(this, oldValue,
					viewLocation));
		}
	}

	@Override
	public void redraw() {
		panel.repaint();
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public void setCursor(ECursor cursor) {
		// Set on the panel only, so the scroll bars keep their own cursor.
		panel.setCursor(Cursor.getPredefinedCursor(cursor.getAwtType()));
	}

	@Override
	public void setPanelSize(Dimension size) {
		// The real size and the viewport's view size are set at once, so a following
		// setViewLocation clamps against the new size. revalidate only schedules the layout.
		panel.setPreferredSize(size);
		panel.setSize(size);
		getViewport().setViewSize(size);
		revalidate();
	}

	@Override
	public void setPanelSizeAndViewLocation(Dimension size, Point location) {
		// Size must come first, so the location is clamped against the new panel size.
		setPanelSize(size);
		setViewLocation(location);
	}

	@Override
	public void setViewLocation(Point location) {
		JViewport viewport = getViewport();
		// With a panel 1000 wide and an extent 400 wide, x is held in 0..600, so 700 becomes 600.
		// If the panel is narrower than the extent, x is 0.
		Dimension panelSize = getPanelSize();
		Dimension extent = viewport.getExtentSize();
		// keep the view within the panel
		int x = Math.max(0, Math.min(location.x, panelSize.width - extent.width));
		int y = Math.max(0, Math.min(location.y, panelSize.height - extent.height));
		viewport.setViewPosition(new Point(x, y));
	}

}
