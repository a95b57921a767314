package de.obvara.cwt.image.svg;

import de.obvara.tools.locator.ILocator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An SVG drawing read into painted shapes. The basic shapes (rect, circle, ellipse, line,
 * polyline, polygon), paths (straight lines and Bezier curves; arcs as lines), groups and the
 * transform, fill, stroke and stroke-width properties (as attributes or in style) are
 * understood; everything else is ignored.
 */
public class Svg {

	/**
	 * A shape with its paint, in user units of the drawing.
	 */
	public static class Element2D {

		private final Color fill;

		private final Shape shape;

		private final Color stroke;

		private final float strokeWidth;

		Element2D(Shape shape, Color fill, Color stroke, float strokeWidth) {
			this.shape = shape;
			this.fill = fill;
			this.stroke = stroke;
			this.strokeWidth = strokeWidth;
		}

		/**
		 * @return the fill color, <code>null</code> for none
		 */
		public Color getFill() {
			return fill;
		}

		public Shape getShape() {
			return shape;
		}

		/**
		 * @return the stroke color, <code>null</code> for none
		 */
		public Color getStroke() {
			return stroke;
		}

		public BasicStroke getStrokeStyle() {
			return new BasicStroke(strokeWidth);
		}
	}

	private static final Map<String, Color> COLORS = new HashMap<String, Color>();

	/**
	 * Signed decimals with an optional exponent, such as "-2.", ".5" or "1e-3". Everything else
	 * separates numbers, so "10-5" reads as 10 and -5.
	 */
	private static final Pattern NUMBER = Pattern
			.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

	static {
		COLORS.put("black", Color.BLACK);
		COLORS.put("white", Color.WHITE);
		COLORS.put("red", Color.RED);
		COLORS.put("green", new Color(0, 128, 0));
		COLORS.put("lime", Color.GREEN);
		COLORS.put("blue", Color.BLUE);
		COLORS.put("yellow", Color.YELLOW);
		COLORS.put("gray", Color.GRAY);
		COLORS.put("grey", Color.GRAY);
		COLORS.put("silver", Color.LIGHT_GRAY);
		COLORS.put("orange", Color.ORANGE);
		COLORS.put("navy", new Color(0, 0, 128));
		COLORS.put("maroon", new Color(128, 0, 0));
		COLORS.put("purple", new Color(128, 0, 128));
		COLORS.put("teal", new Color(0, 128, 128));
		COLORS.put("olive", new Color(128, 128, 0));
		COLORS.put("aqua", Color.CYAN);
		COLORS.put("fuchsia", Color.MAGENTA);
	}

	/**
	 * Read the drawing at <code>locator</code>.
	 */
	public static Svg createFromLocator(ILocator locator) throws IOException {
		InputStream is = locator.getInputStream();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Keeps the parser from loading external DTDs and entities while reading. A parser
			// without these features fails with ParserConfigurationException, which is reported as
			// IOException.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Element root = builder.parse(is).getDocumentElement();
			// The parser is namespace aware, so a prefixed svg root is accepted by its local name.
			if (!"svg".equals(root.getLocalName())) {
				throw new IOException("no SVG drawing");
			}
			Svg svg = new Svg();
			svg.read(root);
			return svg;
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			// The stream is closed on every path, including parse failures.
			is.close();
		}
	}

	/**
	 * Null or text with no numbers gives an empty array; units such as "px" are skipped.
	 */
	private static double[] numbers(String text) {
		List<Double> values = new ArrayList<Double>();
		if (text != null) {
			Matcher m = NUMBER.matcher(text);
			while (m.find()) {
				values.add(Double.parseDouble(m.group()));
			}
		}
		double[] result = new double[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i);
		}
		return result;
	}

	/**
	 * Null keeps current, which gives inheritance. "none" and "transparent" give null, meaning no
	 * paint. Unreadable values also keep current.
	 */
	static Color parseColor(String value, Color current) {
		if (value == null) {
			return current;
		}
		String v = value.trim().toLowerCase(Locale.ROOT);
		if (v.equals("none") || v.equals("transparent")) {
			return null;
		}
		if (v.startsWith("#")) {
			String hex = v.substring(1);
			if (hex.length() == 3) {
				// "#f80" widens to "ff8800".
				hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1)
						+ hex.charAt(2) + hex.charAt(2);
			}
			try {
				// Color(int) ignores any alpha bits. Values that do not fit an int keep current.
				return new Color(Integer.parseInt(hex, 16));
			} catch (NumberFormatException e) {
				return current;
			}
		}
		if (v.startsWith("rgb(")) {
			double[] c = numbers(v);
			if (c.length >= 3) {
				// Components are truncated to int.
				return new Color((int) c[0], (int) c[1], (int) c[2]);
			}
		}
		Color named = COLORS.get(v);
		return named == null ? current : named;
	}

	private static double value(Element element, String name) {
		double[] n = numbers(element.getAttribute(name));
		// A missing attribute reads as "" and thus 0; for "10px" only 10 is kept.
		return n.length == 0 ? 0 : n[0];
	}

	private final List<Element2D> elements = new ArrayList<Element2D>();

	private double height;

	private Rectangle2D viewBox;

	private double width;

	protected Svg() {
		super();
	}

	/**
	 * @return the painted shapes in drawing order
	 */
	public List<Element2D> getElements() {
		return Collections.unmodifiableList(elements);
	}

	public double getHeight() {
		return height;
	}

	/**
	 * @return the transformation from user units to the drawing size (view box to width and
	 *         height)
	 */
	public AffineTransform getViewTransform() {
		AffineTransform tx = new AffineTransform();
		// An absent or empty view box leaves the identity. A box of 0 0 50 50 with width 100
		// scales by 2 after shifting the box origin to 0.
		if (viewBox != null && viewBox.getWidth() > 0 && viewBox.getHeight() > 0) {
			tx.scale(width / viewBox.getWidth(), height / viewBox.getHeight());
			tx.translate(-viewBox.getX(), -viewBox.getY());
		}
		return tx;
	}

	public double getWidth() {
		return width;
	}

	/**
	 * Each command letter takes the numbers up to the next letter. Several groups of step numbers
	 * repeat the command, and leftover numbers are ignored. Relative groups use the current point
	 * reached by the group before.
	 */
	private Shape parsePath(String d) {
		Path2D.Double path = new Path2D.Double();
		Matcher m = Pattern.compile("([MmLlHhVvCcSsQqTtAaZz])([^MmLlHhVvCcSsQqTtAaZz]*)").matcher(
				d == null ? "" : d);
		double cx = 0;
		double cy = 0;
		double lastCtrlX = 0;
		double lastCtrlY = 0;
		double startX = 0;
		double startY = 0;
		while (m.find()) {
			char cmd = m.group(1).charAt(0);
			boolean rel = Character.isLowerCase(cmd);
			double[] a = numbers(m.group(2));
			char upper = Character.toUpperCase(cmd);
			// Numbers per repetition: M, L and T take 2; H and V take 1; C takes 6; S and Q take
			// 4; A takes 7.
			int step = upper == 'M' || upper == 'L' || upper == 'T' ? 2 : upper == 'H'
					|| upper == 'V' ? 1 : upper == 'C' ? 6 : upper == 'S' || upper == 'Q' ? 4
					: upper == 'A' ? 7 : 0;
			// Z returns the current point to the start of the subpath, as later relative commands
			// expect.
			if (upper == 'Z') {
				path.closePath();
				cx = startX;
				cy = startY;
				continue;
			}
			for (int i = 0; i + step <= a.length; i += step) {
				double ox = rel ? cx : 0;
				double oy = rel ? cy : 0;
				switch (upper) {
				case 'M':
					if (i == 0) {
						cx = ox + a[i];
						cy = oy + a[i + 1];
						path.moveTo(cx, cy);
						startX = cx;
						startY = cy;
					} else {
						cx = ox + a[i];
						cy = oy + a[i + 1];
						path.lineTo(cx, cy);
					}
					// Non-curve commands set the last control point to the current point, so a
					// following S reflects to the current point itself.
					lastCtrlX = cx;
					lastCtrlY = cy;
					break;
				case 'L':
				// Smooth quadratics are drawn as straight lines to their end point.
				case 'T':
					cx = ox + a[i];
					cy = oy + a[i + 1];
					path.lineTo(cx, cy);
					lastCtrlX = cx;
					lastCtrlY = cy;
					break;
				case 'H':
					cx = (rel ? cx : 0) + a[i];
					path.lineTo(cx, cy);
					lastCtrlX = cx;
					lastCtrlY = cy;
					break;
				case 'V':
					cy = (rel ? cy : 0) + a[i];
					path.lineTo(cx, cy);
					lastCtrlX = cx;
					lastCtrlY = cy;
					break;
				case 'C':
					path.curveTo(ox + a[i], oy + a[i + 1], ox + a[i + 2], oy + a[i + 3], ox
							+ a[i + 4], oy + a[i + 5]);
					lastCtrlX = ox + a[i + 2];
					lastCtrlY = oy + a[i + 3];
					cx = ox + a[i + 4];
					cy = oy + a[i + 5];
					break;
				case 'S':
					// The first control point reflects the previous one through the current point:
					// control (4,0) with current (5,0) gives (6,0).
					double rx = 2 * cx - lastCtrlX;
					double ry = 2 * cy - lastCtrlY;
					path.curveTo(rx, ry, ox + a[i], oy + a[i + 1], ox + a[i + 2], oy + a[i + 3]);
					lastCtrlX = ox + a[i];
					lastCtrlY = oy + a[i + 1];
					cx = ox + a[i + 2];
					cy = oy + a[i + 3];
					break;
				case 'Q':
					path.quadTo(ox + a[i], oy + a[i + 1], ox + a[i + 2], oy + a[i + 3]);
					lastCtrlX = ox + a[i];
					lastCtrlY = oy + a[i + 1];
					cx = ox + a[i + 2];
					cy = oy + a[i + 3];
					break;
				case 'A':
					// arcs are drawn as straight lines to their end point
					cx = ox + a[i + 5];
					cy = oy + a[i + 6];
					path.lineTo(cx, cy);
					lastCtrlX = cx;
					lastCtrlY = cy;
					break;
				default:
					break;
				}
			}
		}
		return path;
	}

	private AffineTransform parseTransform(String value) {
		AffineTransform tx = new AffineTransform();
		if (value == null || value.length() == 0) {
			return tx;
		}
		// Functions are concatenated left to right, so in "translate(10) scale(2)" points are
		// scaled first. Unknown functions are ignored.
		Matcher m = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)").matcher(value);
		while (m.find()) {
			double[] a = numbers(m.group(2));
			switch (m.group(1)) {
			case "translate":
				tx.translate(a.length > 0 ? a[0] : 0, a.length > 1 ? a[1] : 0);
				break;
			case "scale":
				// A single value scales both axes; no value means 1.
				tx.scale(a.length > 0 ? a[0] : 1, a.length > 1 ? a[1] : a.length > 0 ? a[0] : 1);
				break;
			case "rotate":
				if (a.length >= 3) {
					// Rotates about (cx, cy). Two numbers are ignored.
					tx.rotate(Math.toRadians(a[0]), a[1], a[2]);
				} else if (a.length == 1) {
					tx.rotate(Math.toRadians(a[0]));
				}
				break;
			case "matrix":
				if (a.length == 6) {
					// AffineTransform(double[]) takes m00 m10 m01 m11 m02 m12, the same order as
					// SVG a b c d e f.
					tx.concatenate(new AffineTransform(a));
				}
				break;
			default:
				break;
			}
		}
		return tx;
	}

	private Path2D polyline(Element element, boolean close) {
		double[] p = numbers(element.getAttribute("points"));
		Path2D.Double path = new Path2D.Double();
		// An odd trailing number is ignored.
		for (int i = 0; i + 1 < p.length; i += 2) {
			if (i == 0) {
				path.moveTo(p[i], p[i + 1]);
			} else {
				path.lineTo(p[i], p[i + 1]);
			}
		}
		if (close) {
			path.closePath();
		}
		return path;
	}

	protected void read(Element root) {
		double[] box = numbers(root.getAttribute("viewBox"));
		// The view box is used only with exactly four numbers.
		if (box.length == 4) {
			viewBox = new Rectangle2D.Double(box[0], box[1], box[2], box[3]);
		}
		// An absent or percentage width falls back to the view box width, then to 100; height
		// works the same way.
		width = root.hasAttribute("width") && !root.getAttribute("width").endsWith("%") ? value(
				root, "width") : viewBox != null ? viewBox.getWidth() : 100;
		height = root.hasAttribute("height") && !root.getAttribute("height").endsWith("%") ? value(
				root, "height") : viewBox != null ? viewBox.getHeight() : 100;
		// The root starts with a black fill, no stroke and a stroke width of 1.
		readChildren(root, new AffineTransform(), Color.BLACK, null, 1);
	}

	private void readChildren(Element parent, AffineTransform tx, Color fill, Color stroke,
			float strokeWidth) {
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				readElement((Element) node, tx, fill, stroke, strokeWidth);
			}
		}
	}

	private void readElement(Element element, AffineTransform parentTx, Color parentFill,
			Color parentStroke, float parentStrokeWidth) {
		Map<String, String> props = new HashMap<String, String>();
		for (String name : new String[] { "fill", "stroke", "stroke-width" }) {
			if (element.hasAttribute(name)) {
				props.put(name, element.getAttribute(name));
			}
		}
		// Style declarations are read after the attributes, so they win.
		for (String declaration : element.getAttribute("style").split(";")) {
			int colon = declaration.indexOf(':');
			if (colon > 0) {
				props.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1)
						.trim());
			}
		}
		// Absent properties inherit from the parent.
		Color fill = props.containsKey("fill") ? parseColor(props.get("fill"), parentFill)
				: parentFill;
		Color stroke = props.containsKey("stroke") ? parseColor(props.get("stroke"), parentStroke)
				: parentStroke;
		float strokeWidth = parentStrokeWidth;
		if (props.containsKey("stroke-width")) {
			double[] w = numbers(props.get("stroke-width"));
			if (w.length > 0) {
				strokeWidth = (float) w[0];
			}
		}
		// Copied so siblings do not see this element's transform.
		AffineTransform tx = new AffineTransform(parentTx);
		tx.concatenate(parseTransform(element.getAttribute("transform")));
		Shape shape = null;
		// Nodes without a namespace have no local name, hence the tag name fallback.
		switch (element.getLocalName() == null ? element.getTagName() : element.getLocalName()) {
		case "g":
		// Links are read like groups, so their children are drawn.
		case "a":
			readChildren(element, tx, fill, stroke, strokeWidth);
			return;
		case "rect":
			double rx = value(element, "rx");
			// ry defaults to rx. RoundRectangle2D takes arc diameters, hence 2 * rx.
			double ry = element.hasAttribute("ry") ? value(element, "ry") : rx;
			shape = rx > 0 || ry > 0 ? new RoundRectangle2D.Double(value(element, "x"), value(
					element, "y"), value(element, "width"), value(element, "height"), 2 * rx,
					2 * ry) : new Rectangle2D.Double(value(element, "x"), value(element, "y"),
					value(element, "width"), value(element, "height"));
			break;
		case "circle":
			double r = value(element, "r");
			shape = new Ellipse2D.Double(value(element, "cx") - r, value(element, "cy") - r, 2 * r,
					2 * r);
			break;
		case "ellipse":
			double erx = value(element, "rx");
			double ery = value(element, "ry");
			shape = new Ellipse2D.Double(value(element, "cx") - erx, value(element, "cy") - ery,
					2 * erx, 2 * ery);
			break;
		case "line":
			shape = new Line2D.Double(value(element, "x1"), value(element, "y1"), value(element,
					"x2"), value(element, "y2"));
			// Lines are never filled, whatever fill they inherit.
			fill = null;
			break;
		case "polyline":
			shape = polyline(element, false);
			break;
		case "polygon":
			shape = polyline(element, true);
			break;
		case "path":
			shape = parsePath(element.getAttribute("d"));
			break;
		default:
			// Other elements and their children, such as defs or text, are skipped.
			return;
		}
		// Shapes are stored already transformed. The stroke width scales by sqrt(|det|): scale(2)
		// doubles it, and scale(4,1) also doubles it.
		elements.add(new Element2D(tx.createTransformedShape(shape), fill, stroke,
				(float) (strokeWidth * Math.sqrt(Math.abs(tx.getDeterminant())))));
	}

}
