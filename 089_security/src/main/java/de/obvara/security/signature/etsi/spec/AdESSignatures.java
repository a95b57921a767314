package de.obvara.security.signature.etsi.spec;

import de.obvara.tools.documentation.Specification;

/**
 * Specification of procedures for creation and validation of AdES digital
 * signatures (ETSI EN 319 102-1).
 *
 */
public final class AdESSignatures {

    /**
     * The constant is an identifier string for the standard, used to name it in code; the
     * annotation carries the description and where to find it.
     */
    @Specification( //
            description = "Procedures for Creation and Validation of AdES Digital Signatures", //
            link = "https://www.etsi.org/deliver/etsi_en/319100_319199/31910201/" //
    )
    public static final String SPEC = "ETSI_EN_319_102_1";

}
