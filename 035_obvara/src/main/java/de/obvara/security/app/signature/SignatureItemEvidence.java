/*
 * Holds a label and a digest as a bean for Jackson to write as evidence of a signed item. The
 * nested serializer writes the digest as an object with its algorithm name and its bytes as
 * Base64. Fields that are null or empty are left out of the JSON.
 */
package de.obvara.security.app.signature;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigestSupport;

import java.io.IOException;
import java.util.Base64;

/**
 * A labeled digest as evidence of a signed item.
 *
 */
public class SignatureItemEvidence implements IDigestSupport {

	static public class DigestSerializer extends StdSerializer<IDigest> {

		public DigestSerializer() {
			super(IDigest.class);
		}

		@Override
		public void serialize(final IDigest object, final JsonGenerator gen, final SerializerProvider provider)
				throws IOException {
			// A null digest becomes JSON null instead of an object with empty fields.
			if (object == null) {
				provider.defaultSerializeNull(gen);
				return;
			}
			gen.writeStartObject();
			provider.defaultSerializeField("algorithm", object.getAlgorithmName(), gen);
			// The encoder returns Base64 as a string, which is written as a plain text field.
			provider.defaultSerializeField("bytes", Base64.getEncoder().encodeToString(object.getBytes()), gen);
			gen.writeEndObject();
		}
	}

	/**
	 * NON_EMPTY drops the label when it is null or an empty string.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String label;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(using = DigestSerializer.class)
	private IDigest digest;

	public IDigest getDigest() {
		return digest;
	}

	public String getLabel() {
		return label;
	}

	public void setDigest(IDigest digest) {
		this.digest = digest;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		// Gives null when no label has been set.
		return getLabel();
	}

}
