package de.obvara.pdf.signature.signing;

/**
 * A variant of {@link CMSSignerFactoryPAdESEnhanced} with its own singleton
 * instance.
 * 
 */
public class CMSSignerFactoryPAdESEnhancedEU extends
		CMSSignerFactoryPAdESEnhanced {

	/**
	 * Separate field so get() on this class never returns the parent's instance; the parent
	 * constructor leaves the parent's INSTANCE to plain enhanced factories.
	 */
	private static CMSSignerFactoryPAdESEnhancedEU INSTANCE;

	public static CMSSignerFactoryPAdESEnhancedEU get() {
		if (INSTANCE == null) {
			new CMSSignerFactoryPAdESEnhancedEU();
		}
		return INSTANCE;
	}

	public CMSSignerFactoryPAdESEnhancedEU() {
		super();
		INSTANCE = this;
	}

}
