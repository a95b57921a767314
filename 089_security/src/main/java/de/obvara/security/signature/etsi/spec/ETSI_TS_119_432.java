/*
 * Declares a single string constant identifying a specification, which the class annotation
 * describes together with a reference link.
 */
package de.obvara.security.signature.etsi.spec;

import de.obvara.tools.documentation.Specification;

@Specification(//
		description = "Protocols for remote digital signature creation", //
		link = "https://www.etsi.org/deliver/etsi_ts/119400_119499/119432/" //
)
public final class ETSI_TS_119_432 {

	public static final String ETSI_TS_119_432 = "ETSI_TS_119_432";

}
