// Stand-in for the sign-me remote signing service client (de.galrovex.signme.api.v2, not served by any registry); the service itself is outside, so this only carries data.
package de.galrovex.signme.api.v2.gen;

/**
 * What a sign-me token (a key of the user) may be used for.
 */
public enum TokenCapability {
	/** qualified electronic signature */
	QES,
	/** advanced electronic signature */
	AES,
	/** simple (basic) electronic signature */
	SES,
	/** qualified electronic seal */
	QSEAL
}
