/*
 * Carries the optional language for a service-info request.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

public record InfoRequest(
        @JsonProperty("lang") String lang
) {
    /**
     * Leaves lang null when no language is chosen.
     */
    public InfoRequest() {
        this(null);
    }
}
