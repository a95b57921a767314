/*
 * Presents a monetary limit attribute. The first value is parsed as a MonetaryLimitSyntax, and its
 * computed limit is formatted with a shared two-decimal number format, followed by a space and the
 * currency code.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;

import java.text.NumberFormat;

public class ISISMTTMonetaryLimit extends AbstractSingleValueAttribute {

	public static final String OID = "1.3.36.8.3.4"; //$NON-NLS-1$

	/**
	 * Built once in the static block with the default locale. Amount 25 with exponent 3 and
	 * currency EUR shows as 25,000.00 EUR in an English locale.
	 */
	private static NumberFormat CURRENCY_FORMAT = null;
	static {
		CURRENCY_FORMAT = NumberFormat.getInstance();
		CURRENCY_FORMAT.setMinimumIntegerDigits(1);
		CURRENCY_FORMAT.setMinimumFractionDigits(2);
		CURRENCY_FORMAT.setMaximumFractionDigits(2);
	}

	public ISISMTTMonetaryLimit(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("ISISMTTMonetaryLimit.Label"); //$NON-NLS-1$
	}

	public MonetaryLimitSyntax getMonetaryLimitSyntax() {
		return MonetaryLimitSyntax.FACTORY
				.create(getAttribute().getAttrValue(0));
	}

	@Override
	public String getStringValue() {
		MonetaryLimitSyntax syntax = getMonetaryLimitSyntax();
		return CURRENCY_FORMAT.format(syntax.getLimit()) + " " //$NON-NLS-1$
				+ syntax.getCurrency();
	}

}
