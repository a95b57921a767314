/*
 * Declares three LicenseLoader beans, reading from the built-in classpath file, the shared config
 * path and the user config path, plus a bean that exposes the LicenseEnvironment singleton.
 */
package de.obvara.cloudsuite.gears.core.config;

import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseLoader;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LicenseConfig {

	@Bean
	public LicenseLoader licenseBuiltin() {
		LicenseLoader builtin = new LicenseLoader();
		builtin.setLocation("classpath:license.lic");
		return builtin;
	}

	@Bean
	public LicenseEnvironment licenseEnvironment() {
		// Returns the process-wide instance, the same one PublishApplicationStart reads at
		// startup.
		return LicenseEnvironment.get();
	}

	/**
	 * Has no default, so startup fails when the property is missing; Spring converts the string to
	 * a File.
	 */
	@Value("${cloudsuite.config.shared}")
	private File pathShared;

	@Bean
	public LicenseLoader licenseShared() {
		LicenseLoader loader = new LicenseLoader();
		loader.setPath(pathShared);
		return loader;
	}

	@Value("${cloudsuite.config.user}")
	private File pathUser;

	@Bean
	public LicenseLoader licenseUser() {
		LicenseLoader loader = new LicenseLoader();
		loader.setPath(pathUser);
		return loader;
	}
}
