/*
 * Binds an authentication context to each JAX-RS request and releases it on the response. The
 * request filter reuses the context already provided by AuthenticationContextProvider or creates
 * one from the Spring Security module. It then enters that context, marks the request, and
 * authenticates with empty options. The response filter leaves the context only when that mark is
 * present. init must have run before any request, because it creates the module and hands it the
 * injected principal factory.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.spring;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.api.IAuthenticationModule;
import de.obvara.aaa.authenticate.impl.IPrincipalFactory;
import de.obvara.cloudsuite.gears.authenticate.common.AuthenticationContextProvider;
import de.obvara.cloudsuite.gears.authenticate.spring.SpringSecurityAuthenticationModule;
import de.obvara.tools.functor.Args;

import jakarta.annotation.PostConstruct;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * A JAX-RS filter that performs Spring Security based authentication.
 * <p>
 * Enters the authentication context for the request and leaves it again on
 * the response.
 *
 */
public class SpringSecurityAuthenticationFilter implements ContainerRequestFilter, ContainerResponseFilter {

	/**
	 * Request property key that links the entering request filter to the leaving response filter.
	 */
	protected static final String PROP_ENTERED = "de.obvara.cloudsuite.gears.filter.authenticate.spring.entered"; //$NON-NLS-1$

	@Autowired
	@Qualifier("authPrincipalFactory")
	private IPrincipalFactory principalFactory;

	/**
	 * Created in init rather than injected, so it is null until init has run.
	 */
	private SpringSecurityAuthenticationModule authenticationModule;

	public SpringSecurityAuthenticationFilter() {
	}

	public void filter(ContainerRequestContext requestContext) {
		Args options = Args.create();
		IAuthenticationContext authenticationContext = AuthenticationContextProvider.getAuthenticationContext();
		if (authenticationContext == null) {
			// A new context is made only when none is current, and is created with null.
			authenticationContext = getAuthenticationModule().createContext(null);
		}
		AuthenticationContextProvider.enter(authenticationContext);
		// The mark is set before authenticate, so it is already present if authentication throws.
		requestContext.setProperty(PROP_ENTERED, true);
		authenticationContext.authenticate(options);
	}

	public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext)
			throws IOException {
		// Boolean.TRUE.equals is false for a missing property, so responses whose request never
		// entered a context do not call leave.
		if (Boolean.TRUE.equals(requestContext.getProperty(PROP_ENTERED))) {
			// The mark is removed first, so repeating this filter for the same request does not
			// leave a second time.
			requestContext.removeProperty(PROP_ENTERED);
			AuthenticationContextProvider.leave();
		}
	}

	/**
	 * @return the authenticationModule
	 */
	public IAuthenticationModule getAuthenticationModule() {
		return authenticationModule;
	}

	/**
	 * @return the principalFactory
	 */
	public IPrincipalFactory getPrincipalFactory() {
		return principalFactory;
	}

	@PostConstruct
	public void init() {
		authenticationModule = new SpringSecurityAuthenticationModule();
		// The injected factory is copied into the module once; a later setPrincipalFactory call
		// does not reach a module that already exists.
		authenticationModule.setPrincipalFactory(getPrincipalFactory());
	}

	/**
	 * @param principalFactory
	 *            the principalFactory to set
	 */
	public void setPrincipalFactory(IPrincipalFactory principalFactory) {
		this.principalFactory = principalFactory;
	}

}
