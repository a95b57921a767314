/*
 * Builds a shape that draws an image loaded through a locator, choosing between an SVG and a
 * raster reader by sniffing the data. createImage opens the stream once and runs a namespace-aware
 * SAX parse that stops at the first element, then opens the locator again with the matching
 * reader. init resolves the locator from the args, and setImage stores a supplier rather than an
 * image, so each getImage call on a locator-backed shape loads the image anew. createContent sizes
 * the content to the image, and drawContent paints it through a graphics context whose y axis is
 * flipped.
 */
package de.obvara.pdf.design.shape;

import de.obvara.cwt.awt.image.CwtAwtImage;
import de.obvara.cwt.awt.image.ImageIOImageContainer;
import de.obvara.cwt.image.IImage;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.cwt.image.svg.CwtSvgImage;
import de.obvara.cwt.image.svg.Svg;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.platform.cwt.environment.PdfGraphicsContext;
import de.obvara.pdf.platform.cwt.image.IPlatformImage;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;

import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Shape that draws an image from svg or other image types.
 */
public class Image extends Shape {

	public final static String TYPE = "image";

	public final static String TYPE_LEGACY = "icon";

	public static Image create(IArgs args) {
		Image shape = new Image();
		shape.init(args);
		return shape;
	}

	protected static IImage createImage(ILocator locator) {
		try {
			// A one-element array lets the anonymous handler record its finding, since a captured
			// local cannot be reassigned.
			final boolean[] svg = new boolean[] { false };
			try (InputStream is = locator.getInputStream()) {
				DefaultHandler handler = new DefaultHandler() {

					@Override
					public void startElement(String uri, String localName,
							String qName, Attributes attributes)
							throws SAXException {
						// localName is filled because the factory is namespace-aware, so both svg
						// and svg:svg root elements match.
						if ("svg".equals(localName)) {
							svg[0] = true;
						}
						// one look is all we want ...
						throw new CancellationException();
					}

				};
				SAXParserFactory parserFactory = SAXParserFactory
						.newDefaultNSInstance();
				// never resolve external entities or DTDs of the inspected data
				parserFactory.setFeature(
						"http://xml.org/sax/features/external-general-entities", //$NON-NLS-1$
						false);
				parserFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", //$NON-NLS-1$
						false);
				parserFactory.setFeature(
						"http://apache.org/xml/features/nonvalidating/load-external-dtd", //$NON-NLS-1$
						false);
				SAXParser p = parserFactory.newSAXParser();
				// Data that is not XML, such as PNG bytes, makes the parser throw SAXException,
				// which leaves svg[0] false and falls through to the raster path.
				p.parse(is, handler);
			} catch (CancellationException | ParserConfigurationException
					| SAXException e) {
				// eg we have processed the top level element. Can do nothing
			}
			// The first stream is already closed here, so each reader below opens the locator
			// again.
			if (svg[0]) {
				return new CwtSvgImage(Svg.createFromLocator(locator));
			}
			try (IImageContainer imageContainer = ImageIOImageContainer
					.createFromLocator(locator);) {
				// Only the image at index 0 is used, so any later frames are ignored.
				return imageContainer.getImageAt(0)
						.asImage(IPlatformImage.class);
			}
		} catch (IOException ex) {
			// An unreadable image becomes an error image rather than null, so createContent does
			// not reject it as missing.
			Log.warn("can't find image - " + ex.getMessage());
			return CwtAwtImage.createErrorImage(ex);
		}
	}

	/**
	 * Locator strings are expanded by the template evaluator in UNTRUSTED mode. The "image" key
	 * wins, and "icon" is read only when "image" yields no locator.
	 */
	protected static ILocator getImage(IArgs args) {
		ILocatorFactory locatorFactory = new ExpandingLocatorFactory(
				LocatorFactory.get(),
				TemplateEvaluator.get(Mode.UNTRUSTED));
		ILocator icon = ArgTools.getLocator(args, "image", null, //$NON-NLS-1$
				locatorFactory);
		if (icon != null) {
			return icon;
		}
		return ArgTools.getLocator(args, "icon", null, locatorFactory); //$NON-NLS-1$
	}

	private static final Logger Log = LoggerFactory.getLogger(Image.class);

	protected Image() {

	}

	@Override
	protected void createContent(IDrawContext drawContext,
			Dimension2D containerSize) {
		IImage image = getImage();
		// Null comes only from the default supplier or from setImage with a null locator or image.
		if (image == null) {
			throw new IllegalArgumentException(
					"Image shape needs 'image' property");
		}
		setContent(image);
		// The content rect takes the image's own width and height; the alignment and size spec
		// defaults below decide how it is fitted.
		setContentRect(0d, 0d, image.getWidth(), image.getHeight());
	}

	@Override
	protected void drawContent(IDrawContext drawContext, CSCreator creator) {
		// This loads a locator-backed image a second time, and it relies on createContent having
		// already rejected a null image.
		IImage image = getImage();
		int h = image.getHeight();
		// The matrix maps y to h - y, turning top-down image coordinates into PDF's bottom-up
		// space; with h = 50, y = 0 lands at 50 and y = 50 at 0.
		PdfGraphicsContext graphics = new PdfGraphicsContext(creator,
				new AffineTransform(1f, 0f, 0f, -1f, 0f, h));
		image.drawGraphics(graphics, 0f, h);
	}

	/**
	 * @see de.obvara.pdf.design.shape.Shape#getDefaultAlignment()
	 */
	@Override
	protected RectAlignment getDefaultAlignment() {
		return RectAlignment.parse("center;fill");
	}

	/**
	 * @see de.obvara.pdf.design.shape.Shape#getDefaultSizeSpec()
	 */
	@Override
	protected String getDefaultSizeSpec() {
		return "100%*100%"; //$NON-NLS-1$
	}

	/**
	 * @return The image to draw.
	 */
	public IImage getImage() {
		return imageSupplier.get();
	}

	@Override
	protected void init(IArgs args) {
		super.init(args);
		// The arguments are read back through getArgs, so this must run after super.init has
		// stored them.
		setImage(getImage(getArgs()));
	}

	/**
	 * Set the image to draw.
	 * 
	 * @param icon The locator of the image
	 */
	public void setImage(final ILocator icon) {
		// The locator is captured, and the image is loaded only when the supplier is called.
		imageSupplier = () -> icon == null ? null : createImage(icon);
	}

	/**
	 * Set the image to draw.
	 * 
	 * @param image The image
	 */
	public void setImage(final IImage image) {
		imageSupplier = () -> image;
	}

	/**
	 * Until a setImage call, getImage returns null, and createContent then throws.
	 */
	private Supplier<IImage> imageSupplier = () -> {
		return null;
	};

}
