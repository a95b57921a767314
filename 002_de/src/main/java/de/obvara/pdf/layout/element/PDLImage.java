package de.obvara.pdf.layout.element;

import de.obvara.pdf.app.form.PDFormTools;
import de.obvara.pdf.app.image.PDImageFactory;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDObject;
import de.obvara.tools.locator.ILocator;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * An image in the text flow: a raster image (any format ImageIO reads) or the first page of a PDF
 * file. Its size is the image size in user space units (one unit per pixel, or the page's crop
 * box).
 */
public class PDLImage extends PDLElement {

	private static final String TYPE_PDF = "pdf"; //$NON-NLS-1$

	private ILocator source;

	private PDObject xObject;

	public PDLImage() {
		super();
	}

	/**
	 * The image or form XObject, or null before a source is set.
	 */
	public PDObject getXObject() {
		return xObject;
	}

	public ILocator getSource() {
		return source;
	}

	protected PDObject load(ILocator locator) throws PDLParseException {
		try {
			// A locator of type pdf (in any case) is loaded as a form from page 0; anything else
			// goes through ImageIO.
			if (TYPE_PDF.equalsIgnoreCase(locator.getType())) {
				return PDFormTools.loadIcon(locator, 0);
			}
			BufferedImage image;
			try (InputStream is = locator.getInputStream()) {
				image = ImageIO.read(is);
			}
			// ImageIO.read returns null when no installed reader understands the data.
			if (image == null) {
				throw new PDLParseException("image format of '" + locator.getName() + "' not supported"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return new PDImageFactory().createPDImage(image);
		} catch (IOException e) {
			throw new PDLParseException("can't read image '" + locator.getName() + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Load the image from <code>locator</code>.
	 * 
	 * @throws PDLParseException
	 *             when the image cannot be read
	 */
	public void setSource(ILocator locator) throws PDLParseException {
		// Source and size are cleared before loading, so a failing load leaves the new source with
		// no image and a size of 0 x 0.
		this.source = locator;
		this.xObject = null;
		setWidth(0);
		setHeight(0);
		this.xObject = load(locator);
		if (xObject instanceof PDImage) {
			setWidth(((PDImage) xObject).getWidth());
			setHeight(((PDImage) xObject).getHeight());
		} else if (xObject instanceof PDForm) {
			// The size comes from the normalized copy of the bounding box, the same box writeOn
			// maps.
			CDSRectangle box = ((PDForm) xObject).getBoundingBox().copy().normalize();
			setWidth(box.getWidth());
			setHeight(box.getHeight());
		}
	}

	/**
	 * Draw the image into its bounding box.
	 */
	@Override
	public void writeOn(ICSDevice device) {
		writeOn(device, getMinX(), getMinY(), getWidth(), getHeight());
	}

	/**
	 * Draw the image into the rectangle <code>x, y, width, height</code>.
	 */
	protected void writeOn(ICSDevice device, float x, float y, float width, float height) {
		// Nothing is drawn without an image or into an empty rectangle.
		if (xObject == null || width <= 0 || height <= 0) {
			return;
		}
		// Save and restore keep the transform local to this image.
		device.saveState();
		if (xObject instanceof PDForm) {
			CDSRectangle box = ((PDForm) xObject).getBoundingBox().copy().normalize();
			// Maps the form's box onto the rectangle. A box of (10,10)-(110,60) drawn into 200 x
			// 100 at (0,0) gives sx 2, sy 2 and a translation of (-20, -20). A zero-sized box
			// keeps scale 1.
			float sx = box.getWidth() == 0 ? 1 : width / box.getWidth();
			float sy = box.getHeight() == 0 ? 1 : height / box.getHeight();
			device.transform(sx, 0, 0, sy, x - box.getLowerLeftX() * sx, y - box.getLowerLeftY() * sy);
		} else {
			// an image fills the unit square
			device.transform(width, 0, 0, height, x, y);
		}
		device.doXObject(null, xObject);
		device.restoreState();
	}
}
