package de.obvara.security.device.deepsign.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Body of a "seal" request: the digests to seal with the seal identified by <code>sealId</code>.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public record SealHashRequest(@JsonProperty("hashes") List<Hash> hashes, @JsonProperty("seal_id") String sealId) {
}
