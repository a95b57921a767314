package de.obvara.pdf.content.element;

import de.obvara.pdf.pd.PDImage;

/**
 * An image found in a content stream (an image XObject or an inline image), as collected by
 * content stream parsers.
 */
public class CSImageElement {

	private final PDImage image;

	/**
	 * The image is kept as given; toString reads its size.
	 */
	public CSImageElement(PDImage image) {
		this.image = image;
	}

	/**
	 * @return the image
	 */
	public PDImage getImage() {
		return image;
	}

	@Override
	public String toString() {
		return "image " + image.getWidth() + "x" + image.getHeight(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
