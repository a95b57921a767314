package de.obvara.pdf.app.annotation;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;

import java.awt.geom.Point2D;

/**
 * A reference to an annotation in a document; the annotation may exist already or be created on
 * demand.
 */
public interface IAnnotationReference {

	/**
	 * The annotation referenced, created when needed.
	 */
	public PDAnnotation getAnnotation();

	/**
	 * The document the annotation lives in.
	 */
	public PDDocument getDocument();

	/**
	 * The position of the annotation on its page.
	 */
	public Point2D getPosition();

	/**
	 * The size of the annotation.
	 */
	public Point2D getSize();

	/**
	 * Whether the annotation does not exist in the document yet.
	 */
	public boolean isNew();

	/**
	 * Whether the annotation is visible (has a size on a page).
	 */
	public boolean isVisible();
}
