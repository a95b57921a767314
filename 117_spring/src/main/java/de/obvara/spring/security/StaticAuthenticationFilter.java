/*
 * Marks every request as authenticated with a fixed principal and authority list. Once per request
 * it builds a StaticAuthenticationToken with request details and stores it in the security
 * context, then passes the request on. The authorities must be set to a non-empty list before
 * requests arrive, because the token constructor rejects null or empty authorities.
 */
package de.obvara.spring.security;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.util.Assert;
import org.springframework.web.filter.OncePerRequestFilter;

public class StaticAuthenticationFilter extends OncePerRequestFilter {

	private AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource = new WebAuthenticationDetailsSource();

	private List<SimpleGrantedAuthority> authorities;

	/**
	 * Defaults to "static". Null or an empty string makes every request fail in the token
	 * constructor.
	 */
	private Object principal = "static";

	/**
	 * Always true here; a subclass can override it to stop the filter from replacing the context's
	 * authentication.
	 */
	protected boolean authenticationIsRequired() {
		return true;
	}

	protected Authentication createAuthentication(HttpServletRequest request) {
		StaticAuthenticationToken auth = new StaticAuthenticationToken(principal, getAuthorities());
		// Details come from the configured source, by default a WebAuthenticationDetails holding
		// the remote address and session id.
		auth.setDetails(authenticationDetailsSource.buildDetails(request));
		return auth;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		if (authenticationIsRequired()) {
			Authentication authentication = createAuthentication(request);
			SecurityContextHolder.getContext().setAuthentication(authentication);
		}

		// The chain continues whether or not a token was set.
		chain.doFilter(request, response);
	}

	public AuthenticationDetailsSource<HttpServletRequest, ?> getAuthenticationDetailsSource() {
		return authenticationDetailsSource;
	}

	public List<SimpleGrantedAuthority> getAuthorities() {
		return authorities;
	}

	public Object getPrincipal() {
		return principal;
	}

	public void setAuthenticationDetailsSource(
			AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource) {
		Assert.notNull(authenticationDetailsSource, "AuthenticationDetailsSource required");
		this.authenticationDetailsSource = authenticationDetailsSource;
	}

	public void setAuthorities(List<SimpleGrantedAuthority> authorities) {
		this.authorities = authorities;
	}

	public void setPrincipal(Object principal) {
		this.principal = principal;
	}

}
