package de.obvara.stage.security.device.smartcard.common;

import de.obvara.processor.model.IProcessor;

/**
 * This interface/marker provides some common keys for smartcard related
 * processors.
 */
public interface ISmartcardProcessor<T> extends IProcessor<T> {

	/**
	 * The key to use for the card terminal to use, if needed.
	 */
	String ARG_CARDTERMINAL = "cardTerminal";

	/**
	 * The key to use for the card to use, if needed.
	 */
	String ARG_CARD = "card";

	/**
	 * The key to use for the card connection to use, if needed.
	 */
	String ARG_CARDCONNECTION = "cardConnection";

}
