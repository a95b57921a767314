/*
 * Maps between EncryptionAlgorithm subclasses and their type id strings for Jackson. On writing,
 * the id is taken from getType or from a public static TYPE field. On reading, only the
 * SymmetricEncryptionAlgorithm id is accepted.
 */
package de.obvara.cloudsuite.gears.repository.encryption;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;

import java.io.IOException;

public class EncryptionAlgorithmTypeIdResolver extends TypeIdResolverBase {

	@Override
	public JsonTypeInfo.Id getMechanism() {
		return JsonTypeInfo.Id.NAME;
	}

	@Override
	public String idFromValue(Object value) {
		return ((EncryptionAlgorithm) value).getType();
	}

	@Override
	public String idFromValueAndType(Object value, Class<?> suggestedType) {
		try {
			// Reads the static TYPE field by reflection. A class without a public TYPE field
			// yields null instead of an exception.
			return (String) suggestedType.getField("TYPE").get(null);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public JavaType typeFromId(DatabindContext context, String id) throws IOException {
		if (id.equals(SymmetricEncryptionAlgorithm.TYPE)) {
			return context.constructType(SymmetricEncryptionAlgorithm.class);
		}
		throw new IOException("EncryptionAlgorithm " + id + " not supported");
	}
}
