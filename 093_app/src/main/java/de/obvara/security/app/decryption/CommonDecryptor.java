/*
 * Base for decryptors that wraps the subclass's basicDecrypt in license, authentication and
 * restriction checks, with trace samples on entry and exit. decrypt withdraws a license unit and
 * requires an authenticated state. When checkRestriction fails it drops and redoes authentication,
 * blocking until that finishes. It then decrypts and counts the use.
 */
package de.obvara.security.app.decryption;

import de.obvara.security.app.PermissionDenied;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.string.StringTools;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * default decryption implementation
 * 
 */
public abstract class CommonDecryptor extends CommonSecurityApplication
		implements IDecryptor {

	public CommonDecryptor(CommonDevice device) {
		super(device);
	}

	private static IMessageBundle Msg = PACKAGE.Messages;

	public static final String LIC_PROPERTY_APP_DECRYPT = "de.obvara.security.app.decrypt.account"; //$NON-NLS-1$

	private static final Logger Log = LoggerFactory
			.getLogger(CommonDecryptor.class);

	protected abstract IDecryptedData basicDecrypt(IEncryptedData encryptedData)
			throws SecurityApplicationException;

	@Override
	public final IDecryptedData decrypt(IEncryptedData encryptedData)
			throws SecurityApplicationException {
		try {
			Trace.get().sample(Level.INFO, "enter decryptor "); //$NON-NLS-N$
			try {
				// check if this is a licensed account
				licenseWithdraw();
			} catch (LicenseException e) {
				// A license failure becomes a SecurityApplicationException with the localized text
				// and the LicenseException as cause.
				String msg = Msg.getString(
						"CommonDecryptor.ExLicense", new Object[] {}); //$NON-NLS-1$
				throw new SecurityApplicationException(msg, e);
			}

			if (!isAuthenticated()) {
				throw new PermissionDenied("not authenticated"); //$NON-NLS-1$
			}

			// On a failed restriction check, authentication is reset and run again. get() blocks
			// the calling thread until it ends.
			if (!checkRestriction()) {
				deauthenticate();
				try {
					// we enter the decryptor again on restriction,
					// so authenticate
					authenticate().get();
				} catch (InterruptedException e) {
					// Restores the interrupt flag so callers further up still see the
					// interruption.
					Thread.currentThread().interrupt();
					throw new SecurityApplicationException(
							"execution interrupted", e);
				} catch (ExecutionException ee) {
					// Turns the execution failure into a SecurityApplicationException to fit this
					// method's throws clause.
					throw ExceptionTools.createTypedFromChain(ee,
							SecurityApplicationException.class);
				}
			}

			IDecryptedData result = basicDecrypt(encryptedData);

			Log.info("{} finished ", StringTools.safeString(this)); //$NON-NLS-1$

			// Reached only after basicDecrypt returns, so a failing decryption does not increase
			// the use count.
			incUseCount();

			return result;
		} finally {
			// Runs on every exit, including exceptions, so each enter sample has a matching leave
			// sample.
			Trace.get().sample(Level.INFO, "leave decryptor "); //$NON-NLS-N$
		}
	}

	@Override
	public IX509Certificate getCertificate() {
		return null;
	}

}
