package de.obvara.service.servlet.sif;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A {@link IMessageHandler} that creates an error response in case of
 * exceptions while processing messages.
 * 
 */
public class ErrorResultStringHandler extends CommonMessageHandler {

	public static final String HEADER_ENCODING = "text/plain; charset=UTF-8";

	public static final String HEADER_CHARSET = "UTF-8";

	@Override
	public void handle(IMessage message) throws Exception {
		// A result set by an earlier handler, for example the JSON error args, is kept as it is.
		if (message.getResult() != null) {
			// already set
			return;
		}
		Exception e = message.getException();
		StringWriter out = new StringWriter();
		PrintWriter pout = new PrintWriter(out);
		// The body is "<class>;<message>", followed by a line break and, only when the system
		// property de.obvara.debug.exposeStackTrace is "true", the full stack trace.
		pout.print(e.getClass().getName());
		pout.print(";");
		pout.print(e.getLocalizedMessage());
		pout.println();
		if (Boolean.getBoolean("de.obvara.debug.exposeStackTrace")) {
			e.printStackTrace(pout);
		}
		message.setResult(out.toString());
		message.getResponse().setContentType(HEADER_ENCODING);
		message.getResponse().setCharacterEncoding(HEADER_CHARSET);
	}

}
