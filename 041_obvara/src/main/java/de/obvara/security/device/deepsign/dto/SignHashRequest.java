package de.obvara.security.device.deepsign.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Body of a "sign" request for a user's signature; fields left <code>null</code> are not sent.
 *
 * @param hashes           the digests to sign
 * @param certificate      the signer certificate to use (optional)
 * @param signatureMode    the signature mode (level) requested
 * @param jurisdiction     the legal jurisdiction of the signature
 * @param authorityService the authority service that identifies the user
 * @param callbackUrl      where the service reports completion (optional)
 * @param language         the language of the user's confirmation (optional)
 * @param didIdentityId    the registered identity of the signing user
 * @param documentName     the name shown to the user for the signed document
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public record SignHashRequest(@JsonProperty("hashes") List<Hash> hashes,
		@JsonProperty("certificate") String certificate, @JsonProperty("signature_mode") String signatureMode,
		@JsonProperty("jurisdiction") String jurisdiction, @JsonProperty("authority_service") String authorityService,
		@JsonProperty("callback_url") String callbackUrl, @JsonProperty("language") String language,
		@JsonProperty("did_identity_id") String didIdentityId, @JsonProperty("document_name") String documentName) {
}
