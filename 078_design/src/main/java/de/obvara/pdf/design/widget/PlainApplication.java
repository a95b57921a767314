package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDPage;

import java.awt.geom.Rectangle2D;

/**
 * An annotation application instance that does not do any field or annotation
 * transform. Just copy everything literally.
 * 
 */
public class PlainApplication extends AnnotationApplication {

	/**
	 * key for registering apply
	 */
	public static final String APPLICATION_TYPE = "plain";

	/**
	 * Copies the field name unchanged, so the field keeps its defined name.
	 */
	public PlainApplication() {
		super();
	}

	@Override
	public String createFieldName(AnnotationDefinition annotationDefinition) {
		return annotationDefinition.getFieldDefinition().getFieldName();
	}

	@Override
	public Rectangle2D createRect(AnnotationDefinition annotationDefinition,
			PDPage page) {
		// no need to create a dedicated transform. This will keep the current
		// page space interpretation and align a potential page rotate.
		Rectangle2D newRect = createRect(annotationDefinition);
		// Only page alignment is applied, with no extra transform and no renaming.
		alignPage(annotationDefinition, page, newRect);
		return newRect;
	}

}
