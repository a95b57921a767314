/*
 * Records the self-check result for one card terminal and nests the state of the card it holds.
 * The card entry is created in the constructor and handed out by getSelfCheckStateCard, so the
 * bridglet sets terminal details here and card details on the nested entry. toArgs emits the
 * terminal name, its ok or failed state, the terminal details when they were read, and the card
 * entry.
 */
package de.obvara.cloudsuite.bridge.control.ehealth;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.cardterminal.CardTerminalState;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

public class SelfCheckStateCardTerminal extends SelfCheckState {

	public static final String RESULT_NAME = "name";
	public static final String RESULT_VENDOR = "vendor";
	public static final String RESULT_CARD = "card";
	public static final String RESULT_TYPE = "type";
	public static final String RESULT_SERIALNO = "serialNo";
	public static final String RESULT_HARDWAREVERSION = "hardwareVersion";
	public static final String RESULT_FIRMWAREVERSION = "firmwareVersion";
	public static final String RESULT_DRIVERVERSION = "driverVersion";
	public static final String RESULT_DEVICEFRIENDLYNAME = "deviceFriendlyName";
	public static final String RESULT_DEVICESYSTEMNAME = "deviceSystemName";

	/**
	 * The constructor calls getCard on it at once and toArgs reads its name, so a null terminal
	 * fails at construction.
	 */
	private final ICardTerminal cardTerminal;

	private CardTerminalState cardTerminalState;

	private ICardTerminalProduct cardTerminalProduct;

	private final SelfCheckStateCard selfCheckStateCard;

	public SelfCheckStateCardTerminal(ICardTerminal cardTerminal) {
		super();
		this.cardTerminal = cardTerminal;
		// The card is captured once here; a card inserted or removed later is not reflected in the
		// nested entry.
		ICard card = cardTerminal.getCard();
		this.selfCheckStateCard = new SelfCheckStateCard(card);
	}

	public ICardTerminal getCardTerminal() {
		return cardTerminal;
	}

	public ICardTerminalProduct getCardTerminalProduct() {
		return cardTerminalProduct;
	}

	public CardTerminalState getCardTerminalState() {
		return cardTerminalState;
	}

	public SelfCheckStateCard getSelfCheckStateCard() {
		return selfCheckStateCard;
	}

	public void setCardTerminalProduct(ICardTerminalProduct cardTerminalProduct) {
		this.cardTerminalProduct = cardTerminalProduct;
	}

	public void setCardTerminalState(CardTerminalState cardTerminalState) {
		this.cardTerminalState = cardTerminalState;
	}

	public Object toArgs() {
		IArgs result = Args.create();
		result.put(RESULT_NAME, getCardTerminal().getName());
		if (isErrorState()) {
			result.put(RESULT_STATE, STATE_FAILED);
			result.put(RESULT_ERRORCODE, getErrorCode());
			result.put(RESULT_PCSCCODE, getPcscCode());
		} else {
			result.put(RESULT_STATE, STATE_OK);
		}
		// Terminal details appear only when a connection succeeded and the state read worked;
		// otherwise only the name and state keys remain.
		if (getCardTerminalState() != null) {
			result.put(RESULT_VENDOR, getCardTerminalState().getVendor());
			result.put(RESULT_TYPE, getCardTerminalState().getType());
			result.put(RESULT_SERIALNO, getCardTerminalState()
					.getSerialNumber());
			result.put(RESULT_HARDWAREVERSION, getCardTerminalState()
					.getHardwareVersion());
			result.put(RESULT_FIRMWAREVERSION, getCardTerminalState()
					.getFirmwareVersion());
			result.put(RESULT_DRIVERVERSION, getCardTerminalState()
					.getDriverVersion());
			result.put(RESULT_DEVICEFRIENDLYNAME, getCardTerminalState()
					.getDeviceFriendlyName());
			result.put(RESULT_DEVICESYSTEMNAME, getCardTerminalState()
					.getDeviceSystemName());
		}
		// The card entry is always included, even when the terminal failed, e.g. a terminal in
		// state failed with a card entry in state unavailable.
		result.put(RESULT_CARD, getSelfCheckStateCard().toArgs());
		return result;
	}
}
