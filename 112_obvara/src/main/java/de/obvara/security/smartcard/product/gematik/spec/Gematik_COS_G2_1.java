/*
 * Carries, through its Specification annotation, the title and description of a card operating
 * system specification; its only member is a string constant whose value equals the class name.
 */
package de.obvara.security.smartcard.product.gematik.spec;

import de.obvara.tools.documentation.Specification;

/**
 * Specification for gematik COS spec.
 */
@Specification(title = "gematik COS G2.1 v3.10.0", description = "Specification of card operating system", link = "https://www.vesta-gematik.de/standards/detail/standards/spezifikation-des-card-operating-system-cos-elektrische-schnittstelle/")
public final class Gematik_COS_G2_1 {

	public static final String Gematik_COS_G2_1 = "Gematik_COS_G2_1"; //$NON-NLS-1$

}
