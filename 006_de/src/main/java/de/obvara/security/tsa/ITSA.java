/*
 * Contract for a component that turns an ITimestampRequest into an ITimestampResponse and reports
 * the ID used to find it.
 */
package de.obvara.security.tsa;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.ITimestampRequest;
import de.obvara.security.app.timestamp.ITimestampResponse;

public interface ITSA {
	public ITimestampResponse createTimestamp(ITimestampRequest request)
			throws SecurityApplicationException;

	public String getId();
}
