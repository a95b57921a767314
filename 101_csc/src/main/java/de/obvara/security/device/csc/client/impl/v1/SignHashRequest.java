package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Null fields are omitted, so unused options such as signAlgoParams are not sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public record SignHashRequest(
        /** ID of the credential to be used for signing. */
        @JsonProperty("credentialID") String credentialId,
        /** SAD string. */
        @JsonProperty("SAD") String sad,
        /**
         * JSON array of byte arrays (Base64 encoded). Each byte array is representing a digest computed from
         * the data.
         */
        @JsonProperty("hash") List<byte[]> hashes,
        /** OID of the digest algorithm used to compute hash. */
        @JsonProperty("hashAlgo") String hashAlgorithmOid,
        /** Identifies the signature algorithm to apply. */
        @JsonProperty("signAlgo") String signatureAlgorithmOid,
        /** Additional parameters used as input to sign method (e.g. they may include constants such as hashAlgo) */
        @JsonProperty("signAlgoParams") byte[] signatureAlgorithmParams,

        @JsonProperty("clientData") String clientData
) {

    /**
     * Convenience form with no clientData; the order of hashes fixes the order of the returned
     * signatures.
     */
    public SignHashRequest(String credentialId, String sad, List<byte[]> hashes, String hashAlgorithmOid, String signatureAlgorithmOid, byte[] signatureAlgorithmParams) {
        this(credentialId, sad, hashes, hashAlgorithmOid, signatureAlgorithmOid, signatureAlgorithmParams, null);
    }
}
