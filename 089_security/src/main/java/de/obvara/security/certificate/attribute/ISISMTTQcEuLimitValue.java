/*
 * Presents a limit value attribute whose first value is a sequence of currency, amount and
 * exponent, read by position as children 0, 1 and 2. getLimit combines amount and exponent.
 * getStringValue prints that limit with two decimals plus the currency, whatever index is
 * requested.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.currency.Iso4217;

import java.text.NumberFormat;

import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;

public class ISISMTTQcEuLimitValue extends AbstractSingleValueAttribute {

	public static final String OID = ETSIQCObjectIdentifiers.id_etsi_qcs_LimiteValue
			.getId();

	/**
	 * Shared formatter in the default locale, with at least one integer digit and exactly two
	 * fraction digits.
	 */
	private static NumberFormat CURRENCY_FORMAT = null;
	static {
		CURRENCY_FORMAT = NumberFormat.getInstance();
		CURRENCY_FORMAT.setMinimumIntegerDigits(1);
		CURRENCY_FORMAT.setMinimumFractionDigits(2);
		CURRENCY_FORMAT.setMaximumFractionDigits(2);
	}

	public ISISMTTQcEuLimitValue(Attribute attribute) {
		super(attribute);
	}

	public int getAmount() {
		return getAttributeValue().getChild(1).toDERInteger().getValue()
				.intValue();
	}

	/**
	 * The currency may be a printable string, which is returned as is, or an integer code that
	 * Iso4217.Numeric2Alphabetic maps to its alphabetic form.
	 */
	public String getCurrency() {
		ASN1ValueHolder iso4217CurrencyCode = getAttributeValue().getChild(0);
		if (ASN1Tools
				.isInstanceOf(iso4217CurrencyCode, DERPrintableString.class)) {
			return iso4217CurrencyCode.toASN1PrintableString().getString();
		}
		int numeric = iso4217CurrencyCode.toDERInteger().getValue().intValue();
		return Iso4217.Numeric2Alphabetic(numeric);
	}

	public int getExponent() {
		return getAttributeValue().getChild(2).toDERInteger().getValue()
				.intValue();
	}

	@Override
	public String getLabel() {
		return Msg.getString("ISISMTTQcEuLimitValue.Label"); //$NON-NLS-1$
	}

	/**
	 * The limit is the amount times ten to the exponent: amount 5 with exponent 4 gives 50000.0,
	 * and with exponent -2 it gives 0.05.
	 */
	public double getLimit() {
		return getAmount() * Math.pow(10, getExponent());
	}

	@Override
	public String getStringValue() {
		return CURRENCY_FORMAT.format(getLimit()) + " " + getCurrency(); //$NON-NLS-1$
	}

	@Override
	public String getStringValue(int index) {
		return getStringValue();
	}

	protected ASN1ValueHolder getAttributeValue() {
		return getAttribute().getAttrValue(0);
	}

}
