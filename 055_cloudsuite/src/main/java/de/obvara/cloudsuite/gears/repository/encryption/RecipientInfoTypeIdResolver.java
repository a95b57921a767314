/*
 * Maps between RecipientInfo subclasses and type id strings for Jackson. Writing uses getType or
 * the class's public static TYPE field. Reading knows two ids, plain key and shared key.
 */
package de.obvara.cloudsuite.gears.repository.encryption;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;

import java.io.IOException;

public class RecipientInfoTypeIdResolver extends TypeIdResolverBase {

	@Override
	public JsonTypeInfo.Id getMechanism() {
		return JsonTypeInfo.Id.NAME;
	}

	@Override
	public String idFromValue(Object value) {
		return ((RecipientInfo) value).getType();
	}

	@Override
	public String idFromValueAndType(Object value, Class<?> suggestedType) {
		try {
			return (String) suggestedType.getField("TYPE").get(null);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public JavaType typeFromId(DatabindContext context, String id) throws IOException {
		if (id.equals(PlainKeyRecipientInfo.TYPE)) {
			return context.constructType(PlainKeyRecipientInfo.class);
		}
		if (id.equals(SharedKeyRecipientInfo.TYPE)) {
			return context.constructType(SharedKeyRecipientInfo.class);
		}
		// Any id other than those two, such as an encryption algorithm type, fails with an
		// IOException rather than falling back to a default type.
		throw new IOException("RecipientInfo " + id + " not supported");
	}
}
