package de.obvara.security.device.common;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.lang.LangTools;

/**
 * A filter implementation that accepts exactly the principal that matches the
 * id provided at construction time.
 * 
 *
 */
public class PrincipalIdPrincipalFilter implements IPrincipalFilter {

	private final String id;

	public PrincipalIdPrincipalFilter(String id) {
		super();
		this.id = id;
	}

	/**
	 * @see IPrincipalFilter#accept(IPrincipal)
	 */
	@Override
	public boolean accept(IPrincipal principal) {
		// A null principal is accepted only when the filter id is null too.
		return LangTools.equals(getId(), principal == null ? null : principal.getId());
	}

	public String getId() {
		return this.id;
	}
}
