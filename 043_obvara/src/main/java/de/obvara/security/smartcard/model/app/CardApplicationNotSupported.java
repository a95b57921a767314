package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.IMessageBundle;

public class CardApplicationNotSupported extends CardApplicationException {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Create an exception expressing that the given application type is not supported.
	 * 
	 * @param cardApplicationType
	 *            The class of the {@link ICardApplication} type that is not supported.
	 */
	public CardApplicationNotSupported(Class<?> cardApplicationType) {
		// The class name stays in getMessage, but getLocalizedMessage returns only the fixed
		// bundle text without it.
		super("card application '" + cardApplicationType.getName() + "' not supported");
	}

	@Override
	public String getLocalizedMessage() {
		// The bundle text does not name the unsupported application type.
		return Msg.getString("CardApplicationNotSupported.message"); //$NON-NLS-1$
	}

}
