/*
 * Serializes an arbitrary value tree into an application/json HTTP entity held in memory.
 * basicEncode first passes the value through the inherited wrap, then hands it to createEntity.
 * createEntity applies the inherited convert and dispatches on the runtime type to one writer per
 * kind. Container writers open an object or array, call createEntity again for every child and
 * then close it, so the recursion follows the nesting of the value. A null name writes the value
 * as a top-level or array element, and a non-null name writes it as a member of the enclosing
 * object.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.IArgs;

import jakarta.json.Json;
import jakarta.json.stream.JsonGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;

public class HttpEntityApplicationJsonEncoder extends HttpEntityEncoder {

	@Override
	protected HttpEntity basicEncode(Object value) throws IOException {
		// Puts a non-container value into a named argument list under the key "_wrapped", so a
		// plain string is written as a one-member object rather than a bare scalar.
		value = wrap(value);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		JsonGenerator generator = Json.createGenerator(os);
		createEntity(generator, null, value);
		// Closing flushes the generator's buffered output into the stream, so it must come before
		// toByteArray or the bytes would hold incomplete JSON.
		generator.close();
		return new ByteArrayEntity(os.toByteArray(), ContentType.create("application/json"));
	}

	protected void createEntity(JsonGenerator generator, String name, Object value)
			throws IOException {
		// Conversion runs at every level of the recursion. A File or byte[] nested inside a map
		// therefore becomes a Base64 string, and a Throwable becomes an argument structure handled
		// by the IArgs branch.
		value = convert(value);
		if (value instanceof IArgs) {
			createEntityArgs(generator, name, (IArgs) value);
		} else if (value instanceof Map<?, ?>) {
			createEntityMap(generator, name, (Map<?, ?>) value);
		} else if (value instanceof Object[]) {
			createEntityArray(generator, name, (Object[]) value);
		} else if (value instanceof Collection<?>) {
			createEntityCollection(generator, name, (Collection<?>) value);
		} else if (value instanceof Iterator<?>) {
			createEntityIterator(generator, name, (Iterator<?>) value);
		} else if (value instanceof Boolean) {
			createEntityBoolean(generator, name, (Boolean) value);
		} else if (value instanceof String) {
			createEntityString(generator, name, (String) value);
		} else if (value instanceof Integer) {
			createEntityInteger(generator, name, ((Integer) value).intValue());
		} else if (value instanceof Long) {
			createEntityLong(generator, name, ((Long) value).longValue());
		} else if (value instanceof Number) {
			createEntityNumber(generator, name, (Number) value);
		} else if (value == null) {
			createEntityNull(generator, name);
		} else {
			// Any value that no branch above matches is turned into a string by the converter
			// registry.
			createEntityMapped(generator, name, value);
		}
	}

	/**
	 * A named argument list becomes a JSON object and an unnamed one becomes an array. Each
	 * binding value is written through createEntity, so nesting works to any depth.
	 */
	protected void createEntityArgs(JsonGenerator generator, String name, IArgs args)
			throws IOException {
		boolean named = args.isNamed();
		if (named) {
			if (name == null) {
				generator.writeStartObject();
			} else {
				generator.writeStartObject(name);
			}
		} else {
			if (name == null) {
				generator.writeStartArray();
			} else {
				generator.writeStartArray(name);
			}
		}
		int i = 0;
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding binding = it.next();
			String childName = binding.getName();
			// Object members need a name, so an unnamed binding in a named list takes its position
			// as its name: the third binding, at index 2, becomes "2". The counter advances for
			// every binding, whether it is named or not.
			if (named && childName == null) {
				childName = "" + i;
			}
			i++;
			Object value = binding.getValue();
			createEntity(generator, childName, value);
		}
		generator.writeEnd();
	}

	protected void createEntityArray(JsonGenerator generator, String name, Object[] array)
			throws IOException {
		if (name == null) {
			generator.writeStartArray();
		} else {
			generator.writeStartArray(name);
		}
		for (int i = 0; i < array.length; i++) {
			Object value = array[i];
			createEntity(generator, null, value);
		}
		generator.writeEnd();
	}

	protected void createEntityBoolean(JsonGenerator generator, String name, boolean value)
			throws IOException {
		if (name == null) {
			generator.write(value);
		} else {
			generator.write(name, value);
		}
	}

	protected void createEntityCollection(JsonGenerator generator, String name, Collection<?> collection)
			throws IOException {
		if (name == null) {
			generator.writeStartArray();
		} else {
			generator.writeStartArray(name);
		}
		for (Object value : collection) {
			createEntity(generator, null, value);
		}
		generator.writeEnd();
	}

	protected void createEntityInteger(JsonGenerator generator, String name, int value)
			throws IOException {
		if (name == null) {
			generator.write(value);
		} else {
			generator.write(name, value);
		}
	}

	/**
	 * The iterator is consumed while it is written, so the same iterator cannot be encoded a
	 * second time.
	 */
	protected void createEntityIterator(JsonGenerator generator, String name, Iterator<?> it)
			throws IOException {
		if (name == null) {
			generator.writeStartArray();
		} else {
			generator.writeStartArray(name);
		}
		while (it.hasNext()) {
			Object value = it.next();
			createEntity(generator, null, value);
		}
		generator.writeEnd();
	}

	protected void createEntityLong(JsonGenerator generator, String name, long value)
			throws IOException {
		if (name == null) {
			generator.write(value);
		} else {
			generator.write(name, value);
		}
	}

	protected void createEntityMap(JsonGenerator generator, String name, Map<?, ?> map)
			throws IOException {
		if (name == null) {
			generator.writeStartObject();
		} else {
			generator.writeStartObject(name);
		}
		for (Iterator<? extends Map.Entry<?, ?>> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<?, ?> entry = it.next();
			// Keys are turned into strings with String.valueOf, so a null key becomes "null", and
			// the keys 1 and "1" both produce the member name "1".
			String childName = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			createEntity(generator, childName, value);
		}
		generator.writeEnd();
	}

	protected void createEntityMapped(JsonGenerator generator, String name, Object value)
			throws IOException {
		try {
			// The converter registry's String form is written as a JSON string. A
			// ConversionException is wrapped in an IOException to match the declared signature.
			String string = ConverterRegistry.get().convert(value, String.class);
			createEntityString(generator, name, string);
		} catch (ConversionException e) {
			throw new IOException(e);
		}
	}

	protected void createEntityNull(JsonGenerator generator, String name)
			throws IOException {
		if (name == null) {
			generator.writeNull();
		} else {
			generator.writeNull(name);
		}
	}

	protected void createEntityNumber(JsonGenerator generator, String name, Number value)
			throws IOException {
		if (name == null) {
			// The value is written through doubleValue, so any digits beyond double precision are
			// lost, for example in a BigDecimal with 20 significant digits.
			generator.write(value.doubleValue());
		} else {
			generator.write(name, value.doubleValue());
		}
	}

	protected void createEntityString(JsonGenerator generator, String name, String value)
			throws IOException {
		if (name == null) {
			generator.write(value);
		} else {
			generator.write(name, value);
		}
	}

	/**
	 * The base class registry stores this encoder under this string.
	 */
	@Override
	public String getContentType() {
		return "application/json";
	}

}
