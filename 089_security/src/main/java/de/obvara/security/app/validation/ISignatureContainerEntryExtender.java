/*
 * Extends an already validated container entry state in place. BasicSignatureContainerExtender
 * uses it once for each entry.
 */
package de.obvara.security.app.validation;

import de.obvara.security.validation.IVSSignatureContainerEntry;

import java.io.IOException;
import java.security.GeneralSecurityException;

public interface ISignatureContainerEntryExtender {

	public void extend(IVSSignatureContainerEntry entryState)
			throws GeneralSecurityException, IOException;

}
