package de.obvara.tools.authenticate;

import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * Supplies credentials for a scope. Without another registration a
 * {@link CompositeCredentialProvider} is used.
 */
@ServiceImplementation(CompositeCredentialProvider.class)
public interface ICredentialProvider {

	/**
	 * True if this provider can supply credentials for <code>scope</code>.
	 */
	public boolean acceptCredentialScope(ICredentialScope scope);

	/**
	 * The credential for <code>scope</code>, null if there is none.
	 */
	public ICredential getCredential(ICredentialScope scope);
}
