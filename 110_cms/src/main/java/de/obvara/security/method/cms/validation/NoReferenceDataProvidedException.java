package de.obvara.security.method.cms.validation;

import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

/**
 * The exception thrown when validation fails because reference data is
 * required but not provided.
 */
public class NoReferenceDataProvidedException extends IOException {
	/**
	 * Message texts are looked up from this package's bundle.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final long serialVersionUID = 1L;

	@Override
	public String getLocalizedMessage() {
		// The message comes from the bundle on each call and ignores any message passed on
		// construction.
		return Msg.getString(
				"NoReferenceDataProvidedException.message");
	}

}
