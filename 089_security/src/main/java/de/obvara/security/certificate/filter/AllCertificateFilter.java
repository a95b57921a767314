/*
 * Accepts every certificate and never asks for non-repudiation; serialization writes only the
 * class name, as the "class" attribute of the given element.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;

public class AllCertificateFilter implements IX509CertificateFilter,
		IElementSerializable {

	/**
	 * The filter holds no state, so this one shared instance can serve every use.
	 */
	final static public AllCertificateFilter UNIQUE = new AllCertificateFilter();

	@Override
	public boolean accept(IX509Certificate certificate) {
		return true;
	}

	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("class", getClass().getName());
	}
}
