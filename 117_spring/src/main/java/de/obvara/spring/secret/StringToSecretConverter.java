/*
 * Converts a configuration string into a secret by delegating to CryptoTools.createSecret.
 */
package de.obvara.spring.secret;

import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;

import org.springframework.core.convert.converter.Converter;

public class StringToSecretConverter implements Converter<String, Secret> {

	@Override
	public Secret convert(String value) {
		return CryptoTools.createSecret(value);
	}

}
