/*
 * Base for multi-valued attributes: renders every value through the subclass's getStringValue(int)
 * and flags itself as multi-valued.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;

public abstract class AbstractMultivalueAttribute extends AbstractX509Attribute {

	public AbstractMultivalueAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getStringValue() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < size(); i++) {
			builder.append(getStringValue(i));
			// The separator goes only between values, so values a and b give "a\nb", and no values
			// give empty text.
			if (i + 1 < size()) {
				builder.append("\n");
			}
		}

		return builder.toString();
	}

	@Override
	public boolean isMultiValue() {
		return true;
	}

}
