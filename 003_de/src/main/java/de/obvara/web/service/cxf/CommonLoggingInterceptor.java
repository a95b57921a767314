package de.obvara.web.service.cxf;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.PrintWriter;
import java.io.Writer;

import org.apache.cxf.interceptor.AbstractLoggingInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;

/**
 * Logs the SOAP messages passing an endpoint at a configurable level; the message text is
 * formatted by a CXF logging interceptor whose output is routed to the log.
 */
public abstract class CommonLoggingInterceptor extends AbstractPhaseInterceptor<Message> {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Takes each text written by the CXF interceptor as one log entry.
	 */
	private class LogWriter extends Writer {

		@Override
		public void close() {
		}

		@Override
		public void flush() {
		}

		@Override
		public void write(char[] cbuf, int off, int len) {
			// The PrintWriter wraps this writer without a buffer, so each print of the delegate
			// arrives here as its own log entry.
			Log.log(getLogLevel(), new String(cbuf, off, len));
		}
	}

	private final AbstractLoggingInterceptor delegate;

	private Level logLevel = Level.DEBUG;

	/**
	 * @param phase
	 *            The phase of the delegate.
	 * @param delegate
	 *            The CXF interceptor formatting the messages, with its size limit.
	 */
	protected CommonLoggingInterceptor(String phase, AbstractLoggingInterceptor delegate) {
		super(phase);
		this.delegate = delegate;
		// The delegate's formatted output goes to this class's log at the current log level.
		delegate.setPrintWriter(new PrintWriter(new LogWriter()));
	}

	public Level getLogLevel() {
		return logLevel;
	}

	/**
	 * The message is only formatted while the log takes entries at the log level.
	 */
	@Override
	public void handleMessage(Message message) throws Fault {
		// The level is read on every message, so a change applies to the next message.
		if (Log.isLoggable(getLogLevel())) {
			delegate.handleMessage(message);
		}
	}

	public void setLogLevel(Level logLevel) {
		this.logLevel = logLevel;
	}

}
