/*
 * Holds image settings derived from rendering parameters: the image type parsed from the
 * parameter's type name, and the scale converted from percent to a factor. Subclasses must set the
 * pixel dimension, which stays null until they do.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.document.aspect.type.rendering.RenderingParameters;

import java.awt.Dimension;
import java.util.Objects;

public class ImageDetails {

	public static enum ImageType {
		BINARY, GRAY, INDEXED, RGB
	}

	private Dimension imageDimension;

	private ImageType imageType;

	private RenderingParameters renderParams;

	private double scale;

	public ImageDetails(RenderingParameters renderParams) {
		super();

		this.renderParams = Objects.requireNonNull(renderParams);
		// The name is matched case-insensitively, so "gray" gives GRAY. Any name other than the
		// four constants throws IllegalArgumentException.
		this.imageType = ImageType.valueOf(renderParams.getType().toUpperCase());
		// For example a scale of 150 gives a factor of 1.5.
		this.scale = renderParams.getScale() / 100.0;
	}

	public Dimension getImageDimension() {
		return imageDimension;
	}

	public ImageType getImageType() {
		return imageType;
	}

	public RenderingParameters getRenderParams() {
		return renderParams;
	}

	public double getScale() {
		return scale;
	}

	protected void setImageDimension(Dimension imageDimension) {
		this.imageDimension = imageDimension;
	}

}
