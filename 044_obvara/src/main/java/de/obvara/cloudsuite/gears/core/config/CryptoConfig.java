package de.obvara.cloudsuite.gears.core.config;

import de.obvara.tools.crypto.cryptdec.CryptdecFactoryPostProcessor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CryptoConfig {

	/**
	 * Supplies the post processor as a bean in this configuration.
	 */
	@Bean
	public CryptdecFactoryPostProcessor cryptdecFactoryPostProcessor() {
		return new CryptdecFactoryPostProcessor();
	}

}
