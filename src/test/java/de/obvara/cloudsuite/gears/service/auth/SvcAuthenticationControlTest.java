package de.obvara.cloudsuite.gears.service.auth;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The authentication control probe answers with a fresh UUID on every call.
 */
class SvcAuthenticationControlTest {

	@Test
	void probeAnswersFreshUuid() throws Exception {
		SvcAuthenticationControl control = new SvcAuthenticationControl();
		// UUID.fromString throws unless the answer is a UUID string; two calls must give different
		// values.
		UUID first = UUID.fromString(control.probe());
		UUID second = UUID.fromString(control.probe());
		assertNotEquals(first, second);
	}

}
