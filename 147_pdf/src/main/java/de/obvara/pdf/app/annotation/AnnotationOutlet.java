package de.obvara.pdf.app.annotation;

import de.obvara.pdf.app.annotation.common.CommonAnnotationFactory;
import de.obvara.pdf.cos.COSName;
import de.obvara.tools.yalf.api.Level;

import java.util.HashMap;
import java.util.Map;

/**
 * The access point to the {@link IAnnotationFactory} instances by annotation subtype.
 * <p>
 * Factories may be registered explicitly. Otherwise a lookup tries the class
 * "de.obvara.pdf.app.annotation.widget.WidgetFactory" for widgets and
 * "de.obvara.pdf.app.annotation.markup.Markup&lt;Subtype&gt;Factory" for the other types; when no
 * such class exists, a {@link CommonAnnotationFactory} for the subtype is used.
 */
public class AnnotationOutlet {

	/**
	 * Created lazily in get(); all access to the factory map goes through synchronized methods of
	 * this instance.
	 */
	private static AnnotationOutlet Active;

	private static final String PREFIX_MARKUP = "de.obvara.pdf.app.annotation.markup.Markup"; //$NON-NLS-1$

	private static final String SUFFIX_FACTORY = "Factory"; //$NON-NLS-1$

	private static final String WIDGET_FACTORY = "de.obvara.pdf.app.annotation.widget.WidgetFactory"; //$NON-NLS-1$

	private static final COSName CN_Widget = COSName.constant("Widget"); //$NON-NLS-1$

	public static synchronized AnnotationOutlet get() {
		if (Active == null) {
			Active = new AnnotationOutlet();
		}
		return Active;
	}

	private final Map<COSName, IAnnotationFactory> factories = new HashMap<>();

	protected AnnotationOutlet() {
		super();
	}

	protected IAnnotationFactory createAnnotationFactory(COSName type) {
		String className;
		if (CN_Widget.equals(type)) {
			className = WIDGET_FACTORY;
		} else {
			// The class name is built from the subtype: /Square gives
			// "de.obvara.pdf.app.annotation.markup.MarkupSquareFactory".
			className = PREFIX_MARKUP + type.stringValue() + SUFFIX_FACTORY;
		}
		try {
			Class<?> clazz = Class.forName(className);
			return (IAnnotationFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			// no dedicated factory
		} catch (Exception e) {
			// Any other failure (no no-arg constructor, not an IAnnotationFactory, constructor
			// error) is logged, and the common factory is used instead.
			PACKAGE.Log.log(Level.WARN, "cannot create annotation factory " + className, e); //$NON-NLS-1$
		}
		return new CommonAnnotationFactory(type);
	}

	/**
	 * The factory for annotations of subtype <code>type</code>; null only for a null type.
	 */
	public synchronized IAnnotationFactory lookupAnnotationFactory(COSName type) {
		if (type == null) {
			return null;
		}
		// The result, including the common fallback, is cached, so the reflection lookup happens
		// once per type until a registration replaces it.
		IAnnotationFactory factory = factories.get(type);
		if (factory == null) {
			factory = createAnnotationFactory(type);
			factories.put(type, factory);
		}
		return factory;
	}

	/**
	 * Register <code>factory</code> for <code>type</code>, replacing any earlier one.
	 */
	public synchronized void registerAnnotationFactory(COSName type, IAnnotationFactory factory) {
		// A null factory removes the entry; the next lookup then resolves the type again by class
		// name.
		if (factory == null) {
			factories.remove(type);
		} else {
			factories.put(type, factory);
		}
	}
}
