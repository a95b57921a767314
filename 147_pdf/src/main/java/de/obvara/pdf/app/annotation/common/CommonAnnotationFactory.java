package de.obvara.pdf.app.annotation.common;

import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDObject;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.Rectangle2D;
import java.util.Map;

/**
 * The common annotation factory: creates an annotation of a subtype, adds it to the page and sets
 * its rectangle and modification date. Subclasses refine the three steps.
 */
public class CommonAnnotationFactory implements IAnnotationFactory {

	/**
	 * The attribute holding a dedicated {@link IAppearanceCreator} for the new annotation.
	 */
	public static final String ATTR_APPEARANCE_CREATOR = "appearanceCreator"; //$NON-NLS-1$

	private static final COSName CN_Type_Annot = COSName.constant("Annot"); //$NON-NLS-1$

	private final COSName annotationType;

	/**
	 * For subclasses that supply {@link #getAnnotationType()} themselves.
	 */
	protected CommonAnnotationFactory() {
		// With a null type the subclass must override getAnnotationType, or the new annotation
		// gets no /Subtype.
		this(null);
	}

	/**
	 * A factory for annotations of subtype <code>annotationType</code>.
	 */
	public CommonAnnotationFactory(COSName annotationType) {
		super();
		this.annotationType = annotationType;
	}

	/**
	 * Create the annotation object; by default one of the type given by
	 * {@link #getAnnotationType()}.
	 */
	protected PDAnnotation basicCreateAnnotation(PDPage page, CDSRectangle bBox, Map args) {
		COSDictionary dict = COSDictionary.create();
		dict.put(PDObject.DK_Type, CN_Type_Annot.copyShallow());
		COSName type = getAnnotationType();
		// Without a type only /Type /Annot is written; no /Subtype entry is added.
		if (type != null) {
			dict.put(PDObject.DK_Subtype, type.copyShallow());
		}
		return PDAnnotation.META.createFromCos(dict);
	}

	@Override
	public PDAnnotation createAnnotation(PDPage page, Rectangle2D rect, Map attributes)
			throws ObjectCreationException {
		// A missing page fails before any annotation object is created.
		if (page == null) {
			throw new ObjectCreationException("page missing"); //$NON-NLS-1$
		}
		CDSRectangle bBox = new CDSRectangle(rect);
		PDAnnotation annotation = basicCreateAnnotation(page, bBox, attributes);
		// A subclass may return null from basicCreateAnnotation; that is reported as a creation
		// failure, not passed on.
		if (annotation == null) {
			throw new ObjectCreationException("annotation not created"); //$NON-NLS-1$
		}
		// the annotation is bound to its page first, so the state may depend on document and form
		createAnnotationReference(page, annotation, attributes);
		createAnnotationState(page, annotation, bBox, attributes);
		return annotation;
	}

	/**
	 * Link <code>annotation</code> into the document: add it to <code>page</code>.
	 */
	protected void createAnnotationReference(PDPage page, PDAnnotation annotation, Map args)
			throws ObjectCreationException {
		page.addAnnotation(annotation);
	}

	/**
	 * Set the state of the new <code>annotation</code>: rectangle and modification date.
	 */
	protected void createAnnotationState(PDPage page, PDAnnotation annotation, CDSRectangle rect,
			Map args) throws ObjectCreationException {
		// A normalized copy is stored, so the bBox given to basicCreateAnnotation stays as it was.
		annotation.setRectangle(rect.copy().normalize());
		// The modification date comes from DateEnvironment's current time, not directly from the
		// system clock.
		annotation.cosSetField(PDAnnotation.DK_M, CDSDate.createFrom(DateEnvironment.get().now())
				.cosGetObject());
		// Attributes may be null; a value under "appearanceCreator" that is not an
		// IAppearanceCreator is ignored. Only the creator is attached; no appearance is built
		// here.
		Object creator = args == null ? null : args.get(ATTR_APPEARANCE_CREATOR);
		if (creator instanceof IAppearanceCreator) {
			AppearanceCreatorTools.setAppearanceCreator(annotation, (IAppearanceCreator) creator);
		}
	}

	@Override
	public COSName getAnnotationType() {
		return annotationType;
	}
}
