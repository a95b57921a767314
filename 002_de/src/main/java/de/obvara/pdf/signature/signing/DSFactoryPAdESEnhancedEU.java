package de.obvara.pdf.signature.signing;

import de.obvara.security.method.pkcs7.signing.IPKCS7Signer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * PAdES Baseline signatures configuration with extensions through validation
 * data for signatures for European usage.
 *
 */
public class DSFactoryPAdESEnhancedEU extends DSFactoryPAdESEnhanced {

	/**
	 * Separate INSTANCE from the parent's; the super constructor leaves the parent's INSTANCE to
	 * plain enhanced factories.
	 */
	private static DSFactoryPAdESEnhancedEU INSTANCE;

	public static DSFactoryPAdESEnhancedEU get() {
		if (INSTANCE == null) {
			new DSFactoryPAdESEnhancedEU();
		}
		return INSTANCE;
	}

	public DSFactoryPAdESEnhancedEU() {
		super();
		INSTANCE = this;
	}

	@Override
	protected IPKCS7Signer createCMSSigner(final IArgs args)
			throws ObjectCreationException {
		// Only the CMS signer factory differs; post processing and the encoder are inherited.
		return CMSSignerFactoryPAdESEnhancedEU.get().createInstance(
				args);
	}

}
