/*
 * RSA device signature engines that differ only in the digester they pass up; none adds signer
 * arguments, so no PSS encoding is requested and each algorithm variant is a nested class.
 */
package de.obvara.security.jca.device;

import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.digest.NullDigester;

import java.security.GeneralSecurityException;

abstract public class DeviceSignatureSpiRSAPKCS1 extends DeviceSignatureSpiRSA {

	static public class None extends DeviceSignatureSpiRSAPKCS1 {

		public None() throws GeneralSecurityException {
			// A NullDigester skips the signer's hash capability check and sends no hash name.
			super(new NullDigester());
		}

	}

	static public class SHA1 extends DeviceSignatureSpiRSAPKCS1 {

		public SHA1() throws GeneralSecurityException {
			// DigestTools may throw for an unknown name, which the constructor passes on as a
			// GeneralSecurityException.
			super(DigestTools.createDigester("SHA1"));
		}

	}

	static public class SHA256 extends DeviceSignatureSpiRSAPKCS1 {

		public SHA256() throws GeneralSecurityException {
			super(DigestTools.createDigester("SHA256"));
		}

	}

	static public class SHA512 extends DeviceSignatureSpiRSAPKCS1 {

		public SHA512() throws GeneralSecurityException {
			super(DigestTools.createDigester("SHA512"));
		}

	}

	protected DeviceSignatureSpiRSAPKCS1(IDigester digester)
			throws GeneralSecurityException {
		super(digester);
	}

}
