package de.obvara.security.smartcard.card;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;

/**
 * A card terminal (reader). Sends {@link CardEvent}s when its card changes.
 */
public interface ICardTerminal extends IAttributeSupport, INotificationSupport {

	/**
	 * Register an action to run when secondary resources (e.g. helper connections) are freed.
	 */
	public void addSecondaryResourceFinalizer(Runnable finalizer);

	/**
	 * Connect directly to the terminal, without a card.
	 */
	public ICardConnection connectDirect() throws CardException;

	/**
	 * After this, getState is expected to report DISCONNECTED.
	 */
	public void dispose();

	/**
	 * Run and drop all secondary resource finalizers.
	 */
	public void freeSecondaryResources();

	/**
	 * The current card, null if none is present.
	 */
	public ICard getCard();

	public ICardSystem getCardSystem();

	/**
	 * RegexCardTerminalFilter matches against this name and rejects a null name.
	 */
	public String getName();

	public EnumCardTerminalState getState();

	/**
	 * Lets callers skip a terminal that can no longer be used.
	 */
	public boolean isDisposed();

	/**
	 * Forget the current card (and its attributes) and read the terminal state again.
	 */
	public void renew();
}
