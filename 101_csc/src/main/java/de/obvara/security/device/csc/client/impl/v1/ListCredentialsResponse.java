/*
 * Receives one page of credential ids; a non-null nextPageToken can go into withPageToken to ask
 * for the next page.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record ListCredentialsResponse(
        @JsonProperty("credentialIDs") List<String> credentialIds,
        @JsonProperty("nextPageToken") String nextPageToken
) {
}
