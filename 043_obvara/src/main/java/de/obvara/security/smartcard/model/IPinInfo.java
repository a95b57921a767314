package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;

import java.util.Set;

/**
 * Information about a pin relevant while working with a card.
 * 
 */
public interface IPinInfo {

	/**
	 * Directory the pin reference is relative to; the same reference in another directory is a
	 * different pin.
	 */
	public CardFileSelector getDirectory();

	/**
	 * Return the symbolic name of the pin
	 */
	public String getId();

	/**
	 * Return the localized label of the pin
	 */
	public String getLabel();

	/**
	 * @return The {@link IPinCodec} used to encode the pin string
	 */
	public IPinCodec getPinCodec();

	/**
	 * @return The attribute names
	 */
	public Set<String> getPropertyNames();

	/**
	 * Return the card speficic reference to the pin
	 */
	public int getReference();

	/**
	 * @return The {@link IPinInfo} that may unblock (reset) this pin.
	 */
	public IPinInfo getResettingPinInfo();

	/**
	 * The optional transport label.
	 * 
	 * A card derived transport label is just used for informational purposes.
	 */
	public String getTransportLabel();

	/**
	 * The optional transport length .<br>
	 * <p>
	 * A transport length parsed from the card is used for informational (and
	 * check) purposes.
	 */
	public int getTransportLength();

	/**
	 * The optional transport value. It's pure meaningless ASCII. Do not use as
	 * PIN! <br>
	 * <p>
	 * A transport value parsed from the card is to eaily to guess for real
	 * transport operations.
	 */
	public char[] getTransportValue();

	/**
	 * Return <code>true</code> if the pin is fixed to the respective card i.e.
	 * cannot be changed/reset.
	 */
	public boolean isFixed();

	/**
	 * Return <code>true</code> if the pin is used to reset another pin.
	 */
	public boolean isResetPinInfo();

	/**
	 * Return <code>true</code> if the pin is just used for resetting the retry
	 * counter and can't actually change the pin.
	 */
	public boolean isResetRetryCounterOnly();

	/**
	 * Response the pin info value for the mandatory property <code>key</code>.
	 * 
	 * @param key
	 * @return The property value
	 */
	public String lookupProperty(String key);

}
