/*
 * Active only under the "dev" profile. Declares a warning LogMessage, adds the RequestMetaFilter
 * servlet filter and publishes the SvcRequestMetaData service for JAX-RS.
 */
package de.obvara.cloudsuite.gears.core.config;

import de.obvara.spring.jaxrs.Registration;
import de.obvara.spring.log.LogMessage;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.requestmeta.jaxrs.SvcRequestMetaData;
import de.obvara.tools.requestmeta.servlet.RequestMetaFilter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("dev")
public class ProfileDevConfig {

	@Bean
	public LogMessage message() {
		return new LogMessage("WARN",
				"The 'dev' profile is active. You *should* disable this for production use!");
	}

	@Bean
	public FilterRegistrationBean requestMetafilter() {
		FilterRegistrationBean registration = new FilterRegistrationBean();
		registration.setFilter(new RequestMetaFilter());
		registration.setUrlPatterns(ListTools.with("/api/*", "/ng/*"));
		registration.setName("meta");
		return registration;
	}

	@Bean
	public Registration requestMetaService() {
		// Wrapped in a Registration, the same way LoadBalanceConfig hands its JAX-RS filter over.
		return new Registration(new SvcRequestMetaData());
	}

}
