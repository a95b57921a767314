/*
 * Active only under the "loadbalance" profile. The context bean carries the cookie settings taken
 * from loadbalance.* properties. The other beans add a servlet filter on every path, a JAX-RS
 * request filter and a load-balancing request context.
 */
package de.obvara.cloudsuite.gears.core.config;

import de.obvara.spring.jaxrs.Registration;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.jaxrs.IRequestContext;
import de.obvara.tools.loadbalance.ILoadBalanceContext;
import de.obvara.tools.loadbalance.LoadBalanceFilter;
import de.obvara.tools.loadbalance.LoadBalanceRequestContext;
import de.obvara.tools.loadbalance.LoadBalanceRequestFilter;
import de.obvara.tools.loadbalance.StandardLoadBalanceContext;
import de.obvara.tools.string.StringTools;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("loadbalance")
public class LoadBalanceConfig {

	// @formatter:off
		@Bean
		public ILoadBalanceContext loadBalanceContext() {
			// String properties default to empty, and an empty value skips its setter, so the
			// context keeps its own default; for example, an unset cookieName leaves the context's
			// name unchanged.
			StandardLoadBalanceContext result = new StandardLoadBalanceContext();
			if (!StringTools.isEmpty(cookieDomain)) {
				result.setCookieDomain(cookieDomain);
			}
			if (!StringTools.isEmpty(cookiePath)) {
				result.setCookiePath(cookiePath);
			}
			if (!StringTools.isEmpty(cookieName)) {
				result.setCookieName(cookieName);
			}
			if (!StringTools.isEmpty(cookieValue)) {
				result.setCookieValue(cookieValue);
			}
			// The flags and the max age are always applied, with the defaults from their @Value
			// expressions when unset: HttpOnly true, Secure false, max age -1.
			result.setCookieHttpOnly(cookieHttpOnly);
			result.setCookieMaxAge(cookieMaxAge);
			result.setCookieSecure(cookieSecure);
			return result;
		}
	// @formatter:on

	@Value("${loadbalance.cookieName:}")
	private String cookieName;

	@Value("${loadbalance.cookieValue:}")
	private String cookieValue;

	@Value("${loadbalance.cookieDomain:}")
	private String cookieDomain;

	@Value("${loadbalance.cookiePath:}")
	private String cookiePath;

	@Value("${loadbalance.cookieHttpOnly:true}")
	private boolean cookieHttpOnly;

	@Value("${loadbalance.cookieSecure:false}")
	private boolean cookieSecure;

	@Value("${loadbalance.cookieMaxAge:-1}")
	private int cookieMaxAge;

	@Bean
	public Registration loadBalanceRequestFilter() {
		// Handed over as a Registration bean for the JAX-RS side, while LoadBalanceFilter below
		// covers every servlet request.
		return new Registration(new LoadBalanceRequestFilter());
	}

	@Bean
	public IRequestContext requestContext() {
		// Supplies the IRequestContext bean as a load-balancing variant while this profile is
		// active.
		return new LoadBalanceRequestContext();
	}

	@Bean
	public FilterRegistrationBean requestLoadBalanceFilter() {
		FilterRegistrationBean registration = new FilterRegistrationBean();
		registration.setFilter(new LoadBalanceFilter());
		registration.setUrlPatterns(ListTools.with("/*"));
		registration.setName("LoadBalanceFilter");
		return registration;
	}
}
