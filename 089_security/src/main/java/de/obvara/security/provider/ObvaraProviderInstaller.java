/*
 * Registers ObvaraProvider last in the provider list once the bean is constructed, so its store
 * types are found by name or when no earlier provider offers them.
 */
package de.obvara.security.provider;

import de.obvara.tools.bean.IBeanInstallationInstruction;

import jakarta.annotation.PostConstruct;

import java.security.Security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObvaraProviderInstaller implements IBeanInstallationInstruction {
	private static final Logger Log = LoggerFactory.getLogger(ObvaraProviderInstaller.class);
	
	@PostConstruct
	public void install() {
		try {
			// Removing by name first lets a repeated install replace the registration, since
			// addProvider otherwise returns -1 and changes nothing.
			Security.removeProvider(ObvaraProvider.NAME);
			Security.addProvider(new ObvaraProvider());
			Log.debug("install {} success", getClass());
		} catch (Exception e) {
			Log.debug("install {} failed", getClass());
		}
	}

}
