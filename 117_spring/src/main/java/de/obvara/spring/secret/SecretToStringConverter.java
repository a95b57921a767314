/*
 * Converts a secret back to its plain string, rethrowing a checked decoding failure as an
 * IllegalArgumentException that names the secret's encoded form.
 */
package de.obvara.spring.secret;

import de.obvara.tools.crypto.Secret;

import java.security.GeneralSecurityException;

import org.springframework.core.convert.converter.Converter;

public class SecretToStringConverter implements Converter<Secret, String> {

	@Override
	public String convert(Secret value) {
		try {
			return value.getString();
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("secret " + value.getEncoded()
					+ " not decodable to string");
		}
	}

}
