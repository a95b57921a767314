package de.obvara.security.report.etsi;

import java.util.Arrays;
import java.util.Optional;

/**
 * The status main indications.
 * <p>
 * <dl>
 * <dt>{@link #TOTAL_PASSED}</dt>
 * <dd>All international, data format and signature specific checks passed
 * successfully.</dd>
 * <dt>{@link #PASSED}</dt>
 * <dd>All international, data format and signature specific checks passed
 * successfully, however with some additional notice.</dd>
 * <dt>{@link #INDETERMINATE}</dt>
 * <dd>The outcome depends on local checks or certificate validation, or signer
 * quality, etc. that are not supported by the SVA (or by the validation
 * policy).</dd>
 * <dt>{@link #TOTAL_FAILED}</dt>
 * <dd>Tests failed regarding international structure checks.</dd>
 * <dt>{@link #FAILED}</dt>
 * <dd>Tests failed regarding standard related or specific checks.</dd>
 * </dl>
 *
 */
public enum StatusMainIndication {

	/**
	 * The severity is independent of the declaration order. TOTAL_FAILED is 10 and outranks FAILED
	 * at 9, which outranks INDETERMINATE at 5, then PASSED at 1 and TOTAL_PASSED at 0.
	 */
	TOTAL_PASSED("TOTAL-PASSED", "urn:etsi:019102:mainindication:total-passed", //$NON-NLS-1$ //$NON-NLS-2$
			0),

	PASSED("PASSED", "urn:etsi:019102:mainindication:passed", 1), //$NON-NLS-1$ //$NON-NLS-2$

	TOTAL_FAILED("TOTAL-FAILED", "urn:etsi:019102:mainindication:total-failed", //$NON-NLS-1$ //$NON-NLS-2$
			10),

	FAILED("FAILED", "urn:etsi:019102:mainindication:failed", 9), //$NON-NLS-1$ //$NON-NLS-2$

	INDETERMINATE("INDETERMINATE", "urn:etsi:019102:mainindication:indeterminate", //$NON-NLS-1$ //$NON-NLS-2$
			5);

	/**
	 * Return the worse of the two given status.
	 *
	 * @param status1
	 * @param status2
	 */
	public static StatusMainIndication getWorse(StatusMainIndication status1, StatusMainIndication status2) {
		// If both severities are equal, status1 is returned. For example, getWorse(PASSED,
		// INDETERMINATE) gives INDETERMINATE because 5 > 1. A null argument throws a
		// NullPointerException.
		if (status2.getSeverity() > status1.getSeverity()) {
			return status2;
		}
		return status1;
	}

	/**
	 * Find the {@link StatusMainIndication} by it's name.
	 *
	 * @param name
	 */
	public static Optional<StatusMainIndication> ofName(String name) {
		// The first match in declaration order is returned. Names match exactly and are
		// case-sensitive.
		return Arrays.stream(values())
			.filter(e -> e.getName().equals(name))
			.findFirst();
	}

	/**
	 * Find the {@link StatusMainIndication} by it's URI.
	 *
	 * @param uri
	 */
	public static Optional<StatusMainIndication> ofUri(String uri) {
		return Arrays.stream(values())
			.filter(e -> e.getUri().equals(uri))
			.findFirst();
	}

	private String name;
	private String uri;
	private int severity;

	private StatusMainIndication(String name, String uri, int severity) {
		this.name = name;
		this.uri = uri;
		this.severity = severity;
	}

	/**
	 * @return the name (need not to be unique)
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the severity
	 */
	private int getSeverity() {
		// Severity stays private, so getWorse is the only way to compare indications by severity.
		return severity;
	}

	/**
	 * @return the URI
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @return <code>true</code> if indication is {@link #TOTAL_FAILED} or
	 *         {@link #FAILED}
	 */
	public boolean isFailed() {
		return this == TOTAL_FAILED || this == FAILED;
	}

	/**
	 * @return <code>true</code> if indication is {@link #INDETERMINATE}
	 */
	public boolean isIndeterminate() {
		return this == INDETERMINATE;
	}

	/**
	 * @return <code>true</code> if indication is {@link #TOTAL_PASSED} or
	 *         {@link #PASSED}
	 */
	public boolean isPassed() {
		return this == TOTAL_PASSED || this == PASSED;
	}

}
