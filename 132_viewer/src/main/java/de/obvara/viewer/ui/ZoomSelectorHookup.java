package de.obvara.viewer.ui;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.viewer.model.EnumZoom;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.ui.swing.ZoomSelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Connects a {@link ZoomSelector} to a paged viewer: zoom in and out step through
 * {@link #SCALES}, a fit mode sets the viewer's zoom, a percentage its scale; the viewer's scale
 * is shown in the selector.
 */
public class ZoomSelectorHookup {

	/**
	 * The scales zoom in and zoom out step through.
	 */
	public static final double[] SCALES = new double[] { 0.1, 0.25, 0.5, 0.75,
			1.0, 1.25, 1.5, 2.0, 3.0, 4.0, 6.0, 8.0 };

	/**
	 * Scales closer than this count as equal when stepping.
	 */
	private static final double EPSILON = 0.001;

	/**
	 * The next larger scale of {@link #SCALES}; the largest one stays.
	 */
	public static double nextScale(double scale) {
		// With 1.0 the result is 1.25. With 0.9995, 1.0 lies within EPSILON and is skipped, so the
		// result is also 1.25.
		for (double candidate : SCALES) {
			if (candidate > scale + EPSILON) {
				return candidate;
			}
		}
		// Reached for 8.0 and above; 10.0 also gives 8.0.
		return SCALES[SCALES.length - 1];
	}

	/**
	 * The next smaller scale of {@link #SCALES}; the smallest one stays.
	 */
	public static double previousScale(double scale) {
		// With 1.0 the result is 0.75. Anything at or below 0.1 gives 0.1.
		for (int i = SCALES.length - 1; i >= 0; i--) {
			if (SCALES[i] < scale - EPSILON) {
				return SCALES[i];
			}
		}
		return SCALES[0];
	}

	private final AttributeChangeListener listenScale = new AttributeChangeListener(
			IPagedViewer.ATTR_SCALE) {
		@Override
		public void handleAttributeChange(AttributeChangedEvent event) {
			updateSelector();
		}
	};

	private final ActionListener listenSelector = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			onSelectorAction(e.getActionCommand());
		}
	};

	private final ZoomSelector selector;

	private IPagedViewer<?, ?, ?, ?> viewer;

	public ZoomSelectorHookup(ZoomSelector selector) {
		super();
		this.selector = selector;
		// The selector listener stays for the lifetime of the hookup; only the viewer side is
		// swapped.
		selector.addActionListener(listenSelector);
	}

	public ZoomSelector getSelector() {
		return selector;
	}

	public IPagedViewer<?, ?, ?, ?> getViewer() {
		return viewer;
	}

	protected void onSelectorAction(String command) {
		if (viewer == null) {
			return;
		}
		if (ZoomSelector.CMD_ZOOMIN.equals(command)) {
			// Steps from the viewer's scale, not the shown entry, so a fit mode at scale 0.83
			// zooms in to 1.0 and out to 0.75.
			viewer.setScale(nextScale(viewer.getScale()));
		} else if (ZoomSelector.CMD_ZOOMOUT.equals(command)) {
			viewer.setScale(previousScale(viewer.getScale()));
		} else if (ZoomSelector.CMD_ZOOM.equals(command)) {
			EnumZoom zoom = selector.getSelectedZoom();
			// A fit mode wins, so a mode label never reaches percentage parsing.
			if (zoom != null) {
				viewer.setZoom(zoom);
			} else {
				double scale = selector.getSelectedScale();
				// A non-percentage entry (-1) or "0%" is ignored, and updateSelector below
				// restores the shown value.
				if (scale > 0) {
					viewer.setScale(scale);
				}
			}
		}
		// Replaces the entry, including typed text or a fit mode label, with the viewer's scale as
		// a percentage.
		updateSelector();
	}

	/**
	 * Connect to <code>viewer</code> (<code>null</code> disconnects).
	 */
	public void setViewer(IPagedViewer<?, ?, ?, ?> viewer) {
		// Detach from the old viewer first, so its scale changes no longer reach the selector.
		if (this.viewer != null) {
			this.viewer.removeNotificationListener(AttributeChangedEvent.ID,
					listenScale);
		}
		this.viewer = viewer;
		if (viewer != null) {
			viewer.addNotificationListener(AttributeChangedEvent.ID, listenScale);
		}
		updateSelector();
	}

	protected void updateSelector() {
		// With no viewer the selector shows 100% and is disabled.
		final double scale = viewer == null ? 1.0 : viewer.getScale();
		final boolean enabled = viewer != null;
		// State is read on the calling thread; the Runnable only applies it, on the event dispatch
		// thread.
		Runnable update = new Runnable() {
			@Override
			public void run() {
				selector.setScale(scale);
				selector.setEnabled(enabled);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			update.run();
		} else {
			SwingUtilities.invokeLater(update);
		}
	}

}
