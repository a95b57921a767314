package de.obvara.pdf.app.appearance;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDObject;

import java.util.Iterator;
import java.util.List;

/**
 * Helper methods to create annotation appearances.
 * <p>
 * An {@link IAppearanceCreator} and an {@link ITextFormatProvider} may be attached to an
 * annotation or form field (as transient attributes); they are used instead of the registered
 * defaults when the appearance is created.
 */
public class AppearanceCreatorTools {

	/**
	 * The attribute holding the dedicated appearance creator.
	 */
	public static final String ATTR_APPEARANCE_CREATOR = "appearanceCreator"; //$NON-NLS-1$

	/**
	 * The attribute holding the dedicated text format provider.
	 */
	public static final String ATTR_TEXT_FORMAT_PROVIDER = "textFormatProvider"; //$NON-NLS-1$

	/**
	 * Create the appearance of all widgets of <code>field</code>, using the creator attached to the
	 * field if any.
	 */
	public static void createAppearance(PDAcroFormField field) {
		// Per widget the precedence is: creator on the widget, then on the field, then the lookup
		// by subtype in createAppearance(annotation).
		IAppearanceCreator creator = getAppearanceCreator(field);
		List annotations = field.getAnnotations();
		// A field without widgets has no appearance to create.
		if (annotations == null) {
			return;
		}
		for (Iterator it = annotations.iterator(); it.hasNext();) {
			PDAnnotation annotation = (PDAnnotation) it.next();
			IAppearanceCreator annotationCreator = getAppearanceCreator(annotation);
			if (annotationCreator == null) {
				annotationCreator = creator;
			}
			if (annotationCreator == null) {
				createAppearance(annotation);
			} else {
				createAppearance(annotation, annotationCreator);
			}
		}
	}

	/**
	 * Create the appearance of <code>annotation</code> with the creator attached to it, or else with
	 * the one registered for its subtype. Without any creator the annotation is left unchanged.
	 */
	public static void createAppearance(PDAnnotation annotation) {
		IAppearanceCreator creator = getAppearanceCreator(annotation);
		// A widget without its own creator falls back to the one on its field before the registry
		// is asked.
		if (creator == null && annotation.isWidgetAnnotation()) {
			// a widget may carry the creator on its field
			PDAcroFormField field = ((de.obvara.pdf.pd.PDWidgetAnnotation) annotation).getAcroFormField();
			if (field != null) {
				creator = getAppearanceCreator(field);
			}
		}
		if (creator == null) {
			// The registry is keyed by subtype; without an entry the annotation keeps its current
			// appearance.
			creator = AppearanceCreatorRegistry.get().lookupAppearanceCreator(annotation.cosGetSubtype());
		}
		if (creator == null) {
			return;
		}
		createAppearance(annotation, creator);
	}

	/**
	 * Create the appearance of <code>annotation</code> with <code>creator</code> and set it.
	 */
	public static void createAppearance(PDAnnotation annotation, IAppearanceCreator creator) {
		// A null creator falls back to the lookup rather than clearing the appearance.
		if (creator == null) {
			createAppearance(annotation);
			return;
		}
		PDAppearance current = annotation.getAppearance();
		PDAppearance appearance = creator.createAppearance(annotation, current);
		// an appearance dictionary that was only changed in place is not set again
		if (appearance != null && (current == null || appearance.cosGetObject() != current.cosGetObject())) {
			// A null result leaves the current appearance in place.
			annotation.setAppearance(appearance);
		}
	}

	/**
	 * The creator attached to <code>object</code>, or null.
	 */
	public static IAppearanceCreator getAppearanceCreator(PDObject object) {
		if (object == null) {
			return null;
		}
		// The attribute must hold an IAppearanceCreator; any other value under this key makes the
		// cast fail.
		return (IAppearanceCreator) object.getAttribute(ATTR_APPEARANCE_CREATOR);
	}

	/**
	 * The text format provider attached to <code>object</code>, or null.
	 */
	public static Object getTextFormatProvider(PDObject object) {
		if (object == null) {
			return null;
		}
		// Returned untyped; callers must cast to ITextFormatProvider themselves.
		return object.getAttribute(ATTR_TEXT_FORMAT_PROVIDER);
	}

	/**
	 * Attach <code>creator</code> to <code>object</code>; null removes it.
	 */
	public static void setAppearanceCreator(PDObject object, IAppearanceCreator creator) {
		object.setAttribute(ATTR_APPEARANCE_CREATOR, creator);
	}

	/**
	 * Attach <code>provider</code> to <code>object</code>; null removes it.
	 */
	public static void setTextFormatProvider(PDObject object, ITextFormatProvider provider) {
		object.setAttribute(ATTR_TEXT_FORMAT_PROVIDER, provider);
	}

	private AppearanceCreatorTools() {
		// tools
	}
}
