package de.obvara.security.device.deepsign.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a register request: asks for the identity of the user named <code>personRef</code>
 * (e.g. an email address).
 */
public record DidIdentityIdRequest(@JsonProperty("person_ref") String personRef) {
}
