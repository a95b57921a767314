package de.obvara.aaa.authenticate.api;

import de.obvara.aaa.authenticate.impl.BasicCredentialProvider;
import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * Supplies credentials for a scope. Without another registration the in-memory
 * {@link BasicCredentialProvider} is used.
 */
@ServiceImplementation(BasicCredentialProvider.class)
public interface ICredentialProvider {

	/**
	 * The credential for <em>scope</em>, null if there is none.
	 */
	public ICredential getCredential(ICredentialScope scope);

}
