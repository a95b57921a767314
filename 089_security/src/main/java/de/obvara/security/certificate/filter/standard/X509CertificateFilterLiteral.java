/*
 * Ignores the certificate and returns a fixed flag, taken from the ACCEPT or REJECT constants or
 * from an element's "accept" attribute. On serialization it writes that flag together with either
 * its factory id or its class name, so that it can be recreated.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.CommonX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.string.StringTools;

/**
 * A literal accept or reject certificate filter for use in filter expressions.
 * 
 */
public class X509CertificateFilterLiteral extends CommonX509CertificateFilter
		implements IElementSerializable, IElementConfigurable {
	public static final IX509CertificateFilter ACCEPT = new X509CertificateFilterLiteral(
			true);

	public static final IX509CertificateFilter REJECT = new X509CertificateFilterLiteral(
			false);

	/**
	 * Stays at Java's default of false for factory-created instances until configure sets it.
	 */
	private boolean accept;

	protected X509CertificateFilterLiteral(boolean accept) {
		this((IFactory) null);
		this.accept = accept;
	}

	protected X509CertificateFilterLiteral(IFactory factory) {
		super(factory);
	}

	public boolean accept(IX509Certificate certificate) {
		return accept;
	}

	public void configure(IElement element) throws ConfigurationException {
		// A missing attribute reads as "true". Boolean.valueOf maps any text other than a
		// case-insensitive "true", such as "yes", to false.
		String value = element.attributeValue("accept", "true");
		if (!StringTools.isEmpty(value)) {
			accept = Boolean.valueOf(value);
		}
	}

	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}

	/**
	 * ACCEPT and REJECT are built without a factory, so they are written with their class name.
	 */
	public void serialize(IElement element) throws ElementSerializationException {
		if (getFactory() != null) {
			element.setAttributeValue("factory", getFactory().getId());
		} else {
			element.setAttributeValue("class", getClass().getName());
		}
		element.setAttributeValue("accept", String.valueOf(accept));
	}
}
