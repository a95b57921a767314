package de.obvara.security.report.etsi;

import java.util.Arrays;

/**
 * The revocation reasons.
 *
 */
public enum RevocationReason {

	/* Revocation reason as per RFC 3280 (reason codes)
	 */

	unspecified(0, "urn:etsi:019102:revocationReason:unspecified"),

	/**
	 * The codes follow the RFC reason codes. The value 7 is unused in that scheme and is not
	 * defined here, so ofValue(7) and ofValue(8) return null.
	 */
	keyCompromise(1, "urn:etsi:019102:revocationReason:keyCompromise"),

	cACompromise(2, "urn:etsi:019102:revocationReason:cACompromise"),

	affiliationChanged(3,
			"urn:etsi:019102:revocationReason:affiliationChanged"),

	superseded(4, "urn:etsi:019102:revocationReason:superseded"),

	cessationOfOperation(5,
			"urn:etsi:019102:revocationReason:cessationOfOperation"),

	certificateHold(6, "urn:etsi:019102:revocationReason:certificateHold"),

	privilegeWithdrawn(9, "urn:etsi:019102:revocationReason:privilegeWithdrawn");

	/**
	 * Find the {@link RevocationReason} by it's URI.
	 * <p>
	 * If nothing is found return null.
	 *
	 * @param uri
	 * @return the revocationReason or null if not found
	 */
	public static RevocationReason ofUri(String uri) {
		// A null or unknown URI gives null. Callers must check for it.
		return Arrays.stream(values())
			.filter(e -> e.getUri().equals(uri))
			.findFirst()
			.orElse(null);
	}

	/**
	 * Find the {@link RevocationReason} by it's value.
	 * <p>
	 * If nothing is found return null.
	 *
	 * @param value
	 * @return the revocationReason or null if not found
	 */
	public static RevocationReason ofValue(int value) {
		return Arrays.stream(values())
			.filter(e -> e.getValue() == value)
			.findFirst()
			.orElse(null);
	}

	private int value;
	private String uri;

	private RevocationReason(int value, String uri) {
		this.value = value;
		this.uri = uri;
	}

	/**
	 * @return the unique URI
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @return the unique value
	 */
	public int getValue() {
		return value;
	}

}
