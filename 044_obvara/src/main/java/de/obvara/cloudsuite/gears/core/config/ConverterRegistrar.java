/*
 * Adds converters for the obvara library types to the environment's conversion service before the
 * context is refreshed. Spring calls initialize once per context (Application.createBuilder lists
 * this class among its initializers), and initialize hands the environment's
 * ConfigurableConversionService to configureConversionService, which subclasses can override to
 * add further converters.
 */
package de.obvara.cloudsuite.gears.core.config;

import de.obvara.cloudsuite.tools.spring.MapToListOfArguments;
import de.obvara.cloudsuite.tools.spring.MapToSettingsConverter;
import de.obvara.spring.converter.MapToArgsConverter;
import de.obvara.spring.converter.MessageToStringConverter;
import de.obvara.spring.converter.StringToArgsConverter;
import de.obvara.spring.secret.SecretToStringConverter;
import de.obvara.spring.secret.StringToSecretConverter;
import de.obvara.spring.security.GrantedAuthorityConverter;
import de.obvara.tools.ssl.spring.SslContextProviderToSslContextConverter;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.convert.support.ConfigurableConversionService;

/**
 * Register converters for the special types of the obvara libraries
 */
public class ConverterRegistrar implements
		ApplicationContextInitializer<ConfigurableApplicationContext> {

	/**
	 * You may add converters to the conversionService in this hook
	 */
	protected void configureConversionService(
			ConfigurableConversionService conversionService) {
		// These converters serve conversions of property values read with a target type, such as a
		// map or a string into args, or a string into a secret and back.
		conversionService.addConverter(new MessageToStringConverter());
		conversionService.addConverter(new MapToArgsConverter());
		conversionService.addConverter(new MapToSettingsConverter());
		conversionService.addConverter(new MapToListOfArguments());
		conversionService.addConverter(new StringToArgsConverter());
		conversionService.addConverter(new GrantedAuthorityConverter());
		conversionService.addConverter(new StringToSecretConverter());
		conversionService.addConverter(new SecretToStringConverter());
		conversionService
				.addConverter(new SslContextProviderToSslContextConverter());
	}

	@Override
	public void initialize(ConfigurableApplicationContext ctxt) {
		// An initializer runs before the context is refreshed, so the converters exist before any
		// bean reads a typed property.
		configureConversionService(ctxt.getEnvironment()
				.getConversionService());
	}

}
