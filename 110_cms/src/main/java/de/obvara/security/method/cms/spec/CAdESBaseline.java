package de.obvara.security.method.cms.spec;

import de.obvara.tools.documentation.Specification;

/**
 * References for the CAdES
 */
public final class CAdESBaseline {

	/** ETSI EN 319 122-1. */
	@Specification(description = "CAdES digital signatures; Part 1: Building blocks and CAdES baseline signatures", link = "https://www.etsi.org/deliver/etsi_en/319100_319199/31912201/")
	public static final String SPEC = "ETSI_EN_319_122_1";

}
