package de.obvara.security.device.deepsign.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One digest to be signed or sealed by the DeepSign service (JSON body element).
 *
 * @param name      a label for the hashed content, e.g. "document"
 * @param hash      the digest value (base64 in JSON)
 * @param algorithm the digest algorithm name, e.g. "SHA-256"
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public record Hash(@JsonProperty("name") String name, @JsonProperty("hash") byte[] hash,
		@JsonProperty("algorithm") String algorithm) {
}
