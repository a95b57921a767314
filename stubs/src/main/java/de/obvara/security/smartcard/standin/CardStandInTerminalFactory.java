package de.obvara.security.smartcard.standin;

import java.util.Collections;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

/**
 * Stand-in for the PC/SC terminal list: one reader, "Card Stand-in Reader 00 00", that always
 * holds the same card ({@link CardStandInCard#get()}), so what a program writes to the card (a
 * changed PIN) stays for the life of the program.
 */
public class CardStandInTerminalFactory extends TerminalFactorySpi {

	public static final String READER_NAME = "Card Stand-in Reader 00 00";

	private static final CardTerminal TERMINAL = new CardTerminal() {

		// The protocol is ignored, so any name gives the T=1 card, where PC/SC rejects unknown
		// names.
		@Override
		public Card connect(String protocol) throws CardException {
			return CardStandInCard.get();
		}

		@Override
		public String getName() {
			return READER_NAME;
		}

		@Override
		public boolean isCardPresent() {
			return true;
		}

		@Override
		public boolean waitForCardAbsent(long timeout) {
			return false;
		}

		@Override
		public boolean waitForCardPresent(long timeout) {
			return true;
		}
	};

	private static final CardTerminals TERMINALS = new CardTerminals() {

		@Override
		public List<CardTerminal> list(State state) {
			if (state == State.CARD_ABSENT) {
				return Collections.emptyList();
			}
			return Collections.singletonList(TERMINAL);
		}

		@Override
		public boolean waitForChange(long timeout) throws CardException {
			try {
				Thread.sleep(timeout == 0 ? 1000 : Math.min(timeout, 1000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return false;
		}
	};

	public CardStandInTerminalFactory(Object parameter) {
		super();
	}

	@Override
	protected CardTerminals engineTerminals() {
		return TERMINALS;
	}
}
