package de.obvara.pdf.layout.html.model;

/**
 * Uses the absolute total extension stored in the extension itself. This
 * functor only breaks the resolving chains, not more.
 */
public class AbsoluteTotalExtensionFunctor extends ExtensionFunctor {

	/**
	 * Shared stateless instance; the private constructor allows no others.
	 */
	public static final AbsoluteTotalExtensionFunctor UNIQUE = new AbsoluteTotalExtensionFunctor();

	private AbsoluteTotalExtensionFunctor() {
	}

	@Override
	public float getTotalExtension(Extension extension) {
		// Returns the stored value directly instead of deriving it from the content extension,
		// which ends the resolution chain.
		return extension.basicTotalExtension();
	}

	@Override
	public boolean mayBeContainer(Extension extension) {
		return true;
	}
}
