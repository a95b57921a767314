/*
 * Receives the credential-info reply and gathers the key, certificate, PIN, OTP and SCAL parts
 * into one record, with the uppercase keys PIN, OTP and SCAL mapped to lowercase components.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A key missing from the reply leaves its component null; multisign is an Integer, so it stays
 * null instead of zero.
 */
public record CredentialInfoResponse(
        @JsonProperty("description") String description,
        @JsonProperty("key") KeyInfo key,
        @JsonProperty("cert") CertificateInfo certificate,
        @JsonProperty("authMode") AuthMode authMode,
        @JsonProperty("PIN") PinInfo pin,
        @JsonProperty("OTP") OtpInfo otp,
        @JsonProperty("SCAL") Scal scal,
        @JsonProperty("multisign") Integer multisign,
        @JsonProperty("lang") String lang
) {
}
