package de.obvara.tools.authenticate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The salted password hash.
 */
class PasswordToolsTest {

	@Test
	void passwordWithoutSaltIsHashed() {
		// PBKDF2 with HMAC-SHA256 of "secret" with an empty salt, 10000 iterations, 32 bytes
		String expected = "/sKRon9PuMcKQBPfFnt9yrf8mSkGbnQVUV9KUAazxD0="; //$NON-NLS-1$
		assertEquals(expected, PasswordTools.hash(null, "secret".toCharArray())); //$NON-NLS-1$
		assertEquals(expected, PasswordTools.hash("", "secret".toCharArray())); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
