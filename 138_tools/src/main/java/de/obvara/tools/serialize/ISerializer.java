package de.obvara.tools.serialize;

import java.io.IOException;

/**
 * Writes objects to the output of a {@link SerializationContext}.
 */
public interface ISerializer {

	/**
	 * Write {@code object}.
	 * 
	 * @param object
	 * @throws IOException
	 */
	public void serialize(Object object) throws IOException;
}
