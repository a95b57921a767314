/*
 * Describes a credential's PIN: whether it is needed, its format, its label and its description.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

public record PinInfo(
        @JsonProperty("presence") Presence presence,
        @JsonProperty("format") Format format,
        @JsonProperty("label") String label,
        @JsonProperty("description") String description
) {
}
