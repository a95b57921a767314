package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Null fields are left out of the JSON, so the server applies its own defaults for absent options.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public record CredentialInfoRequest(
        /** ID of the credential to be queried. */
        @JsonProperty("credentialID") String credentialId,

        /**
         * An option to determine whether the certs object shall not be returned (none)
         * (default if the element is absent), only the base certificate (single) or the
         * entire certificate chain (chain).
         */
        @JsonProperty("certificates") CertificatesOption certificates,

        /**
         * A boolean value specifying whether to return the
         * additional X.509 information in the info object.
         */
        @JsonProperty("certInfo") Boolean certInfo,

        /**
         * If the argument is TRUE,
         * the additional OAuth2 information SHALL be returned in the authInfo object.
         */
        @JsonProperty("authInfo") Boolean authInfo,

        @JsonProperty("lang") String lang,

        @JsonProperty("clientData") String clientData
) {

    /**
     * Convenience form that leaves lang and clientData null, which keeps both out of the request
     * body.
     */
    public CredentialInfoRequest(String credentialId, CertificatesOption certificates, Boolean certInfo, Boolean authInfo) {
        this(credentialId, certificates, certInfo, authInfo, null, null);
    }
}
