package de.obvara.security.device.deepsign.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer to a register request: the identity of an enrolled user, or the link a not yet enrolled
 * user follows to register.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record DidIdentityIdResponse(@JsonProperty("person_identity_uid") String personIdentityUid,
		@JsonProperty("registration_deep_link") String registrationDeepLink) {
}
