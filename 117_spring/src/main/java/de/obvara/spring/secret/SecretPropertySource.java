package de.obvara.spring.secret;

import de.obvara.tools.crypto.Secret;

import org.springframework.core.env.PropertySource;

/**
 * Property source named "secret" that resolves names of the form "secret.<expr>" (or any single
 * separator after the prefix) by parsing the rest as a Secret.
 */
public class SecretPropertySource extends PropertySource {

	public static final String PREFIX = "secret";

	public SecretPropertySource() {
		super(PREFIX);
	}

	@Override
	public Object getProperty(String name) {
		if (!name.startsWith(PREFIX) || name.length() <= PREFIX.length()
				|| Character.isLetterOrDigit(name.charAt(PREFIX.length()))) {
			return null;
		}
		// Skips the prefix plus one separator character, so "secret.abc" yields "abc"; names
		// without a separator after the prefix are not resolved here.
		String expr = name.substring(PREFIX.length() + 1);
		return Secret.parse(expr);
	}

}
