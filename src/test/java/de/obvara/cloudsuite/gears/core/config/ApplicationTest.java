package de.obvara.cloudsuite.gears.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationTest {

	/**
	 * The start as the README gives it: every bean is built and the web server started, then the
	 * licence check refuses the unlicensed product and the start fails.
	 */
	@Test
	void startStopsAtTheLicenceCheck(@TempDir Path dir) {
		ServiceLocator locator = ServiceLocator.get();
		// a fresh licence environment, as a started process has
		LicenseEnvironment.get().reset();
		// Spring Boot would make the rest of the test run headless
		String headless = System.getProperty("java.awt.headless");
		System.setProperty("java.awt.headless", String.valueOf(headless != null && Boolean.parseBoolean(headless)));
		try {
			LicenseException refused = assertThrows(LicenseException.class,
					() -> Application.main(new String[] { "--server.port=0",
							"--cloudsuite.data.shared=" + dir.resolve("data"),
							"--cloudsuite.config.user=" + dir.resolve("user") }));
			assertEquals("missing or invalid license", refused.getMessage());
			assertEquals("de.obvara.cloudsuite.product.gears",
					LicenseEnvironment.get().getLicenseProduct().getId());
		} finally {
			ServiceLocator.set(locator);
			LicenseEnvironment.get().reset();
			if (headless == null) {
				System.clearProperty("java.awt.headless");
			}
		}
	}

}
