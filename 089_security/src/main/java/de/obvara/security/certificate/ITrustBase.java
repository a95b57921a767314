package de.obvara.security.certificate;

/**
 * A model interface for trust evaluation where the nature of a trust base is of less importance
 * than inclusion in a set of trust anchors.
 *
 */
public interface ITrustBase {

	/**
	 * @return A human readable label of the {@link ITrustBase}.
	 */
	public String getLabel();

	/**
	 * @return The trusted applications or an empty array, if no information is available.
	 */
	public default String[] getTrustedApplications() {
		// The default returns a new empty array on each call and never returns null.
		return new String[0];
	}

	/**
	 * @return A type qualifier describing the realm of this trust base object.
	 */
	public String getType();

}
