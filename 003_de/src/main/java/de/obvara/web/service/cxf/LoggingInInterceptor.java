package de.obvara.web.service.cxf;

import org.apache.cxf.phase.Phase;

/**
 * Logs the incoming messages, each cut to a size limit.
 */
public class LoggingInInterceptor extends CommonLoggingInterceptor {

	/**
	 * @param limit
	 *            The maximum number of characters logged of a message.
	 */
	public LoggingInInterceptor(int limit) {
		// RECEIVE is the first phase of the incoming chain.
		super(Phase.RECEIVE, new org.apache.cxf.interceptor.LoggingInInterceptor(limit));
	}

}
