/*
 * Rejects every certificate and serializes its class name together with a fixed display label into
 * the element.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;

/**
 * A {@link IX509CertificateFilter} that will never accept a certificate
 */
public class NoCertificateFilter implements IX509CertificateFilter, IElementSerializable {

	/**
	 * Stateless, so one shared instance is enough.
	 */
	final static public NoCertificateFilter UNIQUE = new NoCertificateFilter();

	@Override
	public boolean accept(IX509Certificate certificate) {
		return false;
	}

	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// Writes the same "class" attribute as AllCertificateFilter, then adds the "label"
		// attribute.
		element.setAttributeValue("class", getClass().getName());
		element.setAttributeValue("label", "No certificate");
	}
}
