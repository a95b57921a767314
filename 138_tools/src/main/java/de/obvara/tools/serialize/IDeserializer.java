package de.obvara.tools.serialize;

import java.io.IOException;

/**
 * Reads objects from the input of a {@link SerializationContext}.
 */
public interface IDeserializer {

	/**
	 * Read the next object.
	 * 
	 * @return The object read
	 * @throws IOException
	 */
	public Object deserialize() throws IOException;
}
