package de.obvara.tools.currency;

import java.util.Currency;

/**
 * The currency codes of ISO 4217 (as the Java runtime knows them).
 */
public class Iso4217 {

	/**
	 * The alphabetic code (e.g. "EUR") of the numeric code <code>numeric</code> (e.g. 978), null
	 * if unknown.
	 */
	public static String Numeric2Alphabetic(int numeric) {
		for (Currency currency : Currency.getAvailableCurrencies()) {
			if (currency.getNumericCode() == numeric) {
				return currency.getCurrencyCode();
			}
		}
		return null;
	}

	private Iso4217() {
	}
}
