package de.obvara.security.document.validation;

/**
 * A strategy for setting the (root) state of a
 * {@link ISignedDocument}.
 * 
 */
public interface IDocumentStateRule {

	/**
	 * Builds a fresh state object on each call; implementations here never cache it.
	 */
	public IVSDocument createState(ISignedDocument signedDocument);
}
