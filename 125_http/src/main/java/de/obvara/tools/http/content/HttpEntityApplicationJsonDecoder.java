/*
 * Decodes an application/json body into plain Java values. Objects become HashMaps, arrays become
 * ArrayLists, strings become Strings, booleans become Booleans and JSON null becomes null. Numbers
 * become Integer, Long, BigInteger or Double. The three unwrap overloads recurse through the tree,
 * with the JsonValue overload dispatching on the value type.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.stream.StreamTools;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpEntityApplicationJsonDecoder extends HttpEntityDecoder {

	@Override
	protected Object basicDecode(Header[] headers, HttpEntity entity)
			throws IOException {
		if (entity == null) {
			// A missing body yields null, unlike the form decoder, which yields an empty map.
			return null;
		}
		InputStream is = entity.getContent();
		try {
			JsonReader reader = Json
					.createReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			// The top level may be any JSON value: object, array or scalar.
			JsonValue json = reader.readValue();
			return unwrap(json);
		} finally {
			// The content stream is closed even when parsing throws.
			StreamTools.close(is);
		}
	}

	@Override
	public String getContentType() {
		return "application/json";
	}

	protected Object unwrap(JsonArray json) {
		List result = new ArrayList();
		for (JsonValue value : json) {
			result.add(unwrap(value));
		}
		return result;
	}

	protected Object unwrap(JsonObject json) {
		// A HashMap does not keep the key order of the JSON object.
		Map result = new HashMap();
		for (Map.Entry<String, JsonValue> entry : json.entrySet()) {
			result.put(entry.getKey(), unwrap(entry.getValue()));
		}
		return result;
	}

	protected Object unwrap(JsonValue json) {
		JsonValue.ValueType type = json.getValueType();
		switch (type) {
		case ARRAY:
			return unwrap((JsonArray) json);
		case OBJECT:
			return unwrap((JsonObject) json);
		case STRING:
			return ((JsonString) json).getString();
		case NUMBER:
			JsonNumber number = (JsonNumber) json;
			// Integral numbers become int when they fit, else long, else BigInteger.
			if (number.isIntegral()) {
				BigInteger big = number.bigIntegerValue();
				// A bitLength below 32 fits in an int. For example, 2147483647 has bitLength 31
				// and becomes an Integer, while 2147483648 has bitLength 32 and becomes a Long.
				if (big.bitLength() < 32) {
					return big.intValue();
				}
				if (big.bitLength() < 64) {
					return big.longValue();
				}
				return big;
			}
			// Non-integral numbers such as 1.5 become double, which may lose precision for long
			// decimals.
			return ((JsonNumber) json).doubleValue();
		case FALSE:
			return false;
		case TRUE:
			return true;
		case NULL:
			return null;
		}
		// Reached only for a value type the switch does not list.
		return null;
	}

}
