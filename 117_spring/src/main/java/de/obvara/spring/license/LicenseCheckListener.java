package de.obvara.spring.license;

import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseProduct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * A {@link ApplicationListener} that is triggered on
 * {@link ContextRefreshedEvent}s. Its duty is to check if the main license
 * product is properly configured. If not, a {@link LicenseException} is thrown.
 * This forces a complete application context refresh failure.
 */
public class LicenseCheckListener implements
		ApplicationListener<ContextRefreshedEvent> {

	/**
	 * Refuses to finish context startup unless the license environment reports an authorized main
	 * product.
	 */
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	public LicenseCheckListener() {
		super();
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Authorized environments pass silently; every other path throws and so fails the refresh.
		if (LicenseEnvironment.get().isAuthorized()) {
			return;
		}
		LicenseProduct licenseProduct = LicenseEnvironment.get()
				.getLicenseProduct();
		// A missing product is a setup error, reported separately from an unauthorized one.
		if (licenseProduct == null) {
			throw new LicenseException("no main license product registered");
		}
		logger.error("{} not authorized", licenseProduct);
		throw new LicenseException("missing or invalid license");
	}

}
