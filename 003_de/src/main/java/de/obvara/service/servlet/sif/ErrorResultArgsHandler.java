package de.obvara.service.servlet.sif;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.http.httpcomponents.HttpCTools;
import de.obvara.tools.string.StringTools;

import org.apache.http.Header;

/**
 * A {@link IMessageHandler} that creates an error response in case of
 * exceptions while processing messages.
 * 
 */
public class ErrorResultArgsHandler extends CommonMessageHandler {

	/**
	 * Name of "accept" query parameter
	 */
	public static final String PARAM_ACCEPT = "_accept";

	/**
	 * Builds a map holding a single "_error" entry with the exception class (as both "_class" and
	 * "code") and its localized message. The stack trace is added only when the system property
	 * de.obvara.debug.exposeStackTrace is "true".
	 */
	protected IArgs createResultArgs(Exception e) {
		IArgs args = Args.create();
		IArgs error = Args.create();
		error.put("_class", e.getClass().getName());
		error.put("code", e.getClass().getName());
		error.put("message", e.getLocalizedMessage());
		if (Boolean.getBoolean("de.obvara.debug.exposeStackTrace")) {
			error.put("stacktrace", ExceptionTools.getStackTraceString(e));
		}
		args.put("_error", error);
		return args;
	}

	@Override
	public void handle(IMessage message) throws Exception {
		Header[] headers = message.getHeaders();
		// An explicit "_accept" query parameter wins over the request's Accept header. The header
		// is consulted only when the parameter is absent or empty.
		String accept = message.getRequest().getParameter(PARAM_ACCEPT);
		if (StringTools.isEmpty(accept)) {
			accept = HttpCTools.getHeaderElementName(headers, "accept", null);
		}
		// For any other or missing accept value the result is left untouched, so a later handler
		// can still supply one.
		if (accept != null && accept.contains("application/json")) {
			message.setResult(createResultArgs(message.getException()));
		}
	}
}
