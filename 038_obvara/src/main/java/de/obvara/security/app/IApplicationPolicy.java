package de.obvara.security.app;

import de.obvara.tools.validation.IValidationResult;

/**
 * A policy checked before an application is used, for instance on the certificate of a signer.
 *
 * @param <A> The type of application checked.
 */
public interface IApplicationPolicy<A extends IApplication> {

	/**
	 * @return The notices found for <code>application</code>; errors forbid its use.
	 */
	public IValidationResult validate(A application);

}
