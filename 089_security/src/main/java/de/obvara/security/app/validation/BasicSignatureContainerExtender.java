/*
 * Runs extension on every entry of a validated signature container. For each entry state, the
 * shared SignatureContainerEntryExtenderFactory is asked for an extender suited to the entry, with
 * fresh empty Args, and entries for which it returns null are skipped. An exception from an entry
 * extender stops the loop and reaches the caller.
 */
package de.obvara.security.app.validation;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.functor.Args;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class BasicSignatureContainerExtender implements
		ISignatureContainerExtender {

	public BasicSignatureContainerExtender() {
		super();
	}

	@Override
	public void extend(IVSSignatureContainer containerState)
			throws GeneralSecurityException, IOException {
		for (IVSSignatureContainerEntry entryState : containerState
				.getEntryStates()) {
			ISignatureContainerEntryExtender entryExtender = SignatureContainerEntryExtenderFactory
					.get().createExtender(entryState.getEntry(), Args.create());
			if (entryExtender != null) {
				entryExtender.extend(entryState);
			}
		}
	}

}
