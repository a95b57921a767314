/*
 * Marks the gematik HBA G2 object system specification through the Specification annotation, with
 * a string constant equal to the class name.
 */
package de.obvara.security.smartcard.product.gematik.spec;

import de.obvara.tools.documentation.Specification;

@Specification(title = "gematik HBA G2 3.13.0", description = "Specification of HBA object system", link = "https://www.vesta-gematik.de/standards/detail/standards/spezifikation-des-hba-objektsystem-3/")
public final class Gematik_HBA_G2_0 {
	final static public String Gematik_HBA_G2_0 = "Gematik_HBA_G2_0";	
}
