/*
 * Holds string constants naming two parts of one specification, with the class annotation
 * describing it for documentation.
 */
package de.obvara.security.signature.etsi.spec;

import de.obvara.tools.documentation.Specification;

@Specification(//
		description = "Procedures for Creation and Validation of AdES Digital Signatures"
)
public final class ETSI_TS_119_102 {

	public static final String Part_1 = "ETSI_TS_119_102-1";

	public static final String Part_2 = "ETSI_TS_119_102-2";

}
