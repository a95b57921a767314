/*
 * Holds the signatures from a sign-hash reply, each decoded from Base64 into bytes.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record SignHashResponse(
        @JsonProperty("signatures") List<byte[]> signatures
) {
}
