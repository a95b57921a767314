package de.obvara.security.device.pool.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.tools.license.LicenseException;

import org.junit.jupiter.api.Test;

/**
 * A pool runs only under a licence of the pool product: without one it does not start and hands
 * out no entry.
 */
class PoolLicenceTest {

	@Test
	void withoutLicenceThePoolDoesNotStartAndHandsOutNothing() {
		GenericPool<ISecurityApplication> pool = new GenericPool<>();
		pool.setId("signer pool");
		pool.setMaxActiveEntryCount(2);

		// No licence is installed in this test, so the licensed count is 0 even though two active
		// entries are allowed.
		assertEquals(0, pool.getLicensedActiveEntryCount());
		// A failed licence check leaves the pool stopped rather than half started, so the
		// following checkout is refused with PoolStopped.
		assertThrows(LicenseException.class, pool::start);
		assertFalse(pool.isStarted());
		assertEquals("stopped", pool.getState());
		assertThrows(PoolStopped.class, () -> pool.checkout(0));
	}
}
