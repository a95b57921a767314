/*
 * Registers the Bouncy Castle provider at position 1, the highest priority, once the bean is
 * constructed, so lookups without a named provider try it first.
 */
package de.obvara.security.provider;

import de.obvara.tools.bean.IBeanInstallationInstruction;

import jakarta.annotation.PostConstruct;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BouncyCastleProviderInstaller implements IBeanInstallationInstruction {
	private static final Logger Log = LoggerFactory.getLogger(BouncyCastleProviderInstaller.class);
	
	@PostConstruct
	public void install() {
		try {
			// Dropping any provider named BC first lets a repeated install take effect, since
			// insertProviderAt returns -1 and changes nothing when the name is already registered.
			Security.removeProvider("BC");
			Security.insertProviderAt(new BouncyCastleProvider(), 1);
			Log.debug("install {} success", getClass());
		} catch (Exception e) {
			Log.debug("install {} failed", getClass());
		}
	}
}
