package de.obvara.security.smartcard.model.app;

import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.message.IMessageBundle;

/**
 * An exception that is thrown if a secure pin entry operation is necessary.
 */
public class SpeRequiredException extends CardApplicationException {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final long serialVersionUID = 1L;

	public SpeRequiredException() {
		super();
		// Marks the cause as a KnownReason; since initCause runs only once, no other cause can be
		// added later.
		initCause(new KnownReason());
	}

	@Override
	public String getLocalizedMessage() {
		// A fixed bundle text is returned whatever message the exception holds.
		return Msg.getString("SpeRequiredException.message"); //$NON-NLS-1$
	}
}
