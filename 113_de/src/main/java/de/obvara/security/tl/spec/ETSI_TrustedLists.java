package de.obvara.security.tl.spec;

import de.obvara.tools.documentation.Specification;

/**
 * Specifications from the trust service provider TSLs
 */
public final class ETSI_TrustedLists {

	/**
	 * Identifier for the ETSI trusted list specification. The annotation records the issuing body
	 * and where it is published.
	 */
	@Specification(organization = "ETSI", family = "ESI", description = "TrustedLists", link = "https://www.etsi.org/deliver/etsi_ts/119600_119699/119612/")
	public static final String SPEC = "ETSI_TS_119_612";

	private ETSI_TrustedLists() {
		// do not instantiate
	}

}
