package de.obvara.uls.kernel;

import java.io.IOException;
import java.util.Map;

/**
 * Hands a packet received by a listener to the servlet layer.
 */
public interface IULSDispatcher {

	/**
	 * Dispatch one packet.
	 * 
	 * @param path
	 *            The request path, starting with "/".
	 * @param parameters
	 *            Request parameters, may be empty.
	 * @param contentType
	 *            The type of <code>content</code>, null for none.
	 * @param content
	 *            The packet data, may be null.
	 * @return The servlet answer.
	 */
	public ULSResponse dispatch(String path, Map<String, String> parameters, String contentType, byte[] content)
			throws IOException;

}
