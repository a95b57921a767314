package de.obvara.security.device.upreg.client;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;
import java.util.HexFormat;

/**
 * Serializes Java binary to a JSON hex string, the counterpart of {@link ByteArrayHexDeserializer}.
 */
public class ByteArrayHexSerializer extends StdScalarSerializer<byte[]> {

	protected ByteArrayHexSerializer() {
		super(byte[].class);
	}

	@Override
	public void serialize(byte[] value, JsonGenerator generator, SerializerProvider provider) throws IOException {
		// HexFormat.of() writes lowercase digits with no delimiter, so the bytes 0x0A and 0xFF
		// become "0aff".
		generator.writeString(HexFormat.of().formatHex(value));
	}
}
