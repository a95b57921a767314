/*
 * Fills the markup-specific entries of a new annotation from an attribute map, then lets the
 * common factory add its state. A subclass hook runs last and turns the "shape" attribute into
 * annotation state. Missing attributes get defaults: current time, the user name and an empty
 * subject.
 */
package de.obvara.pdf.app.annotation.markup;

import de.obvara.pdf.app.annotation.common.CommonAnnotationFactory;
import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.Shape;
import java.util.Map;

/**
 * Base for all markup annotation factories
 * 
 */
public abstract class MarkupFactory extends CommonAnnotationFactory {

	public static final String ATTR_CREATED = "created"; //$NON-NLS-1$

	public static final String ATTR_SUBJECT = "subject"; //$NON-NLS-1$

	public static final String ATTR_CONTENTS = "contents"; //$NON-NLS-1$

	public static final String ATTR_TITLE = "title"; //$NON-NLS-1$

	protected static final float[] DEFAULT_BORDERCOLOR = new float[] { 0F, 0F,
			0F };

	protected static final float DEFAULT_BORDERWIDTH = 1F;

	/**
	 * Read once, when the class is loaded, from the "user.name" system property.
	 */
	protected static final String PROP_USER_NAME = System
			.getProperty("user.name"); //$NON-NLS-1$

	public MarkupFactory() {
		super();
	}

	@Override
	protected void createAnnotationState(PDPage page, PDAnnotation annotation,
			CDSRectangle rect, Map attributes) throws ObjectCreationException {
		// The "shape" attribute must be a java.awt.Shape or absent; any other type throws
		// ClassCastException.
		Shape shape = (Shape) attributes.get("shape"); //$NON-NLS-1$
		PDAnnotation me = annotation;
		me.setColor(DEFAULT_BORDERCOLOR);
		me.setBorderStyleWidth(DEFAULT_BORDERWIDTH);
		Object created = attributes.get(ATTR_CREATED);
		if (created == null) {
			// Without a "created" attribute, the creation date is the current time of the date
			// environment.
			created = DateEnvironment.get().now();
		}
		COSObject cdsCreated = CDSDate.createFrom(created).cosGetObject();
		me.cosSetField(PDMarkupAnnotation.DK_CreationDate, cdsCreated);
		me.setPrint(true);
		Object title = attributes.get(ATTR_TITLE);
		if (title == null) {
			// A missing title falls back to getUserName, so the author defaults to the system
			// user.
			title = getUserName();
		}
		me.cosSetField(PDMarkupAnnotation.DK_T,
				COSString.create(String.valueOf(title)));
		Object content = attributes.get(ATTR_CONTENTS);
		if (content != null) {
			COSString cosContent = COSString.create(String.valueOf(content));
			me.cosSetField(PDAnnotation.DK_Contents, cosContent);
		}
		Object subject = attributes.get(ATTR_SUBJECT);
		// The subject entry is always written, as an empty string when no subject is given.
		if (subject == null) {
			me.cosSetField(PDMarkupAnnotation.DK_Subj, COSString.create("")); //$NON-NLS-1$
		} else {
			me.cosSetField(PDMarkupAnnotation.DK_Subj,
					COSString.create(String.valueOf(subject)));
		}
		// The common state is added after the markup entries, and the subclass hook runs last,
		// with the shape possibly null.
		super.createAnnotationState(page, annotation, rect, attributes);
		createAnnotationStateFromShape(annotation, shape);
	}

	protected abstract void createAnnotationStateFromShape(
			PDAnnotation annotation, Shape shape);

	/**
	 * Subclasses may override this to supply another default author.
	 */
	protected String getUserName() {
		return PROP_USER_NAME;
	}
}
