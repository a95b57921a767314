package de.obvara.security.tl.spec;

import de.obvara.tools.documentation.Specification;

/**
 * Specifications from the Swiss trust service provider TSLs
 */
public final class CH_TrustedLists {

	/**
	 * Identifier for the Swiss trusted list rules. The annotation records the issuing body and
	 * where the rules are published.
	 */
	@Specification(organization = "BAKOM", family = "ZertES", description = "TrustedLists", link = "https://uri.tsl-switzerland.ch/TrstSvc/TrustedList/schemerules/CH/")
	public static final String SPEC = "CHTrustedList";

	private CH_TrustedLists() {
		// do not instantiate
	}

}
