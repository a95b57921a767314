/*
 * Supplies the password based cryptdec factory together with its post processor; none of the four
 * cryptdec properties has a default.
 */
package de.obvara.cloudsuite.gears.core.config;

import de.obvara.tools.crypto.DynamicPBAES128CryptdecFactory;
import de.obvara.tools.crypto.ICryptdecFactory;
import de.obvara.tools.crypto.cryptdec.CryptdecFactoryPostProcessor;
import de.obvara.tools.crypto.Secret;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CryptoConfig {

	@Bean
	public CryptdecFactoryPostProcessor cryptdecFactoryPostProcessor() {
		return new CryptdecFactoryPostProcessor();
	}

	/**
	 * The password based cryptdec, registered by the post processor above.
	 */
	@Bean
	public ICryptdecFactory cryptdecFactory(@Value("${cryptdec.id}") String id,
			@Value("${cryptdec.password}") String password, @Value("${cryptdec.salt}") String salt,
			@Value("${cryptdec.iterations}") int iterations) {
		// The password is wrapped as a Secret from its characters and the salt becomes its UTF-8
		// bytes, so a salt "ab" gives the same two bytes whatever the platform charset; Spring has
		// already converted iterations to an int.
		return new DynamicPBAES128CryptdecFactory(id, Secret.hide(password.toCharArray()),
				salt.getBytes(StandardCharsets.UTF_8), iterations);
	}

}
