/*
 * Groups RSA PKCS#1 signature SPIs for device keys, each nested class fixing one digester through
 * its no-argument constructor so the provider can create it by class name. None uses a
 * NullDigester, for which createSigner sets no hash algorithm on the signer; the SHA variants ask
 * the signer for their algorithm, and signing fails if it is not supported.
 */
package de.obvara.security.jca.device;

import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.digest.NullDigester;

import java.security.GeneralSecurityException;

/**
 * JCA {@link java.security.SignatureSpi} implementations for RSA PKCS#1
 * signatures with a device key, one per digest algorithm.
 */
public abstract class DeviceSignatureSpiRSAPKCS1 extends DeviceSignatureSpiRSA {

	protected DeviceSignatureSpiRSAPKCS1(final IDigester digester)
			throws GeneralSecurityException {
		super(digester);
	}

	public static class None extends DeviceSignatureSpiRSAPKCS1 {

		public None() throws GeneralSecurityException {
			super(new NullDigester());
		}
	}

	public static class SHA1 extends DeviceSignatureSpiRSAPKCS1 {

		public SHA1() throws GeneralSecurityException {
			super(DigestTools.createDigester("SHA1"));
		}
	}

	public static class SHA256 extends DeviceSignatureSpiRSAPKCS1 {

		public SHA256() throws GeneralSecurityException {
			super(DigestTools.createDigester("SHA256"));
		}
	}

	public static class SHA512 extends DeviceSignatureSpiRSAPKCS1 {

		public SHA512() throws GeneralSecurityException {
			super(DigestTools.createDigester("SHA512"));
		}
	}
}
