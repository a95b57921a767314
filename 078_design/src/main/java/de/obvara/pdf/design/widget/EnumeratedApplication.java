package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.awt.geom.Rectangle2D;

/**
 * Annotation application that derives a fresh field name from the definition's field name and
 * aligns the rectangle to the page.
 */
public class EnumeratedApplication extends AnnotationApplication {

	/**
	 * key for registering apply
	 */
	public static final String APPLICATION_TYPE = "enumerated";

	/**
	 * Create an EnumeratedApplication instance from args.
	 * 
	 * @param args
	 *            The source of information for the application.
	 * 
	 * @return An EnumeratedApplication instance.
	 */
	static public EnumeratedApplication createFromArgs(IArgs args) {
		// The args are not consulted; every instance starts from defaults.
		return new EnumeratedApplication();
	}

	public EnumeratedApplication() {
		super();
	}

	@Override
	public String createFieldName(AnnotationDefinition annotationDefinition) {
		String definitionName = annotationDefinition.getFieldDefinition()
				.getFieldName();
		// Without a base name no enumerated name can be derived, so null is returned and the
		// caller decides.
		if (StringTools.isEmpty(definitionName)) {
			return null;
		}
		PDAcroForm form = annotationDefinition.getDocument().getAcroForm();
		// The form is passed so the next name can be chosen against the fields already in the
		// document.
		return getNextFieldName(form, definitionName);
	}

	@Override
	public Rectangle2D createRect(AnnotationDefinition annotationDefinition,
			PDPage page) {
		// manually align page space
		//
		Rectangle2D newRect = createRect(annotationDefinition);
		alignPage(annotationDefinition, page, newRect);
		return newRect;
	}

}
