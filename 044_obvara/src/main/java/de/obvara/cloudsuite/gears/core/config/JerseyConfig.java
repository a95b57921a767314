/*
 * Builds the Jersey application served under /api. Spring injects the JaxrsConfigurationFeature
 * and then calls init, which turns WADL off and binds a custom resource method invocation handler.
 * It then registers the JSON provider and the Jackson exception mappers, scans two package trees
 * for resources and providers, and adds a few resources that live outside them plus a filter that
 * carries the Spring Security authentication over. Finally it adds a payload logger when the
 * "jaxrs" logger allows DEBUG, and the OpenAPI resources.
 */
package de.obvara.cloudsuite.gears.core.config;

import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.cloudsuite.gears.filter.authenticate.spring.SpringSecurityAuthenticationFilter;
import de.obvara.cloudsuite.gears.service.decorate.ConversationalInvocationHandlerProvider;
import de.obvara.security.device.csc.oauth2.SvcCallback;
import de.obvara.cloudsuite.gears.service.jackson.ObjectMapperResolver;
import de.obvara.spring.jaxrs.JaxrsConfigurationFeature;
import de.obvara.tools.conversation.service.impl.SvcConversation;
import de.obvara.tools.jaxrs.exception.JsonMappingExceptionMapper;
import de.obvara.tools.jaxrs.exception.JsonParseExceptionMapper;
import de.obvara.tools.jaxrs.interceptor.FilterExceptionInterceptor;
import de.obvara.tools.jaxrs.logging.LoggingFeature;

import io.swagger.v3.jaxrs2.integration.resources.AcceptHeaderOpenApiResource;
import io.swagger.v3.jaxrs2.integration.resources.OpenApiResource;

import jakarta.annotation.PostConstruct;
import jakarta.ws.rs.ApplicationPath;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.server.spi.internal.ResourceMethodInvocationHandlerProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
@ApplicationPath("/api")
public class JerseyConfig extends ResourceConfig {

	/**
	 * Shared value for both WADL switches in init.
	 */
	private static final String VALUE_TRUE = "true";

	/**
	 * Declared static so Spring can create this bean without first building a JerseyConfig, which
	 * itself needs the bean injected below.
	 */
	@Bean
	public static JaxrsConfigurationFeature jaxrsConfigurationFeature() {
		return new JaxrsConfigurationFeature();
	}

	@Autowired
	private JaxrsConfigurationFeature jaxrsConfigurationFeature;

	/**
	 * Runs after field injection, so jaxrsConfigurationFeature is already set when init registers
	 * it; a constructor would still see null there.
	 */
	@PostConstruct
	public void init() {
		property(ServerProperties.WADL_FEATURE_DISABLE, VALUE_TRUE);
		// Sets the older property name as well, so WADL stays off under either key.
		property("com.sun.jersey.config.feature.DisableWADL", VALUE_TRUE);

		// add explicit mapping for conversational proxies
		register(new AbstractBinder() {
			@Override
			protected void configure() {
				// Makes Jersey use ConversationalInvocationHandlerProvider as its
				// ResourceMethodInvocationHandlerProvider when it invokes resource methods.
				bind(ConversationalInvocationHandlerProvider.class).to(ResourceMethodInvocationHandlerProvider.class);
			}
		});

		register(MultiPartFeature.class);

		register(ObjectMapperResolver.class);
		register(JacksonJsonProvider.class);

		// replace Jackson exception mappers by our own
		register(JsonParseExceptionMapper.class);
		register(JsonMappingExceptionMapper.class);
		// intercept filter exceptions on response handling
		register(FilterExceptionInterceptor.class);
		register(jaxrsConfigurationFeature);

		// Jersey scans these package trees recursively and registers every resource and provider
		// it finds there.
		packages(new String[] { "de.obvara.security.auth.service", "de.obvara.cloudsuite" });

		register(SvcConversation.class);
		// device callbacks outside the scanned packages
		register(SvcCallback.class);
		register(de.obvara.security.device.upreg.service.SvcAuthentication.class);
		// hands the Spring Security authentication on to the request's authentication context
		register(SpringSecurityAuthenticationFilter.class);

		Logger jaxrsLogger = LoggerFactory.getLogger("jaxrs");
		// Checked only once, at startup: the logging feature is registered only if the "jaxrs"
		// logger already allows DEBUG, so raising the level later has no effect until a restart.
		if (jaxrsLogger.isEnabledForLevel(Level.DEBUG)) {
			LoggingFeature loggingFeature = new LoggingFeature(jaxrsLogger, Level.DEBUG,
					LoggingFeature.Verbosity.PAYLOAD_TEXT, 1000);
			register(loggingFeature);
		}

		// Publishes the OpenAPI description generated from the registered resources, with the
		// second resource choosing the format by the Accept header.
		register(OpenApiResource.class);
		register(AcceptHeaderOpenApiResource.class);

	}
}
