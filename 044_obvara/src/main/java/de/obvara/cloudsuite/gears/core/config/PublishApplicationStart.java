/*
 * Runs once Spring Boot has started, as an ApplicationRunner. It publishes one observation that
 * the application started, sourced "application" with the localized "started" message, and then
 * one observation for each license in the LicenseEnvironment.
 */
package de.obvara.cloudsuite.gears.core.config;

import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.observation.api.Observation;

import java.util.List;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;

public class PublishApplicationStart implements ApplicationRunner {

	protected void publishApplicationStart() {
		// @formatter:off
		Observation.builder()
			.source("application")
			.message(MessageTools.getMessageBundle(getClass()).getMessage("started"))
			.build()
			.publish();
		// @formatter:on
	}

	protected void publishLicenses() {
		// Reads the singleton also exposed by LicenseConfig; an empty list publishes nothing.
		List<License> licenses = LicenseEnvironment.get().getLicenses();
		for (License each : licenses) {
			LicenseTools.publishLoaded(each);
		}
	}

	@Override
	public void run(ApplicationArguments args) throws Exception {
		// The start observation is published before the license observations.
		publishApplicationStart();
		publishLicenses();
	}

}
