package de.obvara.spring.secret;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.core.env.StandardEnvironment;

/**
 * Names that only begin with "secret" are left to the other property sources.
 */
class SecretPropertySourceTest {

	@Test
	void namesWithoutSeparatorAreNotResolved() {
		StandardEnvironment env = new StandardEnvironment();
		env.getPropertySources().addLast(new SecretPropertySource());
		// Neither name has a separator after "secret", so the source yields nothing and the
		// default applies.
		assertEquals("none", env.getProperty("secret", "none"));
		assertEquals("none", env.getProperty("secretKey", "none"));
	}
}
