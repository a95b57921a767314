/*
 * Describes the one-time password a credential needs, with its presence, online or offline type,
 * format, label, description, ID and provider.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

public record OtpInfo(
        @JsonProperty("presence") Presence presence,
        @JsonProperty("type") OtpType type,
        @JsonProperty("format") Format format,
        @JsonProperty("label") String label,
        @JsonProperty("description") String description,
        @JsonProperty("ID") String id,
        @JsonProperty("provider") String provider
) {
}
