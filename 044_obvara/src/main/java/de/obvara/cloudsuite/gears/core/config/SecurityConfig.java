package de.obvara.cloudsuite.gears.core.config;

import de.obvara.cloudsuite.gears.authenticate.common.CommonPrincipalFactory;
import de.obvara.spring.security.ApiForbiddenAccessDeniedHandler;
import de.obvara.spring.security.ApiUnauthorizedAuthenticationEntryPoint;
import de.obvara.spring.security.JwtDecoderFactoryBean;
import de.obvara.spring.security.StaticAuthenticationFilter;
import de.obvara.aaa.authenticate.impl.IPrincipalFactory;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;

/**
 * The security of the API ("/api/**"): every call but the return legs of the CSC and upreg sign-ins
 * ("/api/csc/callback", "/api/upreg/**": a browser's redirect or form post, which finds its
 * conversation by the handle it carries) must be authenticated, by a JWT bearer token when
 * "security.jwt.enabled" is set (the decoder from the "security.jwt.*" keys), else by the static
 * principal "security.static.principal" with "security.static.authorities". Failures answer 401 /
 * 403 in the API's error form. The JAX-RS SpringSecurityAuthenticationFilter (JerseyConfig) hands
 * the Spring authentication on to the request's authentication context.
 */
@Configuration
public class SecurityConfig {

	@Value("${security.static.principal:static}")
	private String staticPrincipal;

	/**
	 * Each entry becomes an authority exactly as written, so role names must carry their ROLE_
	 * prefix themselves.
	 */
	@Value("${security.static.authorities:ROLE_USER}")
	private List<String> staticAuthorities;

	/**
	 * CSRF protection is off and no HTTP session is created, so every call is authenticated from
	 * what it carries. The permitted paths are listed before anyRequest, because the first
	 * matching rule wins.
	 */
	@Bean
	public SecurityFilterChain apiSecurityFilterChain(HttpSecurity http, ObjectProvider<JwtDecoder> jwtDecoder)
			throws Exception {
		// matched on the whole path: a pattern string alone is matched inside the Jersey servlet ("/api/*")
		http.securityMatcher(PathPatternRequestMatcher.withDefaults().matcher("/api/**"))
				.csrf(csrf -> csrf.disable())
				.sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
				.exceptionHandling(exceptions -> exceptions
						.authenticationEntryPoint(new ApiUnauthorizedAuthenticationEntryPoint())
						.accessDeniedHandler(new ApiForbiddenAccessDeniedHandler()))
				.authorizeHttpRequests(requests -> requests
						.requestMatchers(PathPatternRequestMatcher.withDefaults().matcher("/api/csc/callback"),
								PathPatternRequestMatcher.withDefaults().matcher("/api/upreg/**"))
						.permitAll().anyRequest().authenticated());
		// This is null when security.jwt.enabled is unset, because the decoder bean is then not
		// created.
		JwtDecoder decoder = jwtDecoder.getIfAvailable();
		if (decoder != null) {
			// The resource server brings its own entry point. It is set again here so that token
			// failures also answer in the API's 401 form.
			http.oauth2ResourceServer(server -> server
					.authenticationEntryPoint(new ApiUnauthorizedAuthenticationEntryPoint())
					.jwt(jwt -> jwt.decoder(decoder)));
		} else {
			StaticAuthenticationFilter staticFilter = new StaticAuthenticationFilter();
			staticFilter.setPrincipal(staticPrincipal);
			staticFilter.setAuthorities(staticAuthorities.stream().map(SimpleGrantedAuthority::new)
					.collect(Collectors.toList()));
			// AnonymousAuthenticationFilter only fills a context that is still empty, so placing
			// this filter before it lets the static principal take precedence.
			http.addFilterBefore(staticFilter, AnonymousAuthenticationFilter.class);
		}
		return http.build();
	}

	/**
	 * The principal factory of the JAX-RS SpringSecurityAuthenticationFilter.
	 */
	@Bean
	public IPrincipalFactory authPrincipalFactory() {
		return new CommonPrincipalFactory();
	}

	/**
	 * The condition matches when the property is present and not "false". The security.jwt.* keys
	 * are bound onto the returned bean.
	 */
	@Bean
	@ConditionalOnProperty("security.jwt.enabled")
	@ConfigurationProperties("security.jwt")
	public JwtDecoderFactoryBean jwtDecoder() {
		return new JwtDecoderFactoryBean();
	}

}
