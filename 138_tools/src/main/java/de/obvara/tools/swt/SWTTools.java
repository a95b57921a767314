package de.obvara.tools.swt;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.enumeration.common.EnumIconSize;

/**
 * Helpers for SWT user interfaces: layouts, shells, images and cursors from class resources,
 * colors and display scaling.
 */
public class SWTTools {

	/**
	 * The color of the application (title bars, gradients); see {@link #getColor(RGB)}.
	 */
	public static final RGB APPLICATION_COLOR = new RGB(0, 84, 147);

	/**
	 * True if SWT runs on GTK.
	 */
	public static final boolean IS_GTK = "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$

	/**
	 * Key of the context object of a control (see {@link #setContext(Control, Object)}).
	 */
	public static final String KEY_CONTEXT = "de.obvara.tools.swt.context"; //$NON-NLS-1$

	/**
	 * Image file types tried, in this order, for a resource name without extension.
	 */
	private static final String[] IMAGE_EXTENSIONS = { ".png", ".gif", ".ico", ".bmp", ".jpg" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * Caches keyed by a list of the lookup arguments; lists compare element by element. Entries
	 * are never removed; a disposed entry is replaced on the next lookup.
	 */
	private static final Map<Object, Image> IMAGES = new HashMap<>();

	private static final Map<Object, Cursor> CURSORS = new HashMap<>();

	private static final Map<Object, Color> COLORS = new HashMap<>();

	/**
	 * <code>bounds</code> (e.g. stored window bounds), moved (and shrunk where needed) onto the
	 * client area of the monitor of <code>display</code> that it overlaps most, or of the
	 * primary monitor. If it lies on no monitor and <code>defaultBounds</code> is given, that is
	 * checked instead.
	 */
	public static java.awt.Rectangle checkRectangleVisibility(Display display,
			java.awt.Rectangle bounds, java.awt.Rectangle defaultBounds) {
		// Converted to SWT to use its intersection; the result is an AWT rectangle again.
		Rectangle swtBounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
		Monitor best = null;
		int bestArea = 0;
		for (Monitor monitor : display.getMonitors()) {
			Rectangle common = monitor.getClientArea().intersection(swtBounds);
			// The monitor with the largest overlap wins; on a tie the first one found is kept.
			int area = common.isEmpty() ? 0 : common.width * common.height;
			if (area > bestArea) {
				bestArea = area;
				best = monitor;
			}
		}
		// Without any overlap, defaultBounds is tried once (passing null ends the recursion);
		// otherwise the primary monitor is used.
		if (best == null) {
			if (defaultBounds != null) {
				return checkRectangleVisibility(display, defaultBounds, null);
			}
			best = display.getPrimaryMonitor();
		}
		Rectangle area = best.getClientArea();
		// First shrinks the size to the area, then moves left or up so the right and bottom edges
		// fit, then clamps the left and top edges. E.g. area 0,0,1920x1080 and bounds
		// 1800,100,400x300 give 1520,100,400x300.
		java.awt.Rectangle result = new java.awt.Rectangle(bounds.x, bounds.y,
				Math.min(bounds.width, area.width), Math.min(bounds.height, area.height));
		if (result.x + result.width > area.x + area.width) {
			result.x = area.x + area.width - result.width;
		}
		if (result.y + result.height > area.y + area.height) {
			result.y = area.y + area.height - result.height;
		}
		result.x = Math.max(result.x, area.x);
		result.y = Math.max(result.y, area.y);
		return result;
	}

	/**
	 * Sets the standard spacing on <code>layout</code> (a grid, row, form or fill layout), and
	 * the standard margins if <code>hasMargins</code> (else none).
	 */
	public static void configureLayout(Layout layout, boolean hasMargins) {
		Point margins = hasMargins ? LayoutConstants.getMargins() : new Point(0, 0);
		Point spacing = LayoutConstants.getSpacing();
		if (layout instanceof GridLayout) {
			GridLayout l = (GridLayout) layout;
			l.marginWidth = margins.x;
			l.marginHeight = margins.y;
			l.horizontalSpacing = spacing.x;
			l.verticalSpacing = spacing.y;
		} else if (layout instanceof RowLayout) {
			RowLayout l = (RowLayout) layout;
			l.marginWidth = margins.x;
			l.marginHeight = margins.y;
			// The side margins are zeroed because RowLayout adds them to marginWidth and
			// marginHeight.
			l.marginLeft = 0;
			l.marginRight = 0;
			l.marginTop = 0;
			l.marginBottom = 0;
			// The spacing follows the direction the row lays out in.
			l.spacing = l.type == SWT.HORIZONTAL ? spacing.x : spacing.y;
		} else if (layout instanceof FormLayout) {
			FormLayout l = (FormLayout) layout;
			l.marginWidth = margins.x;
			l.marginHeight = margins.y;
			// FormLayout has one spacing for both directions; the horizontal value is used. Other
			// layout types are left unchanged.
			l.spacing = spacing.x;
		} else if (layout instanceof FillLayout) {
			FillLayout l = (FillLayout) layout;
			l.marginWidth = margins.x;
			l.marginHeight = margins.y;
			l.spacing = l.type == SWT.HORIZONTAL ? spacing.x : spacing.y;
		}
	}

	/**
	 * Gives <code>shell</code> the images of the application (those of its parent shell, else
	 * the default images of JFace windows) if it has none.
	 */
	public static void configureShell(Shell shell) {
		Image[] images = shell.getImages();
		// Images already set are kept.
		if (images != null && images.length > 0) {
			return;
		}
		if (shell.getParent() instanceof Shell) {
			images = ((Shell) shell.getParent()).getImages();
		}
		if (images == null || images.length == 0) {
			images = Window.getDefaultImages();
		}
		if (images != null && images.length > 0) {
			shell.setImages(images);
		}
	}

	/**
	 * The location that centers <code>shell</code> on its parent shell, or on the primary
	 * monitor.
	 */
	public static Point getCenterLocation(Shell shell) {
		Rectangle area;
		// Centers on the parent only while it is visible; otherwise the primary monitor is used.
		if (shell.getParent() instanceof Shell && ((Shell) shell.getParent()).isVisible()) {
			area = ((Shell) shell.getParent()).getBounds();
		} else {
			area = shell.getDisplay().getPrimaryMonitor().getClientArea();
		}
		Point size = shell.getSize();
		// E.g. a 400x300 shell on area 0,0,1920x1080 goes to 760,390. A shell larger than the area
		// gets a location left of or above it.
		return new Point(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
	}

	/**
	 * The color <code>rgb</code> on the default display; colors are shared and live as long as
	 * the display.
	 */
	public static Color getColor(RGB rgb) {
		Display display = Display.getDefault();
		synchronized (COLORS) {
			// Keyed by display and RGB, so another default display gets its own color.
			Object key = java.util.Arrays.asList(display, rgb);
			Color color = COLORS.get(key);
			// A disposed color is created again and replaces the cached one.
			if (color == null || color.isDisposed()) {
				color = new Color(display, rgb);
				COLORS.put(key, color);
			}
			return color;
		}
	}

	/**
	 * The cursor <code>id</code> (a resource path such as "cursors/select" as seen from
	 * <code>classLoader</code>); without such image the system cursor that the last part of the
	 * id names (arrow, select, move, wait, cross, text, help, hand), else the arrow. Cursors are
	 * shared per display.
	 */
	public static Cursor getCursor(String id, ClassLoader classLoader, Display display) {
		synchronized (CURSORS) {
			Object key = java.util.Arrays.asList(display, classLoader, id);
			Cursor cursor = CURSORS.get(key);
			if (cursor != null && !cursor.isDisposed()) {
				return cursor;
			}
			// Cursor images are looked up without a size suffix and are not scaled.
			ImageData data = loadImageData(id, null, classLoader, null, false);
			if (data != null) {
				// The hot spot is at the image center.
				cursor = new Cursor(display, data, data.width / 2, data.height / 2);
			} else {
				// System cursors belong to the display and are not cached here; they must not be
				// disposed.
				return display.getSystemCursor(getSystemCursorStyle(id));
			}
			CURSORS.put(key, cursor);
			return cursor;
		}
	}

	/**
	 * The height or width in pixels of an icon of <code>size</code>, unscaled.
	 */
	public static int getIconSizePixels(EnumIconSize size) {
		if (size == EnumIconSize.XSMALL) {
			return 12;
		}
		if (size == EnumIconSize.MEDIUM) {
			return 24;
		}
		if (size == EnumIconSize.LARGE) {
			return 32;
		}
		if (size == EnumIconSize.XLARGE) {
			return 48;
		}
		// SMALL and any other value, null included, give 16.
		return 16;
	}

	/**
	 * The pixels of an icon of <code>size</code>, or <code>defaultPixels</code> without size;
	 * scaled to the resolution of <code>device</code> if <code>scale</code>.
	 */
	public static int getIconSizePixels(EnumIconSize size, Device device, int defaultPixels,
			boolean scale) {
		if (size == null) {
			return defaultPixels;
		}
		int pixels = getIconSizePixels(size);
		return scale ? getScaledPixels(device, pixels) : pixels;
	}

	/**
	 * The image <code>name</code> at <code>size</code>, or null if there is none.
	 * <code>name</code> is a resource path, relative to the package of <code>clazz</code> (if
	 * given) or absolute (leading '/', or no class) as seen from <code>classLoader</code>;
	 * without extension a file "name_PIXELS.ext" and then "name.ext" is looked for. The image is
	 * scaled to the icon size; with <code>cache</code> it is shared and must not be disposed.
	 */
	public static Image getImage(String name, Class<?> clazz, ClassLoader classLoader,
			EnumIconSize size, Display display, boolean cache) {
		return getImage(name, clazz, classLoader, size, display, cache, false);
	}

	/**
	 * The image of {@link #getImage(String, Class, ClassLoader, EnumIconSize, Display, boolean)}
	 * in its disabled (grayed) look.
	 */
	public static Image getImageDisabled(String name, Class<?> clazz, ClassLoader classLoader,
			EnumIconSize size, Display display, boolean cache) {
		return getImage(name, clazz, classLoader, size, display, cache, true);
	}

	/**
	 * <code>pixels</code> at 96 dpi scaled to the resolution of <code>device</code>.
	 */
	public static int getScaledPixels(Device device, int pixels) {
		if (device == null) {
			return pixels;
		}
		Point dpi = device.getDPI();
		// Uses the vertical dpi; a missing or non-positive value leaves the pixels unscaled.
		if (dpi == null || dpi.y <= 0) {
			return pixels;
		}
		// Integer arithmetic rounds down: 16 pixels at 144 dpi give 24, at 110 dpi 1760 / 96 = 18.
		return pixels * dpi.y / 96;
	}

	/**
	 * The space between the border of a text field and its text, in pixels.
	 */
	public static Point getTextInsets() {
		return IS_GTK ? new Point(4, 4) : new Point(2, 2);
	}

	/**
	 * The space around a text field that its border takes, in pixels.
	 */
	public static Point getTextOutsets() {
		return IS_GTK ? new Point(2, 2) : new Point(1, 1);
	}

	/**
	 * The image data <code>name</code> (see
	 * {@link #getImage(String, Class, ClassLoader, EnumIconSize, Display, boolean)}) for
	 * <code>size</code> (any size if null), scaled to the icon size if <code>scale</code>; null
	 * if there is none.
	 */
	public static ImageData loadImageData(String name, Class<?> clazz, ClassLoader classLoader,
			EnumIconSize size, boolean scale) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		String[] candidates;
		// A dot after the last slash means the name has an extension, so only that file is tried;
		// a dot in a directory name does not count. E.g. "icons/open" at MEDIUM tries
		// "icons/open_24.png" to "icons/open_24.jpg", then "icons/open.png" to "icons/open.jpg".
		if (name.lastIndexOf('.') > name.lastIndexOf('/')) {
			candidates = new String[] { name };
		} else {
			// Size-specific names come first, then the plain ones; without a size only the plain
			// ones are tried.
			candidates = new String[IMAGE_EXTENSIONS.length * (size == null ? 1 : 2)];
			int i = 0;
			if (size != null) {
				for (String ext : IMAGE_EXTENSIONS) {
					candidates[i++] = name + "_" + getIconSizePixels(size) + ext; //$NON-NLS-1$
				}
			}
			for (String ext : IMAGE_EXTENSIONS) {
				candidates[i++] = name + ext;
			}
		}
		for (String candidate : candidates) {
			URL url = findResource(candidate, clazz, classLoader);
			if (url == null) {
				continue;
			}
			try (InputStream in = url.openStream()) {
				ImageData data = new ImageData(in);
				// Scaled only when asked and a size is given; the target is square, so a
				// non-square image is stretched.
				if (scale && size != null) {
					int pixels = getIconSizePixels(size);
					if (data.width != pixels || data.height != pixels) {
						data = data.scaledTo(pixels, pixels);
					}
				}
				return data;
			} catch (IOException | SWTException e) {
				// not readable, try the next one
			}
		}
		return null;
	}

	/**
	 * Stores <code>context</code> as the context object of <code>control</code> (the object
	 * that controls it), read back with {@link Control#getData(String)} and
	 * {@link #KEY_CONTEXT}.
	 */
	public static void setContext(Control control, Object context) {
		control.setData(KEY_CONTEXT, context);
	}

	/**
	 * Sets the cursor <code>id</code> (see {@link #getCursor(String, ClassLoader, Display)}) on
	 * <code>control</code>.
	 */
	public static void setCursor(Control control, String id, ClassLoader classLoader) {
		control.setCursor(getCursor(id, classLoader, control.getDisplay()));
	}

	/**
	 * Enables or disables <code>control</code> and, for a composite, all controls in it.
	 */
	public static void setEnabled(Control control, boolean enabled) {
		if (control == null || control.isDisposed()) {
			return;
		}
		if (control instanceof Composite) {
			// Children first, then the composite itself; null and disposed controls are skipped.
			for (Control child : ((Composite) control).getChildren()) {
				setEnabled(child, enabled);
			}
		}
		control.setEnabled(enabled);
	}

	/**
	 * Sets <code>value</code> as text of <code>text</code>; null clears it.
	 */
	public static void setText(Text text, String value) {
		text.setText(value == null ? "" : value); //$NON-NLS-1$
	}

	/**
	 * Sets the characters of <code>secret</code> as text of <code>text</code> (e.g. a password
	 * field); null clears it.
	 */
	public static void setText(Text text, Secret secret) {
		if (secret == null) {
			text.setText(""); //$NON-NLS-1$
			return;
		}
		char[] chars = null;
		try {
			// The revealed characters are overwritten afterwards, also on failure; the String
			// handed to the text field is not wiped.
			chars = secret.getChars();
			text.setText(new String(chars));
		} catch (GeneralSecurityException e) {
			// A secret that can't be revealed becomes an unchecked error for the caller.
			throw new IllegalStateException("secret can not be revealed", e); //$NON-NLS-1$
		} finally {
			if (chars != null) {
				java.util.Arrays.fill(chars, ' ');
			}
		}
	}

	/**
	 * The red, green and blue components of <code>rgb</code> between 0 and 1, or null.
	 */
	public static float[] toFloatArray(RGB rgb) {
		if (rgb == null) {
			return null;
		}
		// E.g. APPLICATION_COLOR (0, 84, 147) gives about (0.0, 0.33, 0.58).
		return new float[] { rgb.red / 255f, rgb.green / 255f, rgb.blue / 255f };
	}

	/**
	 * The color of red, green and blue components between 0 and 1 (a single component is a
	 * gray), or null.
	 */
	public static RGB toRGB(float[] values) {
		if (values == null || values.length == 0) {
			return null;
		}
		// With one or two values the first is used as gray and a second is ignored.
		if (values.length < 3) {
			int gray = toByte(values[0]);
			return new RGB(gray, gray, gray);
		}
		return new RGB(toByte(values[0]), toByte(values[1]), toByte(values[2]));
	}

	/**
	 * A key sequence such as "ctrl+shift+S" in the form shown to the user on this platform
	 * ("Ctrl+Shift+S", and "Cmd" for the command key on a Mac).
	 */
	public static String translateModifiers(String shortcut) {
		if (shortcut == null) {
			return null;
		}
		// Only the cocoa platform is treated as a Mac.
		boolean mac = "cocoa".equals(SWT.getPlatform()); //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		// Parts are trimmed; an unknown modifier is kept as written.
		String[] parts = shortcut.split("\\+"); //$NON-NLS-1$
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			String lower = part.toLowerCase(java.util.Locale.ROOT);
			String shown;
			// The last part is always the key, never a modifier; a single letter is upper-cased,
			// e.g. "ctrl+shift+s" gives "Ctrl+Shift+S".
			if (i == parts.length - 1) {
				shown = part.length() == 1 ? part.toUpperCase(java.util.Locale.ROOT) : part;
			} else if ("ctrl".equals(lower) || "control".equals(lower)) { //$NON-NLS-1$ //$NON-NLS-2$
				shown = "Ctrl"; //$NON-NLS-1$
			} else if ("m1".equals(lower)) { //$NON-NLS-1$
				shown = mac ? "Cmd" : "Ctrl"; //$NON-NLS-1$ //$NON-NLS-2$
			} else if ("shift".equals(lower) || "m2".equals(lower)) { //$NON-NLS-1$ //$NON-NLS-2$
				shown = "Shift"; //$NON-NLS-1$
			} else if ("alt".equals(lower) || "m3".equals(lower)) { //$NON-NLS-1$ //$NON-NLS-2$
				shown = "Alt"; //$NON-NLS-1$
			} else if ("command".equals(lower) || "cmd".equals(lower)) { //$NON-NLS-1$ //$NON-NLS-2$
				shown = "Cmd"; //$NON-NLS-1$
			} else if ("m4".equals(lower)) { //$NON-NLS-1$
				shown = mac ? "Ctrl" : part; //$NON-NLS-1$
			} else {
				shown = part;
			}
			if (i > 0) {
				sb.append('+');
			}
			sb.append(shown);
		}
		return sb.toString();
	}

	private static URL findResource(String name, Class<?> clazz, ClassLoader classLoader) {
		URL url = null;
		// First relative to the package of clazz (or absolute with a leading '/'). Then
		// classLoader and the loader of this class are tried, without the leading '/', because
		// ClassLoader resource names are never absolute.
		if (clazz != null) {
			url = clazz.getResource(name);
		}
		String absolute = name.startsWith("/") ? name.substring(1) : name; //$NON-NLS-1$
		if (url == null && classLoader != null) {
			url = classLoader.getResource(absolute);
		}
		if (url == null) {
			url = SWTTools.class.getClassLoader().getResource(absolute);
		}
		return url;
	}

	private static Image getImage(String name, Class<?> clazz, ClassLoader classLoader,
			EnumIconSize size, Display display, boolean cache, boolean disabled) {
		// The key holds every argument that changes the result, so normal and disabled images,
		// sizes and displays are cached apart.
		Object key = java.util.Arrays.asList(name, clazz, classLoader, size, display, disabled);
		if (cache) {
			synchronized (IMAGES) {
				Image image = IMAGES.get(key);
				if (image != null && !image.isDisposed()) {
					return image;
				}
			}
		}
		ImageData data = loadImageData(name, clazz, classLoader, size, true);
		if (data == null) {
			return null;
		}
		Image image = new Image(display, data);
		if (disabled) {
			// The grayed image is a new image, so the source is disposed right away.
			Image gray = new Image(display, image, SWT.IMAGE_DISABLE);
			image.dispose();
			image = gray;
		}
		// Without cache the caller owns the image and must dispose it.
		if (cache) {
			synchronized (IMAGES) {
				IMAGES.put(key, image);
			}
		}
		return image;
	}

	private static int getSystemCursorStyle(String id) {
		// Only the part after the last '/' picks the system cursor; a null id gives the arrow.
		String name = id == null ? "" : id.substring(id.lastIndexOf('/') + 1); //$NON-NLS-1$
		switch (name) {
		case "select": //$NON-NLS-1$
		case "hand": //$NON-NLS-1$
			return SWT.CURSOR_HAND;
		case "move": //$NON-NLS-1$
			return SWT.CURSOR_SIZEALL;
		case "wait": //$NON-NLS-1$
			return SWT.CURSOR_WAIT;
		case "cross": //$NON-NLS-1$
			return SWT.CURSOR_CROSS;
		case "text": //$NON-NLS-1$
			return SWT.CURSOR_IBEAM;
		case "help": //$NON-NLS-1$
			return SWT.CURSOR_HELP;
		default:
			return SWT.CURSOR_ARROW;
		}
	}

	private static int toByte(float value) {
		// Rounds and clamps to 0..255, e.g. 0.5 gives 128 and 1.2 gives 255.
		return Math.max(0, Math.min(255, Math.round(value * 255f)));
	}

	private SWTTools() {
	}
}
