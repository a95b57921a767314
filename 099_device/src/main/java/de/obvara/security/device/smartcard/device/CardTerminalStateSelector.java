/*
 * Reports the state of the device's card terminal: when a state is already held for the terminal
 * it is returned without connecting, otherwise it is read over a fresh connection, and a
 * non-retried failure yields a failed state built from the exception.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardterminal.CardTerminalState;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class CardTerminalStateSelector extends
		AbstractCardTerminalArtifactSelector<CardTerminalState> {

	public CardTerminalStateSelector(SmartcardDevice device) {
		super(device);
		created();
	}

	@Override
	protected CardTerminalState getCachedArtifact() {
		return CardTerminalTools.getCardTerminalState(getDevice()
				.getCardTerminal());
	}

	@Override
	protected CardTerminalState getFailedArtifact(
			CardApplicationException exception) {
		// The base class passes the exception from a failed selection or connection here once its
		// retries are exhausted.
		return CardTerminalTools.createFailedState(getDevice()
				.getCardTerminal(), exception);
	}

	@Override
	protected boolean isArtifactCached() {
		// A non-null state here makes the base tryConnect finish with getCachedArtifact instead of
		// connecting.
		return CardTerminalTools
				.getCardTerminalState(getDevice().getCardTerminal()) != null;
	}

	@Override
	protected CardTerminalState selectCardArtifacts(ICardConnection connection)
			throws CardApplicationException {
		return CardTerminalTools.getCardTerminalState(connection);
	}

}
