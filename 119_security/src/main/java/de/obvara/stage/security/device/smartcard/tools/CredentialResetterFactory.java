/*
 * Creates a new CredentialResetter for every instance request and passes itself in as the
 * processor's factory; the args are ignored.
 */
package de.obvara.stage.security.device.smartcard.tools;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;

public class CredentialResetterFactory extends CommonProcessorFactory {
	public static final String ID = CredentialResetterFactory.class.getName();

	public CredentialResetterFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		return new CredentialResetter(this);
	}
}
