package de.obvara.spring.security;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * An AuthenticationProvider that accepts a {@link StaticAuthenticationToken} as it is, as preset
 * by the {@link StaticAuthenticationFilter}.
 */
public class StaticAuthenticationProvider implements AuthenticationProvider {

	/**
	 * Accepts a StaticAuthenticationToken unchanged; other types yield null so the next provider
	 * can try.
	 */
	@Override
	public Authentication authenticate(Authentication authentication)
			throws AuthenticationException {
		if (!supports(authentication.getClass())) {
			return null;
		}
		// let's hope the code inside the filter sets a useful authentication and authorizations
		return authentication;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		return StaticAuthenticationToken.class.isAssignableFrom(authentication);
	}

}
