package de.obvara.document.aspect;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An aspect that can be streamed to an {@link OutputStream}.
 */
public interface IStreamingAspect {

	/**
	 * Writes the aspect's content to the stream without closing it.
	 */
	void write(OutputStream out) throws IOException;

}
