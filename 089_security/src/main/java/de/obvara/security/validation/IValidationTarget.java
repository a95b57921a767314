package de.obvara.security.validation;

/**
 * A validation target is an object to represent the validatable part of a given
 * document.
 * <p>
 * Examples for validation objects are signature objects inside of a PDF
 * document or DER objects.
 * <p>
 * A validation target can be example be instantiated from a high level PDF
 * description (e.g. a {@link IPDFSignatureEntry}).
 */
public interface IValidationTarget {

	/**
	 * Returns the wrapped object being validated; the caller casts it to the type it expects.
	 */
	public Object getImpl();
}
