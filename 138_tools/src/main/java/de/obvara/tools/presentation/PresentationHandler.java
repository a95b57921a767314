package de.obvara.tools.presentation;

/**
 * The standard {@link IPresentationHandler}: an object that presents itself
 * ({@link IPresentationSupport}) is asked first; where it answers nothing (or
 * does not present itself) the <code>basicGetXxx</code> methods decide, which
 * subclasses override. The basic label is the string form of the object.
 */
public class PresentationHandler implements IPresentationHandler {

	public PresentationHandler() {
		super();
	}

	protected String basicGetDescription(Object object) {
		return null;
	}

	protected String basicGetIconName(Object object) {
		return null;
	}

	protected String basicGetLabel(Object object) {
		// Never null: "" for a null object. Unless a subclass overrides this, getLabel never
		// returns null.
		return object == null ? "" : String.valueOf(object); //$NON-NLS-1$
	}

	protected String basicGetTip(Object object) {
		return null;
	}

	/**
	 * For each text the object's own non-null answer wins over the basic method.
	 */
	@Override
	public String getDescription(Object object) {
		if (object instanceof IPresentationSupport) {
			String result = ((IPresentationSupport) object).getDescription();
			if (result != null) {
				return result;
			}
		}
		return basicGetDescription(object);
	}

	@Override
	public String getIconName(Object object) {
		if (object instanceof IPresentationSupport) {
			// Unlike PresentationAdapter, a null icon from the object falls through to
			// basicGetIconName.
			String result = ((IPresentationSupport) object).getIconName();
			if (result != null) {
				return result;
			}
		}
		return basicGetIconName(object);
	}

	@Override
	public String getLabel(Object object) {
		if (object instanceof IPresentationSupport) {
			String result = ((IPresentationSupport) object).getLabel();
			if (result != null) {
				return result;
			}
		}
		return basicGetLabel(object);
	}

	@Override
	public String getTip(Object object) {
		if (object instanceof IPresentationSupport) {
			String result = ((IPresentationSupport) object).getTip();
			if (result != null) {
				return result;
			}
		}
		return basicGetTip(object);
	}
}
