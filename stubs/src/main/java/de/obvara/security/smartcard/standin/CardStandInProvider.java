package de.obvara.security.smartcard.standin;

import java.security.Provider;

/**
 * Stand-in for a PC/SC smart card reader with a card in it (no reader or card is here): a
 * security provider with the javax.smartcardio terminal factory type "CardStandIn", whose one
 * terminal holds a {@link CardStandInCard}. A program takes it as the default terminal factory
 * with the security properties of {@code stubs/smartcard/cardstandin.security} and the system
 * property {@code javax.smartcardio.TerminalFactory.DefaultType=CardStandIn}.
 */
public class CardStandInProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "CardStandIn";

	public CardStandInProvider() {
		super(TYPE, "1.0", "card stand-in: one terminal with an ISO 7816-4 file system card");
		put("TerminalFactory." + TYPE, CardStandInTerminalFactory.class.getName());
	}
}
