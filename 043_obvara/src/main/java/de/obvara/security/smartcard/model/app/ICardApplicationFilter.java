package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.model.ICardApplication;

/**
 * A generic filter for {@link ICardApplication}s
 */
public interface ICardApplicationFilter {
	/**
	 * Returns true to keep the application.
	 */
	boolean accept(ICardApplication app);
}
