package de.obvara.aaa.authorization.impl;

import de.obvara.aaa.authorization.api.AccessDenied;
import de.obvara.aaa.authorization.api.AuthorizationException;
import de.obvara.aaa.authorization.api.IAuthorizationStrategy;
import de.obvara.aaa.resource.IOperation;
import de.obvara.aaa.resource.IResource;

/**
 * OR all available authorization strategies.
 * <p>
 * This strategy grants accesss, if at least one available strategy grants
 * access.
 *
 */
public class OrAuthorization extends CommonAuthorizationStrategy {

	private final IAuthorizationStrategy[] operands;

	public OrAuthorization(IAuthorizationStrategy... operands) {
		super();
		this.operands = operands;
	}

	@Override
	protected void hookCheckAccess(IResource resource, IOperation operation) throws AuthorizationException {
		// Holds the denial from the last operand tried, which is the one rethrown when all
		// operands deny.
		AuthorizationException ex = null;
		for (IAuthorizationStrategy operand : operands) {
			try {
				operand.checkAccess(resource, operation);
				// The first operand that grants ends the check; any denials from earlier operands
				// are discarded.
				return;
			} catch (AuthorizationException e) {
				ex = e;
			}
		}
		// No access was granted, try to determine the reason
		throw ex == null ? new AccessDenied() : ex;
	}

}
