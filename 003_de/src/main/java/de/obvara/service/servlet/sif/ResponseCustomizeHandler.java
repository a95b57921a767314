/*
 * Lets the result shape the response through optional interfaces. It may customize the response
 * directly, supply the content type kept on the message for later encoding, and set the character
 * encoding. The three checks are independent, so one result may implement any combination.
 */
package de.obvara.service.servlet.sif;

import de.obvara.servlet.common.IResponseCustomizer;
import de.obvara.tools.charset.ICharsetSupport;
import de.obvara.tools.mime.IMimeTypeSupport;

/**
 * A {@link IMessageHandler} that adapts the response to the result.
 * 
 */
public class ResponseCustomizeHandler extends CommonMessageHandler {

	@Override
	public void handle(IMessage message) throws Exception {
		if (message.getResult() instanceof IResponseCustomizer) {
			((IResponseCustomizer) message.getResult()).customize(message
					.getResponse());
		}
		if (message.getResult() instanceof IMimeTypeSupport) {
			message.setContentType(((IMimeTypeSupport) message.getResult())
					.getContentType());
		}
		if (message.getResult() instanceof ICharsetSupport) {
			message.getResponse().setCharacterEncoding(
					((ICharsetSupport) message.getResult()).getCharset());
		}
	}

}
