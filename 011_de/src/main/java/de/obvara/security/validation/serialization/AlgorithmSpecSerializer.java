/*
 * Writes an AlgorithmSpec as a JSON object with the algorithm's OID and canonical name. When the
 * spec has a parameter spec that the codec can serialize, it is added under "parameters".
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.util.TokenBuffer;

import de.obvara.security.algorithm.common.AlgorithmSpec;

import java.io.IOException;

/**
 * A serializer for algorithm specifications.
 */
public class AlgorithmSpecSerializer extends CommonDtoSerializer<AlgorithmSpec> {

	public AlgorithmSpecSerializer(ValidationNodeModule module) {
		super(module, AlgorithmSpec.class);
	}

	@Override
	protected void serializeMembers(AlgorithmSpec value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		jgen.writeStringField("oid", value.getAlgorithm().getOid());
		jgen.writeStringField("name", value.getAlgorithm().getCanonicalName());
		// The parameters are rendered into a TokenBuffer first, not straight into jgen. An
		// exception midway therefore leaves no half-written field, and only a complete buffer is
		// replayed after the field name.
		if (value.getParameterSpec() != null) {
			TokenBuffer parameters = new TokenBuffer(jgen.getCodec(), false);
			try {
				parameters.writeObject(value.getParameterSpec());
			} catch (Exception e) {
				// parameters that can not be serialized are left out
				parameters = null;
			}
			if (parameters != null) {
				jgen.writeFieldName("parameters");
				parameters.serialize(jgen);
			}
		}
	}
}
