/*
 * Holds a constant naming the PAdES baseline signatures standard, with title, description and link
 * attached through the Specification annotation.
 */
package de.obvara.security.method.pdf.spec;

import de.obvara.tools.documentation.Specification;

/**
 * See https://www.etsi.org/deliver/etsi_en/319100_319199/31914201/
 */
public final class PAdESBaseline {

	public PAdESBaseline() {
		//
	}

	/**
	 * SPEC equals the annotation title, so code can refer to the standard by this constant.
	 */
	@Specification(title = "ETSI_EN_319_142_1", //
			description = "PAdES digital signatures; "  //
					+ "Part 1: Building blocks and PAdES baseline signatures", //
					link = "https://www.etsi.org/deliver/etsi_en/319100_319199/31914201/")
	final public static String SPEC = "ETSI_EN_319_142_1";

}
