/*
 * Contract for card management operations: activating, deactivating, deleting and terminating
 * files chosen by a CardFileSelector, terminating the whole card, and creating DFs and EFs from a
 * CardFileId. Failures surface as CardApplicationException, and GenericCardManagementApp
 * implements only the two create methods.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public interface ICardManagementApplication extends ICardApplication {

	boolean activate(CardFileSelector selector) throws CardApplicationException;

	void createDf(CardFileId file, String name)
			throws CardApplicationException;

	void createEf(CardFileId file, int shortId)
			throws CardApplicationException;

	boolean deactivate(CardFileSelector selector)
			throws CardApplicationException;

	boolean delete(CardFileSelector selector) throws CardApplicationException;

	boolean terminateCard() throws CardApplicationException;

	boolean terminateDf(CardFileSelector selector)
			throws CardApplicationException;

	boolean terminateEf(CardFileSelector selector)
			throws CardApplicationException;
}
