/*
 * Holds the certificate part of a credential-info reply; the JSON keys issuerDN and subjectDN fill
 * the issuer and subject components.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson decodes each certificates entry from a Base64 string into bytes, while the validity
 * dates stay unparsed strings.
 */
public record CertificateInfo(
        @JsonProperty("status") CertificateStatus status,
        @JsonProperty("issuerDN") String issuer,
        @JsonProperty("subjectDN") String subject,
        @JsonProperty("serialNumber") String serialNumber,
        @JsonProperty("validFrom") String validFrom,
        @JsonProperty("validTo") String validTo,
        @JsonProperty("certificates") List<byte[]> certificates
) {
}
