/*
 * Extends a whole validated container state in place. BasicSignatureContainerExtender does this by
 * extending each entry.
 */
package de.obvara.security.app.validation;

import de.obvara.security.validation.IVSSignatureContainer;

import java.io.IOException;
import java.security.GeneralSecurityException;

public interface ISignatureContainerExtender {

	public void extend(IVSSignatureContainer containerState)
			throws GeneralSecurityException, IOException;

}
