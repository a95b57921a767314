/*
 * Receives the service-info reply, with the service's identity, language, region, supported
 * authentication types and method names.
 */
package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Each authType entry is matched to an AuthType constant by its id, such as TLS in upper case,
 * while methods stay plain strings.
 */
public record InfoResponse(
        @JsonProperty("specs") String specs,
        @JsonProperty("name") String name,
        @JsonProperty("logo") String logo,
        @JsonProperty("region") String region,
        @JsonProperty("lang") String lang,
        @JsonProperty("description") String description,
        @JsonProperty("authType") List<AuthType> authType,
        @JsonProperty("oauth2") String oauth2,
        @JsonProperty("methods") List<String> methods
) {
}
