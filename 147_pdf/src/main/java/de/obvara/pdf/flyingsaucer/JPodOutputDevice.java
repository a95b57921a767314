package de.obvara.pdf.flyingsaucer;

import de.obvara.pdf.app.image.PDImageFactory;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.flyingsaucer.replace.JPodReplacedElement;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.FontOutlet;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.yalf.api.Level;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints.Key;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import org.xhtmlrenderer.css.parser.FSCMYKColor;
import org.xhtmlrenderer.css.parser.FSColor;
import org.xhtmlrenderer.css.parser.FSRGBColor;
import org.xhtmlrenderer.css.constants.IdentValue;
import org.xhtmlrenderer.css.value.FontSpecification;
import org.xhtmlrenderer.extend.FSImage;
import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.render.AbstractOutputDevice;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.render.FSFont;
import org.xhtmlrenderer.render.InlineLayoutBox;
import org.xhtmlrenderer.render.InlineText;
import org.xhtmlrenderer.render.RenderingContext;
import org.xhtmlrenderer.swing.AWTFSFont;
import org.xhtmlrenderer.swing.AWTFSImage;
import org.xhtmlrenderer.swing.ImageReplacedElement;

/**
 * The flying saucer output device that paints a page onto a PDF page. Layout units are points
 * with the origin at the top left; {@link #getTransform()} maps them to the page's user space.
 * Text is shown in the standard PDF fonts (serif, sans serif, monospaced) matching the layout
 * fonts.
 */
public class JPodOutputDevice extends AbstractOutputDevice {

	/**
	 * Kept in page user space, so a later translate leaves it valid; getClip maps it back through
	 * the current transform.
	 */
	private Area clip;

	/**
	 * The number of graphics states pushed for clipping.
	 */
	private int clipDepth = 0;

	private FSColor color = new FSRGBColor(0, 0, 0);

	private CSCreator creator;

	private FSFont font;

	private IFontFactory fontFactory;

	/**
	 * Keyed by base font and style, e.g. "Helvetica-Bold", or "Times-null" for regular.
	 */
	private final Map<String, PDFont> fonts = new HashMap<>();

	/**
	 * Keyed by instance, not by equals, so each Image object is converted and embedded once for
	 * the life of the device, across all pages.
	 */
	private final Map<Image, PDImage> images = new IdentityHashMap<>();

	private PDPage page;

	private final Map<Key, Object> renderingHints = new HashMap<>();

	private Stroke stroke = new BasicStroke(1f);

	private AffineTransform transform = new AffineTransform();

	public JPodOutputDevice() {
		super();
	}

	/**
	 * Only RGB and CMYK colors are set; any other kind leaves the current PDF color as it is. RGB
	 * 0..255 maps to 0..1, e.g. 128 gives about 0.502.
	 */
	protected void applyColor(boolean fill) {
		if (color instanceof FSRGBColor) {
			FSRGBColor rgb = (FSRGBColor) color;
			float r = rgb.getRed() / 255f;
			float g = rgb.getGreen() / 255f;
			float b = rgb.getBlue() / 255f;
			if (fill) {
				creator.setNonStrokeColorRGB(r, g, b);
			} else {
				creator.setStrokeColorRGB(r, g, b);
			}
		} else if (color instanceof FSCMYKColor) {
			FSCMYKColor cmyk = (FSCMYKColor) color;
			if (fill) {
				creator.setNonStrokeColorCMYK(cmyk.getCyan(), cmyk.getMagenta(), cmyk.getYellow(), cmyk.getBlack());
			} else {
				creator.setStrokeColorCMYK(cmyk.getCyan(), cmyk.getMagenta(), cmyk.getYellow(), cmyk.getBlack());
			}
		}
	}

	protected void applyStroke() {
		// Other stroke kinds leave the width and dash of the content stream unchanged.
		if (stroke instanceof BasicStroke) {
			BasicStroke basic = (BasicStroke) stroke;
			// Layout units to points: with scale 0.05, a width of 20 units is 1 point.
			creator.setLineWidth((float) (basic.getLineWidth() * getScale()));
			float[] dash = basic.getDashArray();
			if (dash != null) {
				float[] scaled = new float[dash.length];
				for (int i = 0; i < dash.length; i++) {
					scaled[i] = (float) (dash[i] * getScale());
				}
				creator.setDash(scaled, (float) (basic.getDashPhase() * getScale()));
			} else {
				// The empty array resets to a solid line; otherwise the last dash would stay in
				// the graphics state.
				creator.setDash(new float[0], 0);
			}
		}
	}

	/**
	 * Start painting onto <code>page</code> with <code>creator</code>; layout units are
	 * <code>1 / scale</code> points from the top of the page, which is <code>pageHeight</code>
	 * points high.
	 */
	public void beginPage(PDPage page, CSCreator creator, float pageHeight, double scale) {
		this.page = page;
		this.creator = creator;
		// Flips y: layout y = 0 is the top of the page. With scale 0.05 and pageHeight 842, layout
		// (0, 200) maps to (0, 832).
		this.transform = new AffineTransform(scale, 0, 0, -scale, 0, pageHeight);
		this.clip = null;
		this.clipDepth = 0;
	}

	@Override
	public void clip(Shape shape) {
		if (shape == null) {
			return;
		}
		// Clips only narrow, as in PDF, so successive clips intersect.
		Area area = new Area(transform.createTransformedShape(shape));
		if (clip == null) {
			clip = area;
		} else {
			clip.intersect(area);
		}
		// Each clip pushes one graphics state. setClip and endPage pop exactly clipDepth states,
		// so the q/Q pairs stay balanced.
		creator.saveState();
		clipDepth++;
		path(shape);
		// Clip with the nonzero rule, then end the path without painting it.
		creator.pathClipNonZero();
		creator.pathEnd();
	}

	@Override
	public void draw(Shape shape) {
		applyColor(false);
		applyStroke();
		path(shape);
		creator.pathStroke();
	}

	@Override
	public void drawBorderLine(Shape bounds, int side, int width, boolean solid) {
		// Side, width and solid are ignored; the outline is drawn with the current stroke and
		// color.
		draw(bounds);
	}

	@Override
	public void drawImage(FSImage image, int x, int y) {
		if (!(image instanceof AWTFSImage)) {
			return;
		}
		drawImage(((AWTFSImage) image).getImage(), x, y, image.getWidth(), image.getHeight());
	}

	protected void drawImage(Image image, double x, double y, double width, double height) {
		if (image == null || width <= 0 || height <= 0) {
			return;
		}
		PDImage pdImage = images.get(image);
		if (pdImage == null) {
			BufferedImage buffered;
			if (image instanceof BufferedImage) {
				buffered = (BufferedImage) image;
			} else {
				// Other images are drawn into an ARGB buffer. The size is at least 1 by 1, because
				// getWidth(null) and getHeight(null) return -1 while the size is unknown.
				buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)),
						BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = buffered.createGraphics();
				g.drawImage(image, 0, 0, null);
				g.dispose();
			}
			pdImage = new PDImageFactory().createPDImage(buffered);
			images.put(image, pdImage);
		}
		// The image fills the unit square. The matrix maps its origin to the bottom left corner p0
		// and its axes to p1 - p0 and p2 - p0. Because y is flipped, the bottom left corner in
		// layout units is (x, y + height).
		Point2D p0 = transform.transform(new Point2D.Double(x, y + height), null);
		Point2D p1 = transform.transform(new Point2D.Double(x + width, y + height), null);
		Point2D p2 = transform.transform(new Point2D.Double(x, y), null);
		creator.saveState();
		creator.transform((float) (p1.getX() - p0.getX()), (float) (p1.getY() - p0.getY()),
				(float) (p2.getX() - p0.getX()), (float) (p2.getY() - p0.getY()), (float) p0.getX(),
				(float) p0.getY());
		creator.doXObject(null, pdImage);
		// Restores the state so the image matrix does not affect later drawing.
		creator.restoreState();
	}

	@Override
	protected void drawLine(int x1, int y1, int x2, int y2) {
		draw(new Line2D.Float(x1, y1, x2, y2));
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		draw(new Ellipse2D.Float(x, y, width, height));
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		draw(new Rectangle(x, y, width, height));
	}

	@Override
	public void drawSelection(RenderingContext c, InlineText inlineText) {
		// no selection in print
	}

	@Override
	public void drawText(RenderingContext c, InlineText inlineText) {
		InlineLayoutBox box = inlineText.getParent();
		String text = inlineText.getSubstring();
		if (text == null || text.isEmpty()) {
			return;
		}
		FontSpecification spec = box.getStyle().getFont(c);
		PDFont pdFont = lookupFont(spec);
		if (pdFont == null) {
			return;
		}
		float size = spec == null ? getFontSize() : spec.size;
		if (box.getStyle().getColor() != null) {
			// The text color stays set for the drawing that follows.
			setColor(box.getStyle().getColor());
		}
		// The position is at the baseline. The text matrix only translates, so glyphs stay upright
		// even though the layout transform flips y.
		Point2D position = transform.transform(new Point2D.Double(box.getAbsX() + inlineText.getX(),
				box.getAbsY() + box.getBaseline()), null);
		applyColor(true);
		creator.textBegin();
		// The size is in layout units; it is scaled to points like line widths.
		creator.textSetFont(null, pdFont, (float) (size * getScale()));
		creator.textSetTransform(1, 0, 0, 1, (float) position.getX(), (float) position.getY());
		byte[] encoded = pdFont.encodeText(text);
		creator.textShow(encoded, 0, encoded.length);
		creator.textEnd();
	}

	/**
	 * Finish painting the page.
	 */
	public void endPage() {
		// Pops the clip states before closing so the content stream ends balanced.
		while (clipDepth > 0) {
			creator.restoreState();
			clipDepth--;
		}
		creator.close();
		// Cleared so getPage returns null between pages.
		creator = null;
		page = null;
	}

	@Override
	public void fill(Shape shape) {
		applyColor(true);
		path(shape);
		creator.pathFillNonZero();
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		fill(new Ellipse2D.Float(x, y, width, height));
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		fill(new Rectangle(x, y, width, height));
	}

	@Override
	public Shape getClip() {
		if (clip == null) {
			return null;
		}
		try {
			// Maps the user space clip back to layout units relative to the current translation.
			return transform.createInverse().createTransformedShape(clip);
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			return null;
		}
	}

	public IFontFactory getFontFactory() {
		if (fontFactory == null) {
			// Looked up once, when no factory has been set.
			fontFactory = FontOutlet.get().lookupFontFactory(null);
		}
		return fontFactory;
	}

	protected float getFontSize() {
		if (font instanceof AWTFSFont) {
			return ((AWTFSFont) font).getAWTFont().getSize2D();
		}
		// 12 when no font has been set.
		return font == null ? 12f : font.getSize2D();
	}

	/**
	 * The page painted on, or null between pages.
	 */
	public PDPage getPage() {
		return page;
	}

	@Override
	public Object getRenderingHint(Key key) {
		return renderingHints.get(key);
	}

	protected double getScale() {
		// The linear scale of the transform. For a uniform scale s with a y flip the determinant
		// is -s², so the result is s, e.g. 0.05.
		return Math.sqrt(Math.abs(transform.getDeterminant()));
	}

	@Override
	public Stroke getStroke() {
		return stroke;
	}

	/**
	 * The transformation from layout units to the user space of the page.
	 */
	public AffineTransform getTransform() {
		return transform;
	}

	@Override
	public boolean isSupportsCMYKColors() {
		return true;
	}

	@Override
	public boolean isSupportsSelection() {
		return false;
	}

	/**
	 * The standard PDF font matching the font specification (families, weight and style) of the
	 * text, or else the current layout font.
	 */
	protected PDFont lookupFont(FontSpecification spec) {
		Font awtFont = font instanceof AWTFSFont ? ((AWTFSFont) font).getAWTFont() : null;
		String family = awtFont == null ? "Serif" : awtFont.getFamily(); //$NON-NLS-1$
		boolean bold = awtFont != null && awtFont.isBold();
		boolean italic = awtFont != null && awtFont.isItalic();
		if (spec != null) {
			if (spec.families != null && spec.families.length > 0) {
				family = spec.families[0];
			}
			// A font specification replaces the layout font's weight and style. Only bold, bolder
			// and 600 to 900 count as bold.
			bold = spec.fontWeight == IdentValue.BOLD || spec.fontWeight == IdentValue.BOLDER
					|| spec.fontWeight == IdentValue.FONT_WEIGHT_600 || spec.fontWeight == IdentValue.FONT_WEIGHT_700
					|| spec.fontWeight == IdentValue.FONT_WEIGHT_800 || spec.fontWeight == IdentValue.FONT_WEIGHT_900;
			italic = spec.fontStyle == IdentValue.ITALIC || spec.fontStyle == IdentValue.OBLIQUE;
		}
		String lower = family.toLowerCase(Locale.ROOT);
		String base;
		// Checked first, so a family such as "DejaVu Sans Mono" maps to Courier, not Helvetica.
		if (lower.contains("mono") || lower.contains("courier")) { //$NON-NLS-1$ //$NON-NLS-2$
			base = "Courier"; //$NON-NLS-1$
		} else if (lower.contains("sans") || lower.contains("helvetica") || lower.contains("arial") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| lower.contains("dialog")) { //$NON-NLS-1$
			base = "Helvetica"; //$NON-NLS-1$
		} else {
			// Every other family, serif ones included, maps to Times.
			base = "Times"; //$NON-NLS-1$
		}
		String style = null;
		if (bold && italic) {
			style = "BoldItalic"; //$NON-NLS-1$
		} else if (bold) {
			style = "Bold"; //$NON-NLS-1$
		} else if (italic) {
			style = "Italic"; //$NON-NLS-1$
		}
		String key = base + "-" + style; //$NON-NLS-1$
		PDFont pdFont = fonts.get(key);
		if (pdFont == null) {
			try {
				pdFont = getFontFactory().getFont(new FontQuery(base, style));
			} catch (FontFactoryException e) {
				PACKAGE.Log.log(Level.WARN, "no font " + key, e); //$NON-NLS-1$
				// A failed lookup is not cached, so the next text run tries again; the text itself
				// is skipped.
				return null;
			}
			fonts.put(key, pdFont);
		}
		return pdFont;
	}

	@Override
	public void paintReplacedElement(RenderingContext c, BlockBox box) {
		ReplacedElement element = box.getReplacedElement();
		if (element instanceof JPodReplacedElement) {
			((JPodReplacedElement) element).paint(c, this, box);
		} else if (element instanceof ImageReplacedElement) {
			Rectangle content = box.getContentAreaEdge(box.getAbsX(), box.getAbsY(), c);
			drawImage(((ImageReplacedElement) element).getImage(), content.x, content.y, content.width,
					content.height);
		}
	}

	protected void path(Shape shape) {
		// The iterator applies the transform, so the coordinates are already in user space.
		PathIterator it = shape.getPathIterator(transform);
		float[] coords = new float[6];
		while (!it.isDone()) {
			switch (it.currentSegment(coords)) {
			case PathIterator.SEG_MOVETO:
				creator.penMoveTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_LINETO:
				creator.penLineTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_QUADTO:
				// approximated by a cubic curve with the quadratic control point as first control point
				creator.penCurveToY(coords[0], coords[1], coords[2], coords[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				creator.penCurveToC(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
				break;
			case PathIterator.SEG_CLOSE:
				creator.pathClose();
				break;
			default:
				break;
			}
			it.next();
		}
	}

	@Override
	public void setClip(Shape shape) {
		// Color and stroke are applied again before each drawing, so popping these states loses
		// nothing that later drawing relies on.
		while (clipDepth > 0) {
			creator.restoreState();
			clipDepth--;
		}
		clip = null;
		if (shape != null) {
			clip(shape);
		}
	}

	@Override
	public void setColor(FSColor color) {
		this.color = color;
	}

	@Override
	public void setFont(FSFont font) {
		this.font = font;
	}

	public void setFontFactory(IFontFactory fontFactory) {
		this.fontFactory = fontFactory;
	}

	@Override
	public void setRenderingHint(Key key, Object value) {
		renderingHints.put(key, value);
	}

	@Override
	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}

	@Override
	public void translate(double tx, double ty) {
		// Changes the transform in place; the clip, kept in user space, is unaffected.
		transform.translate(tx, ty);
	}
}
