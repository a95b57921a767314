/*
 * Authentication token for a fixed principal with empty credentials. The one-argument constructor
 * leaves it unauthenticated; the other requires non-empty authorities and marks it authenticated.
 */
package de.obvara.spring.security;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.util.Assert;

public class StaticAuthenticationToken extends AbstractAuthenticationToken {

	private static final long serialVersionUID = 1L;

	/**
	 * The field is transient, so a deserialized token has a null principal.
	 */
	private final transient Object principal;

	public StaticAuthenticationToken(Object principal) {
		super(null);
		if ((principal == null) || "".equals(principal)) {
			throw new IllegalArgumentException("principal cannot be null or empty");
		}
		this.principal = principal;
		setAuthenticated(false);
	}

	public StaticAuthenticationToken(Object principal,
			Collection<? extends GrantedAuthority> authorities) {
		super(authorities);
		if ((principal == null) || "".equals(principal)) {
			throw new IllegalArgumentException("principal cannot be null or empty");
		}
		// A null or empty collection throws IllegalArgumentException, so an authenticated token
		// always has at least one authority.
		Assert.notEmpty(authorities, "authorities cannot be null or empty");
		this.principal = principal;
		setAuthenticated(true);
	}

	@Override
	public Object getCredentials() {
		return "";
	}

	@Override
	public Object getPrincipal() {
		return principal;
	}

}
