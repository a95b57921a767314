package de.obvara.pdf.app.annotation;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.Rectangle2D;
import java.util.Map;

/**
 * Creates new annotations of one type on a page.
 */
public interface IAnnotationFactory {

	/**
	 * Create a new annotation on <code>page</code> within <code>rect</code> (in user space),
	 * configured by <code>attributes</code>, and add it to the page.
	 * 
	 * @return the new annotation
	 * @throws ObjectCreationException
	 */
	public PDAnnotation createAnnotation(PDPage page, Rectangle2D rect, Map attributes)
			throws ObjectCreationException;

	/**
	 * The annotation subtype created by the receiver, or null for a factory that serves more than
	 * one type.
	 */
	public COSName getAnnotationType();
}
