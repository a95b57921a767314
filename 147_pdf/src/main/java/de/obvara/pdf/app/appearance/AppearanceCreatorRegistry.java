package de.obvara.pdf.app.appearance;

import de.obvara.pdf.app.appearance.markup.common.GeometricAppearanceCreator;
import de.obvara.pdf.app.appearance.widget.TextFieldAppearanceCreator;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.HashMap;
import java.util.Map;

/**
 * The registry of the {@link IAppearanceCreator} instances by annotation subtype.
 * <p>
 * The standard creators live in the application parts; they are registered by class name when the
 * registry is created, a class that is not on the class path is skipped.
 */
public class AppearanceCreatorRegistry {

	private static final ILogger Log = PACKAGE.Log;

	private static AppearanceCreatorRegistry Active;

	/**
	 * The class names of the standard creators.
	 */
	private static final String[] STANDARD_CREATORS = new String[] { //
			"de.obvara.pdf.app.appearance.markup.text.TextAppearanceCreator", //$NON-NLS-1$
			"de.obvara.pdf.app.appearance.markup.textnote.HighlightAppearanceCreator", //$NON-NLS-1$
			"de.obvara.pdf.app.appearance.markup.textnote.StrikeOutAppearanceCreator", //$NON-NLS-1$
			"de.obvara.pdf.app.appearance.markup.textnote.UnderlineAppearanceCreator", //$NON-NLS-1$
	};

	public static synchronized AppearanceCreatorRegistry get() {
		if (Active == null) {
			Active = new AppearanceCreatorRegistry();
			// The standard creators are registered inside the synchronized get, so no caller ever
			// sees the registry before they are in place.
			Active.registerStandardCreators();
		}
		return Active;
	}

	private final Map<COSName, IAppearanceCreator> creators = new HashMap<>();

	protected AppearanceCreatorRegistry() {
		super();
	}

	/**
	 * The creator registered for <code>type</code>, or null.
	 */
	public synchronized IAppearanceCreator lookupAppearanceCreator(COSName type) {
		if (type == null) {
			return null;
		}
		// Null means no creator for the type; callers then leave the appearance unchanged.
		return creators.get(type);
	}

	/**
	 * Register <code>creator</code> for the annotation type it declares.
	 */
	public void registerAppearanceCreator(IAppearanceCreator creator) {
		// The creator must not be null. One that declares no type, such as NullAppearanceCreator,
		// is silently not registered.
		registerAppearanceCreator(creator.getAnnotationType(), creator);
	}

	/**
	 * Register <code>creator</code> for <code>type</code>, replacing an earlier one.
	 */
	public synchronized void registerAppearanceCreator(COSName type, IAppearanceCreator creator) {
		// A null type is ignored, so type-less creators can only be registered under an explicit
		// type.
		if (type == null) {
			return;
		}
		if (creator == null) {
			creators.remove(type);
		} else {
			creators.put(type, creator);
		}
	}

	protected void registerStandardCreators() {
		// Later registrations for the same type replace earlier ones, so a class listed in
		// STANDARD_CREATORS for one of these types would win.
		registerAppearanceCreator(new TextFieldAppearanceCreator());
		registerAppearanceCreator(new GeometricAppearanceCreator(PDMarkupAnnotation.CN_Subtype_Square));
		registerAppearanceCreator(new GeometricAppearanceCreator(PDMarkupAnnotation.CN_Subtype_Circle));
		for (String className : STANDARD_CREATORS) {
			try {
				Class<?> clazz = Class.forName(className);
				registerAppearanceCreator((IAppearanceCreator) clazz.getDeclaredConstructor().newInstance());
			} catch (ClassNotFoundException e) {
				// not part of this installation
			} catch (Exception e) {
				// Other failures are logged and the remaining classes are still tried.
				Log.log(Level.WARN, "cannot create appearance creator " + className, e); //$NON-NLS-1$
			}
		}
	}
}
