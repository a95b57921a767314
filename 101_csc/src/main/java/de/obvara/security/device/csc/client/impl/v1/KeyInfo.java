/*
 * Describes a credential's key, with its status, the algorithm OIDs read from algo, its length
 * from len and its curve OID.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record KeyInfo(
        @JsonProperty("status") KeyStatus status,
        @JsonProperty("algo") List<String> supportedAlgorithmOids,
        @JsonProperty("len") Integer length,
        @JsonProperty("curve") String curveOid
) {
}
