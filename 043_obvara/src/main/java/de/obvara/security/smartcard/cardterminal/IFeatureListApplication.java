package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.model.ICardApplication;

/**
 * Gives access to the PC/SC part 10 feature list of a card terminal.
 */
public interface IFeatureListApplication extends ICardApplication {

	/**
	 * May be null; the supports methods of PinEntryApplication test for that.
	 */
	public FeatureList getFeatureList();
}
