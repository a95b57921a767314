/*
 * Adapts the Spring Security context to the IAuthenticationProvider interface. getAuthentication
 * wraps whatever Authentication the SecurityContextHolder currently holds, which may be null.
 * setAuthentication puts that wrapper's Authentication back, so a state read earlier can be
 * restored later.
 */
package de.obvara.spring.security;

import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.aaa.authenticate.api.IAuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthority;
import de.obvara.aaa.authenticate.impl.CommonAuthentication;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class SpringAuthenticationProvider implements IAuthenticationProvider {

	static class SpringAuthentication extends CommonAuthentication {

		private final Authentication authentication;

		public SpringAuthentication(Authentication authentication) {
			this.authentication = authentication;
		}

		public Authentication getAuthentication() {
			return authentication;
		}

		@Override
		public Collection<? extends IAuthority> getAuthorities() {
			// When there is no Spring authentication yet, this yields an empty list rather than
			// failing, and isAuthenticated reports false.
			if (authentication == null) {
				return Collections.emptyList();
			}
			// Each Spring authority is wrapped one to one, with its id being the authority string.
			// toList returns an unmodifiable list.
			return authentication.getAuthorities().stream()
					.map(auth -> new SpringAuthority(auth))
					.toList();
		}

		@Override
		public boolean isAuthenticated() {
			return (authentication != null) && authentication.isAuthenticated();
		}

	}

	static class SpringAuthority implements IAuthority {

		private final GrantedAuthority authority;

		public SpringAuthority(GrantedAuthority authority) {
			this.authority = authority;
		}

		@Override
		public String getId() {
			return authority.getAuthority();
		}

	}

	@Override
	public IAuthentication getAuthentication() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		return new SpringAuthentication(authentication);
	}

	@Override
	public void setAuthentication(IAuthentication state) {
		if (state == null) {
			// Null clears the current authentication.
			SecurityContextHolder.getContext().setAuthentication(null);
		} else {
			// Only wrappers produced by getAuthentication carry a Spring Authentication to
			// restore, so other IAuthentication types are rejected.
			if (!(state instanceof SpringAuthentication)) {
				throw new IllegalArgumentException("SpringAuthentication expected");
			}
			SecurityContextHolder.getContext().setAuthentication(((SpringAuthentication) state).getAuthentication());
		}
	}

}
