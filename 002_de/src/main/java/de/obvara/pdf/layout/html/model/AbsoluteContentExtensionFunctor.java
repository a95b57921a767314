package de.obvara.pdf.layout.html.model;

/**
 * Uses the absolute content extension stored in the extension itself. This
 * functor only breaks the resolving chains, not more.
 */
public class AbsoluteContentExtensionFunctor extends ExtensionFunctor {

	/**
	 * Shared stateless instance; the private constructor allows no others.
	 */
	public static final AbsoluteContentExtensionFunctor UNIQUE = new AbsoluteContentExtensionFunctor();

	private AbsoluteContentExtensionFunctor() {
	}

	@Override
	public float getContentExtension(Extension extension) {
		// Returns the stored value directly instead of deriving it from the total extension, which
		// ends the resolution chain.
		return extension.basicContentExtension();
	}

	@Override
	public boolean mayBeContainer(Extension extension) {
		return true;
	}
}
