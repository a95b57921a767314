/*
 * Processor factory for the session-closing step; each call to basicCreateInstance builds a new
 * SessionDigestSignerCloser bound to this factory, without reading the arguments it is given.
 */
package de.obvara.stage.security.device.session.signature;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class SessionDigestSignerCloserFactory extends CommonProcessorFactory {

	private static IMessageBundle Msg = PACKAGE.Messages;

	public SessionDigestSignerCloserFactory() {
		super();
	}

	@Override
    protected CommonProcessor basicCreateInstance(IArgs args) {
		return new SessionDigestSignerCloser(this);
	}

}
