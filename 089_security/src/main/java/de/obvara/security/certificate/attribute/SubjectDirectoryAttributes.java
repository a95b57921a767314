/*
 * Presents the subject directory attributes container. Its first value is decoded as an Attributes
 * collection, and each nested Attribute is wrapped by the adapter from X509AttributeFactory.get().
 * Lookups by index or OID and the text output all decode the collection afresh on each call.
 * getStringValue writes one "label: value" line per nested attribute.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.Attributes;
import de.obvara.security.certificate.IX509Attribute;

public class SubjectDirectoryAttributes extends AbstractSingleValueAttribute {

	public static final String OID = "2.5.29.9"; //$NON-NLS-1$

	public SubjectDirectoryAttributes(Attribute attribute) {
		super(attribute);
	}

	public IX509Attribute getAttribute(int index) {
		Attribute subAttr = getAttributes().get(index);
		return X509AttributeFactory.get().create(subAttr);
	}

	/**
	 * A linear search compares each attribute type to oid with equals. The first match wins, and
	 * null is returned when none matches.
	 */
	public IX509Attribute getAttribute(String oid) {
		Attributes attributes = getAttributes();
		for (int i = 0; i < attributes.size(); i++) {
			Attribute attr = attributes.get(i);
			if (attr.getAttrType().equals(oid)) {
				return X509AttributeFactory.get().create(attr);
			}
		}
		return null;
	}

	public Attributes getAttributes() {
		ASN1ValueHolder asn1Object = getAttribute().getAttrValue(0);
		return Attributes.FACTORY.create(asn1Object);
	}

	public int getAttributesSize() {
		return getAttributes().size();
	}

	@Override
	public String getLabel() {
		return Msg.getString("SubjectDirectoryAttributes.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		StringBuilder sb = new StringBuilder();
		IX509Attribute[] attributes = getX509Attributes();
		for (int i = 0; i < attributes.length; i++) {
			IX509Attribute attr = attributes[i];
			sb.append(attr.getLabel()) //
					.append(": ") //$NON-NLS-1$
					.append(attr.getStringValue()) //
					.append("\n"); //$NON-NLS-1$
		}
		return sb.toString();
	}

	protected IX509Attribute[] getX509Attributes() {
		Attributes attributes = getAttributes();
		// A null or empty collection yields an empty array, so getStringValue then returns an
		// empty string.
		if ((attributes == null) || (attributes.size() == 0)) {
			return new IX509Attribute[0];
		}
		IX509Attribute[] result = new IX509Attribute[attributes.size()];
		for (int i = 0; i < attributes.size(); i++) {
			Attribute attr = attributes.get(i);
			result[i] = X509AttributeFactory.get().create(attr);
		}
		return result;
	}

}
