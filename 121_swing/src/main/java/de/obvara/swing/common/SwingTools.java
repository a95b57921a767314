package de.obvara.swing.common;

import de.obvara.tools.preferences.IPreferences;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * Helpers for Swing user interfaces: root and glass pane lookup, icons from class resources,
 * blur filters, the escape key and the standard spacing of dialogs.
 */
public class SwingTools {

	/**
	 * Image file types tried, in this order, for an icon name without extension.
	 */
	private static final String[] ICON_EXTENSIONS = { ".png", ".gif", ".jpg" };

	private static final String ESC_ACTION = "SwingTools.escape"; //$NON-NLS-1$

	private static final int DEFAULT_FRAME_WIDTH = 800;

	private static final int DEFAULT_FRAME_HEIGHT = 600;

	private static final String PREF_X = "x"; //$NON-NLS-1$

	private static final String PREF_Y = "y"; //$NON-NLS-1$

	private static final String PREF_WIDTH = "width"; //$NON-NLS-1$

	private static final String PREF_HEIGHT = "height"; //$NON-NLS-1$

	/**
	 * Closes the window of container on the escape key, as the close button of its title bar
	 * does (the window's close operation applies).
	 */
	public static void addEscHandler(final RootPaneContainer container) {
		JRootPane rootPane = container.getRootPane();
		// WHEN_IN_FOCUSED_WINDOW makes escape work whichever component in the window has the
		// focus.
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESC_ACTION);
		rootPane.getActionMap().put(ESC_ACTION, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A container that is no window, such as an internal frame, ignores the key.
				if (container instanceof Window) {
					Window window = (Window) container;
					// Posting WINDOW_CLOSING rather than disposing runs the window listeners and
					// the default close operation, as the title bar button does.
					window.dispatchEvent(new WindowEvent(window,
							WindowEvent.WINDOW_CLOSING));
				}
			}
		});
	}

	/**
	 * A frame of the default size, centred on the screen, that closes on the escape key. With
	 * preferences the frame takes the bounds stored there ("x", "y", "width", "height") and
	 * stores its bounds whenever it is moved or resized.
	 */
	public static JFrame createDefaultFrame(final IPreferences preferences) {
		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setSize(DEFAULT_FRAME_WIDTH, DEFAULT_FRAME_HEIGHT);
		// Centres the default size. Stored bounds replace this afterwards, each value falling back
		// on its own to the centred one.
		frame.setLocationRelativeTo(null);
		if (preferences != null) {
			frame.setBounds(preferences.getInt(PREF_X, frame.getX()),
					preferences.getInt(PREF_Y, frame.getY()),
					preferences.getInt(PREF_WIDTH, frame.getWidth()),
					preferences.getInt(PREF_HEIGHT, frame.getHeight()));
			// Every move or resize writes all four values.
			frame.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentMoved(ComponentEvent e) {
					storeBounds(frame, preferences);
				}

				@Override
				public void componentResized(ComponentEvent e) {
					storeBounds(frame, preferences);
				}
			});
		}
		addEscHandler(frame);
		return frame;
	}

	private static void storeBounds(JFrame frame, IPreferences preferences) {
		preferences.put(PREF_X, frame.getX());
		preferences.put(PREF_Y, frame.getY());
		preferences.put(PREF_WIDTH, frame.getWidth());
		preferences.put(PREF_HEIGHT, frame.getHeight());
	}

	/**
	 * Expands every row of the tree, including rows that appear by expanding others.
	 */
	public static void expandAll(JTree tree) {
		// The row count is read on every pass, so rows that appear by expanding are visited as
		// well.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}

	/**
	 * The current glass pane of the context's root pane, or null without root pane.
	 */
	public static Component findGlassPane(Component context) {
		RootPaneContainer rootPane = findRootPane(context);
		if (rootPane == null) {
			return null;
		}
		return rootPane.getGlassPane();
	}

	/**
	 * The root pane container (frame, dialog, applet, ...) that holds the context, the context
	 * itself if it is one, or null.
	 */
	public static RootPaneContainer findRootPane(Component context) {
		// Walks up the parents, starting with the context itself.
		for (Component c = context; c != null; c = c.getParent()) {
			if (c instanceof RootPaneContainer) {
				return (RootPaneContainer) c;
			}
		}
		return null;
	}

	/**
	 * Space around the content of a dialog, in pixels.
	 */
	public static int getBorder() {
		return 10;
	}

	/**
	 * A one dimensional Gaussian blur along x (horizontal) or y. The kernel spans radius pixels on
	 * each side with a standard deviation of a third of the radius; its weights add up to
	 * strength, so a strength above 1 also brightens (e.g. a glow).
	 */
	public static ConvolveOp getGaussianBlurFilter(int radius,
			boolean horizontal, float strength) {
		if (radius < 1) {
			throw new IllegalArgumentException("radius must be >= 1");
		}
		// E.g. radius 3 gives 7 weights with sigma 1, from exp(0) = 1 down to exp(-4.5) ≈ 0.011 at
		// the ends, before scaling.
		int size = radius * 2 + 1;
		float[] data = new float[size];
		float sigma = radius / 3.0f;
		float twoSigmaSquare = 2.0f * sigma * sigma;
		float total = 0.0f;
		for (int i = -radius; i <= radius; i++) {
			float value = (float) Math.exp(-(i * i) / twoSigmaSquare);
			data[i + radius] = value;
			total += value;
		}
		for (int i = 0; i < data.length; i++) {
			// Dividing by total makes the weights add up to 1, and strength then scales them.
			data[i] = data[i] / total * strength;
		}
		Kernel kernel = horizontal ? new Kernel(size, 1, data) : new Kernel(1,
				size, data);
		// EDGE_NO_OP copies the outer radius pixels of each side unblurred.
		return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
	}

	/**
	 * Height of a row of controls in a grid, in pixels.
	 */
	public static int getGridHeight() {
		return 25;
	}

	/**
	 * Horizontal space between controls, in pixels.
	 */
	public static int getHGap() {
		return 5;
	}

	/**
	 * The icon from the resource name (relative to the package of clazz, or absolute with a
	 * leading '/'); without extension .png, .gif and .jpg are tried. Returns defaultIcon when
	 * there is no such resource.
	 */
	public static ImageIcon getIcon(String name, Class<?> clazz,
			ImageIcon defaultIcon) {
		URL url = null;
		// Only a dot in the last path segment counts as an extension, so "a.b/icon" still tries
		// the three types.
		if (name.lastIndexOf('.') > name.lastIndexOf('/')) {
			url = clazz.getResource(name);
		}
		for (int i = 0; url == null && i < ICON_EXTENSIONS.length; i++) {
			url = clazz.getResource(name + ICON_EXTENSIONS[i]);
		}
		if (url == null) {
			return defaultIcon;
		}
		return new ImageIcon(url);
	}

	/**
	 * <code>pixels</code> given for a 96 dpi screen, scaled to the resolution of this screen; on
	 * a headless system the value is returned unchanged.
	 */
	public static int getScaledPixels(int pixels) {
		if (java.awt.GraphicsEnvironment.isHeadless()) {
			return pixels;
		}
		int dpi = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
		if (dpi <= 96) {
			return pixels;
		}
		// Values are only scaled up: e.g. 10 px at 144 dpi gives 15, and at 96 dpi or less they
		// stay as given.
		return Math.round(pixels * dpi / 96f);
	}

	/**
	 * Vertical space between controls, in pixels.
	 */
	public static int getVGap() {
		return 5;
	}

	/**
	 * Makes glassPane the glass pane of the context's root pane; nothing happens without root
	 * pane, or when glassPane already is the glass pane (setting it again would remove and add it).
	 */
	public static void setGlassPane(Component context, Component glassPane) {
		RootPaneContainer rootPane = findRootPane(context);
		if (rootPane == null || rootPane.getGlassPane() == glassPane) {
			return;
		}
		rootPane.setGlassPane(glassPane);
	}

	private SwingTools() {
	}
}
