package de.obvara.security.device.smartcard.processor;

import de.obvara.processor.model.IProcessor;

/**
 * Rootelement for processing paradigm with smartcard scenarios.
 * 
 * 
 * @param <T>
 *            The type of the main processor result.
 */
public interface ISmartcardProcessor<T> extends IProcessor<T> {

	/**
	 * Argument names under which smartcard processors exchange the terminal, card and connection;
	 * callers and processors must use these exact keys.
	 */
	public static final String ARG_CARDTERMINAL = "cardTerminal";

	public static final String ARG_CARD = "card";

	public static final String ARG_CARDCONNECTION = "cardConnection";

}
