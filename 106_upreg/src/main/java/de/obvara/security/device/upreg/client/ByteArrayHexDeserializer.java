/*
 * Turns a JSON hex string into a byte array for Jackson, and reports malformed input through the
 * deserialization context instead of letting the parse exception escape.
 */
package de.obvara.security.device.upreg.client;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.type.LogicalType;

import java.io.IOException;
import java.util.HexFormat;

/**
 * Deserializes a JSON hex string to Java binary.
 */
public class ByteArrayHexDeserializer extends StdScalarDeserializer<byte[]> {

	protected ByteArrayHexDeserializer() {
		super(byte[].class);
	}

	@Override
	public LogicalType logicalType() {
		return LogicalType.Binary;
	}

	@Override
	public byte[] deserialize(JsonParser parser, DeserializationContext context) throws IOException {
		String jsonValue = parser.getValueAsString();
		try {
			// The input must be an even number of hex digits with no separators: "0aff" gives the
			// bytes 0x0a and 0xff, while "abc" throws.
			return HexFormat.of().parseHex(jsonValue);
		}
		catch (IllegalArgumentException exception) {
			// Unless a registered problem handler supplies a value, Jackson throws a format error
			// from here.
			return (byte[]) context.handleWeirdStringValue(handledType(), jsonValue,
					"Malformed hex string");
		}
	}
}
