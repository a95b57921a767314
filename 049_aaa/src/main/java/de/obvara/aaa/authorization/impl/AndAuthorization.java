package de.obvara.aaa.authorization.impl;

import de.obvara.aaa.authorization.api.AuthorizationException;
import de.obvara.aaa.authorization.api.IAuthorizationStrategy;
import de.obvara.aaa.resource.IOperation;
import de.obvara.aaa.resource.IResource;

/**
 * AND all available authorization strategies..
 * <p>
 * This strategy grants accesss only, if ALL available strategies grant access.
 *
 */
public class AndAuthorization extends CommonAuthorizationStrategy {

	private final IAuthorizationStrategy[] operands;

	/**
	 * With no operands the loop never runs and access is granted; the caller's array is kept as it
	 * is, not copied.
	 */
	public AndAuthorization(IAuthorizationStrategy... operands) {
		super();
		this.operands = operands;
	}

	@Override
	protected void hookCheckAccess(IResource resource, IOperation operation) throws AuthorizationException {
		// Operands are checked in order and the first denial propagates at once, so later operands
		// are not consulted.
		for (IAuthorizationStrategy operand : operands) {
			operand.checkAccess(resource, operation);
		}
	}

}
