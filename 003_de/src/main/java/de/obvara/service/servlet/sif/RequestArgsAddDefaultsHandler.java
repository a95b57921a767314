/*
 * Enriches the message arguments before the service call. A map-valued _content is merged into
 * them, and the request, response and servlet are added. Locator content is also exposed as
 * document, attachments are filled in only if absent, and finally a copy of the whole map is
 * stored under _args.
 */
package de.obvara.service.servlet.sif;

import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.util.Map;

/**
 * A {@link IMessageHandler} that sets default arguments describing the request.
 * 
 */
public class RequestArgsAddDefaultsHandler extends CommonMessageHandler {

	public static final String ARG_REQUEST = "_request";

	public static final String ARG_RESPONSE = "_response";

	public static final String ARG_SERVLET = "_servlet";

	public static final String ARG_ARGS = "_args";

	public static final String ARG_DOCUMENT = "document";

	public static final String ARG_ATTACHMENTS = "attachments";

	@Override
	public void handle(IMessage message) throws Exception {
		IArgs args = message.getArgs();
		if (args.get("_content") instanceof Map<?, ?>) {
			// we flatten the content in case it is a map
			ArgTools.putAllDeep(args, (Map<?, ?>) args.get("_content"));
		}
		args.put(ARG_REQUEST, message.getRequest());
		args.put(ARG_RESPONSE, message.getResponse());
		args.put(ARG_SERVLET, message.getServlet());
		if (args.get("_content") instanceof ILocator) {
			args.put(ARG_DOCUMENT, args.get("_content"));
		}
		if (args.get(ARG_ATTACHMENTS) == null) {
			args.put(ARG_ATTACHMENTS, AttachmentTools.getAttachments());
		}
		// The copy is taken last, so it holds every entry put above, including the request,
		// response and servlet.
		args.put(ARG_ARGS, args.copy());
	}

}
