package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;

/**
 * A special attribute that can only deal with one attribute value.
 * 
 */
public abstract class AbstractSingleValueAttribute extends AbstractX509Attribute {

	public AbstractSingleValueAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public boolean isSingleValue() {
		return true;
	}

	@Override
	public String getStringValue(int index) {
		return getStringValue();
	}
}
