package de.obvara.security.app.validation.xml;

import java.util.List;

import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;

/**
 * This interface allows to provide additional references of the signature to
 * be validated.
 */
public interface IReferenceProvider {
	/**
	 * Allows this provider to setup state in the context given (e.g.
	 * additional {@link javax.xml.crypto.URIDereferencer}).
	 * <p>
	 * For every {@link XMLSignature} {@link #getReferences(XMLSignature)} is
	 * called, a call {@link #setupContext(DOMCryptoContext)} is triggered.
	 *
	 * @param context the current validation context
	 */
	default void setupContext(DOMCryptoContext context) {
	}

	/**
	 * Restore state in the context given, changed by
	 * {@link #setupContext(DOMCryptoContext)}.
	 *
	 * @param context the current validation context
	 */
	default void resetContext(DOMCryptoContext context) {
	}

	/**
	 * References provided for the given {@link XMLSignature}. The returned List
	 * may be empty, but not {@code null}.
	 *
	 * @param signature the signature under validation
	 * @return the additional references to verify
	 */
	List<Reference> getReferences(XMLSignature signature);
}
