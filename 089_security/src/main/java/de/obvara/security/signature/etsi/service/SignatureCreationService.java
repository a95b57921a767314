package de.obvara.security.signature.etsi.service;

import de.obvara.security.signature.etsi.api.ConformanceLevel;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * Arguments to a {@link ISignatureCreationService}.
 *
 */
public final class SignatureCreationService {

    /** The signature will be of signature format XAdES, CAdES, or PAdES */
    public static final String ARG_SIGNATURE_FORMAT = "signatureFormat";

    /** The signature will be of conformance level B, T, LT, or LTA */
    public static final String ARG_CONFORMANCE_LEVEL = "conformanceLevel";

    /** The format selects a specific profile of the signature format */
    public static final String ARG_FORMAT = "format";

    /**
     * The default goes through create as well, so a null default gives null and a string default
     * is resolved the same way as a given argument.
     */
    public static ConformanceLevel getConformanceLevel(IArgs args, ConformanceLevel defaultValue) {
        // The raw value may be an enum or an alias string; create turns it into a level or throws
        // for an unknown alias.
        Object value = ArgTools.getObject(args, ARG_CONFORMANCE_LEVEL, defaultValue);
        return ConformanceLevel.create(value);
    }

    public static String getFormat(IArgs args, String defaultValue) {
        return ArgTools.getString(args, ARG_FORMAT, defaultValue);
    }

    /**
     * Holds only constants and static helpers, so instances are not meant to be created.
     */
    private SignatureCreationService() {
        super();
    }

}
