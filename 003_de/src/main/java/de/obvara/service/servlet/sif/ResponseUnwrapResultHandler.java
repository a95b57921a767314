/*
 * Replaces a wrapped message result with its plain content: a literal result becomes its value and
 * a stream result becomes its locator. Any other result is stored back unchanged, and that
 * includes null.
 */
package de.obvara.service.servlet.sif;

import de.obvara.tools.result.ILiteralResult;
import de.obvara.tools.result.IStreamResult;

public class ResponseUnwrapResultHandler extends CommonMessageHandler {

	public void handle(IMessage message) throws Exception {
		Object result = message.getResult();
		if (result instanceof ILiteralResult) {
			result = ((ILiteralResult) result).getValue();
		} else if (result instanceof IStreamResult) {
			result = ((IStreamResult) result).getLocator();
		}
		message.setResult(result);
	}

}
