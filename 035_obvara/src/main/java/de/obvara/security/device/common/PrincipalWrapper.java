/*
 * Wraps an IPrincipal as a facade whose implementation is the principal itself; PrincipalQuery
 * passes this wrapper to its expression under the name "principal".
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.facade.IFacade;

/**
 * A wrapper around {@link IPrincipal}s.
 * 
 * 
 */
public class PrincipalWrapper implements IFacade {

	public static PrincipalWrapper create(IPrincipal principal) {
		// A facade from FacadeTools takes precedence when it is a PrincipalWrapper; otherwise X509
		// principals get X509PrincipalWrapper and all other principals get this base class.
		Object principalWrapper = FacadeTools.createFacade(principal);
		if (principalWrapper instanceof PrincipalWrapper) {
			return (PrincipalWrapper) principalWrapper;
		}
		if (principal instanceof IX509Principal) {
			return new X509PrincipalWrapper(principal);
		}
		return new PrincipalWrapper(principal);
	}

	private final IPrincipal principal;

	protected PrincipalWrapper(IPrincipal principal) {
		this.principal = principal;
	}

	/*
	 * @see de.obvara.tools.facade.IFacade#getImpl()
	 */
	public Object getImpl() {
		return getPrincipal();
	}

	protected IPrincipal getPrincipal() {
		return this.principal;
	}
}
