/*
 * Base class for renderers that keeps the image details given at construction for subclasses to
 * read.
 */
package de.obvara.document.aspect.document.pdf.rendering;

public abstract class AbstractRenderer implements IRenderer {

	private ImageDetails imageDetails;

	public AbstractRenderer(ImageDetails imageDetails) {
		super();
		this.imageDetails = imageDetails;
	}

	public ImageDetails getImageDetails() {
		return imageDetails;
	}

}
