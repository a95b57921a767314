package de.obvara.security.device.common;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;

/**
 * A filter implementation that accepts only the principal provided at
 * construction time.
 * 
 */
public class PrincipalEqualityPrincipalFilter implements IPrincipalFilter {

	private IPrincipal _principal;

	public PrincipalEqualityPrincipalFilter(IPrincipal aPrincipal) {
		this._principal = aPrincipal;
	}

	@Override
	public boolean accept(IPrincipal candidate) {
		// Throws NullPointerException if the filter was built with a null principal.
		return getPrincipal().equals(candidate);
	}

	public IPrincipal getPrincipal() {
		return this._principal;
	}
}
