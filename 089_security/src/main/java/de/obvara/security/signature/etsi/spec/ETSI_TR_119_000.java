/*
 * Holds one string constant naming a document identifier; the class annotation carries its title,
 * description and reference link as documentation metadata.
 */
package de.obvara.security.signature.etsi.spec;

import de.obvara.tools.documentation.Specification;

@Specification(//
		title = "ETSI TR 119 000", //
		description = "The framework for standardization of signatures: overview", //
		link = "https://www.etsi.org/deliver/etsi_tr/119000_119099/119000/" //
)
public final class ETSI_TR_119_000 {

	public static final String ETSI_TR_119_000 = "ETSI_TR_119_000";

}
