/*
 * Decrypts data with the private key that the Windows key store holds for one fixed certificate.
 * basicDecrypt asks WindowsDevice for the certificate's key, reads the whole encrypted payload
 * into memory and decrypts it in one call. It then wraps the plaintext in an in-memory locator as
 * the result. The display label is built on first request from the certificate's subject and then
 * cached.
 */
package de.obvara.security.device.windows.decryption;

import de.obvara.os.win.cng.ncrypt.Key;
import de.obvara.os.win.platformsdk.WinerrorException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.decryption.CommonDecryptor;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.windows.device.WindowsDevice;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

public class WindowsDecryptor extends CommonDecryptor {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final IX509PublicKeyCertificate certificate;

	/**
	 * Cached display label, null until getLabel first builds it.
	 */
	private String label;

	/**
	 * The argument naming the certificate store used to look up the
	 * decryptor certificate.
	 */
	public static final String ARG_DECRYPTOR_STORE = "decryptorStore";

	public WindowsDecryptor(IDevice device, IX509PublicKeyCertificate certificate) {
		super(device);
		this.certificate = certificate;
	}

	/**
	 * Reads all bytes behind the input's locator and decrypts them in a single key operation, with
	 * no streaming. It returns them as a new DecryptedData backed by a byte-array locator.
	 */
	protected IDecryptedData basicDecrypt(IEncryptedData data)
			throws SecurityApplicationException {
		Key key = WindowsDevice.getKey(getCertificate());
		byte[] result = null;
		try {
			// flag 2 is NCRYPT_PAD_PKCS1_FLAG: PKCS#1 v1.5 padding
			result = key.decrypt(LocatorTools.getBytes(data.getLocator()), null,
					2);
		} catch (WinerrorException e) {
			// Native key errors and read failures are both rethrown as
			// SecurityApplicationException, so callers handle one checked type.
			throw new SecurityApplicationException(e);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		}

		// The plaintext stays only in memory; the name and extension just label the locator.
		ByteArrayLocator locator = new ByteArrayLocator(result, "decryptedData",
				"bin");
		DecryptedData decrypted = new DecryptedData(locator);
		return decrypted;
	}

	/**
	 * @return Returns the certificate.
	 */
	@Override
	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	/**
	 * The label is computed once and reused. The cache cannot go stale because the certificate
	 * field is final.
	 */
	public String getLabel() {
		if (label == null) {
			label = Msg.getString("WindowsDecryptor.label", //$NON-NLS-1$
					CertificateTools.getSubjectLabel(getCertificate()));
		}
		return label;
	}

}
