/*
 * Supplies the principal of the current authentication context, taken from the principals of that
 * context's subject. enter and leave do nothing, and role is only stored and returned.
 */
package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.cloudsuite.gears.authenticate.common.AuthenticationContextProvider;
import de.obvara.cloudsuite.gears.core.service.common.api.IOptionSupport;

import java.util.Set;

import javax.security.auth.Subject;

@Deprecated
public class AuthenticatedPrincipalProvider implements IPrincipalProvider {

	private String role;

	public void enter(IOptionSupport options) {
	}

	public IPrincipal getPrincipal() {
		IAuthenticationContext authenticationContext = AuthenticationContextProvider.getAuthenticationContext();
		Subject subject = authenticationContext == null ? null : authenticationContext.getSubject();
		// Null is returned both when no context is current and when the context has no subject.
		if (subject == null) {
			return null;
		}
		Set<IPrincipal> principals = subject.getPrincipals(IPrincipal.class);
		if (principals.isEmpty()) {
			return null;
		}
		// When the subject holds several IPrincipal instances, the set's iteration order decides
		// which one is returned.
		return principals.iterator().next();
	}

	/**
	 * @return the role
	 */
	public String getRole() {
		return role;
	}

	public void leave() {
	}

	/**
	 * @param role
	 *            the role to set
	 */
	public void setRole(String role) {
		this.role = role;
	}

}
