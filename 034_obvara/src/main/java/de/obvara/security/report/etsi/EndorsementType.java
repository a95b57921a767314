package de.obvara.security.report.etsi;

/**
 * The way an endorsement (e.g. a signer's name) has to be presented to be
 * meaningful:
 *
 * <dl>
 * <dt>{@link #certified}</dt>
 * <dd>The endorsement is certified by the TrustService in the context of the
 * SignatureQuality</dd>
 * <dt>{@link #claimed}</dt>
 * <dd>The endorsement is a claim taken from the signing certificate, either a
 * distinguished name or a subject alt name</dd>
 * <dt>{@link #signed}</dt>
 * <dd>The endorsement is contained in a signature property and signed, however
 * it is not part of the certificate based identity.</dd>
 * </dl>
 *
 * The different levels order with <code>certified &gt; signed &gt; claimed</code> for reliability.
 *
 */
public enum EndorsementType {

	/**
	 * The declaration order, and so the ordinal, does not follow the reliability order described
	 * above. Compare these values explicitly, not by ordinal.
	 */
	certified, claimed, signed

}
