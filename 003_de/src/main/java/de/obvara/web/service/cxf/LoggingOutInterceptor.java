package de.obvara.web.service.cxf;

import org.apache.cxf.phase.Phase;

/**
 * Logs the outgoing messages, each cut to a size limit.
 */
public class LoggingOutInterceptor extends CommonLoggingInterceptor {

	/**
	 * @param limit
	 *            The maximum number of characters logged of a message.
	 */
	public LoggingOutInterceptor(int limit) {
		// PRE_STREAM runs before the output stream is written, so the delegate can capture the
		// outgoing message.
		super(Phase.PRE_STREAM, new org.apache.cxf.interceptor.LoggingOutInterceptor(limit));
	}

}
