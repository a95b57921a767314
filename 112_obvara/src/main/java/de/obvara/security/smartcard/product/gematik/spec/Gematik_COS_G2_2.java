/*
 * Marks the gematik COS G2.2 specification through the Specification annotation and exposes a
 * string constant equal to the class name.
 */
package de.obvara.security.smartcard.product.gematik.spec;

import de.obvara.tools.documentation.Specification;

@Specification(title = "gematik COS G2.2 v3.13.0", description = "Specification of card operating system", link = "https://www.vesta-gematik.de/standards/detail/standards/spezifikation-des-card-operating-system-cos-elektrische-schnittstelle-3/")
public final class Gematik_COS_G2_2 {
	final static public String Gematik_COS_G2_2 = "Gematik_COS_G2_2";
}
