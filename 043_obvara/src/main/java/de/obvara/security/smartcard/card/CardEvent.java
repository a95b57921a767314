package de.obvara.security.smartcard.card;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * Sent by an {@link ICardTerminal} when its card is inserted, removed or changes state.
 */
public class CardEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<CardEvent> ID = new EventType<CardEvent>(
			CardEvent.class.getName());

	/**
	 * Because the field is transient, getCard() returns null on a deserialized event; only the
	 * state survives serialization.
	 */
	private final transient ICard card;

	private final EnumCardState state;

	public CardEvent(ICardTerminal source, ICard card, EnumCardState state) {
		super(source);
		this.card = card;
		this.state = state;
	}

	public ICard getCard() {
		return card;
	}

	public ICardTerminal getCardTerminal() {
		// The cast holds because the constructor only accepts an ICardTerminal as source.
		return (ICardTerminal) getSource();
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	public EnumCardState getState() {
		return state;
	}

	@Override
	public String toString() {
		return "card event " + state + " " + card; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
