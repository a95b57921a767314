package de.obvara.security.device.deepsign.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer to a "seal" request: the seal is created at once and returned with its validation data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record SealHashResponse(@JsonProperty("signature_data") SignatureData signatureData) {
}
