package de.obvara.cloudsuite.gears.filter.authenticate.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.obvara.cloudsuite.gears.authenticate.common.AuthenticationContextProvider;
import de.obvara.cloudsuite.gears.authenticate.common.CommonPrincipalFactory;
import de.obvara.cloudsuite.gears.model.entity.principal.AuthenticatedPrincipalProvider;
import de.obvara.cloudsuite.gears.model.entity.principal.IPrincipal;

import jakarta.ws.rs.container.ContainerRequestContext;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

class SpringSecurityAuthenticationFilterTest {

	/**
	 * A minimal request context that answers only the property calls, from a map shared by the
	 * request and response phases. Any other method throws, so an unexpected call fails the test.
	 */
	private static ContainerRequestContext request() {
		Map<String, Object> properties = new HashMap<>();
		return (ContainerRequestContext) Proxy.newProxyInstance(ContainerRequestContext.class.getClassLoader(),
				new Class<?>[] { ContainerRequestContext.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getProperty":
						return properties.get(args[0]);
					case "setProperty":
						properties.put((String) args[0], args[1]);
						return null;
					case "removeProperty":
						properties.remove(args[0]);
						return null;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	@AfterEach
	void clear() {
		// The Spring security context is bound to the thread; clearing it keeps the authentication
		// set here out of later tests on the same thread.
		SecurityContextHolder.clearContext();
	}

	@Test
	void requestTakesOverSpringAuthenticationUntilResponse() throws Exception {
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("alice", null,
				List.of(new SimpleGrantedAuthority("ROLE_USER"))));
		SpringSecurityAuthenticationFilter filter = new SpringSecurityAuthenticationFilter();
		filter.setPrincipalFactory(new CommonPrincipalFactory());
		filter.init();
		ContainerRequestContext request = request();

		// The request phase turns the Spring authentication into the gears principal, which the
		// authenticated principal provider then returns.
		filter.filter(request);
		IPrincipal principal = new AuthenticatedPrincipalProvider().getPrincipal();
		assertNotNull(principal);
		assertEquals("alice", principal.getName());

		// The response phase needs no response context here and removes the authentication context
		// again.
		filter.filter(request, null);
		assertNull(AuthenticationContextProvider.getAuthenticationContext());
	}

}
