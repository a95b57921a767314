package com.rentatix.security.tools.password.keystore;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Asks for the new passwords of a key store (the "keystore" argument, or the key store file in
 * the "locator" argument) and leaves them as "newPassword" and "newStorePassword" for the
 * processor the wizard runs.
 */
public class KeystorePasswordChangerWizard extends CommonWizard {

	public static final String ARG_KEYSTORE = "keystore"; //$NON-NLS-1$

	public static final String ARG_LOCATOR = "locator"; //$NON-NLS-1$

	private KeyStoreFacade facade;

	public KeystorePasswordChangerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/key"); //$NON-NLS-1$
	}

	@Override
	protected void basicStart() {
		// super runs first, so the password page follows any pages the superclass start adds.
		super.basicStart();
		addPage(new PasswordPage());
	}

	/**
	 * The key store whose passwords change; null if the arguments name none, or name one of a
	 * kind without passwords.
	 */
	public KeyStoreFacade getFacade() {
		// Only a found facade is cached. A null result is not cached, so each call repeats the
		// lookup and may open the locator again.
		if (facade == null) {
			// The "keystore" argument takes precedence; the locator is read only when it is
			// absent.
			Object keyStore = getArgs().get(ARG_KEYSTORE, null);
			if (keyStore == null) {
				ILocator locator = ArgTools.getLocator(getArgs(), ARG_LOCATOR, null, LocatorFactory.get());
				if (locator != null) {
					try {
						keyStore = KeyStoreFactory.get().create(locator);
					} catch (IOException e) {
						// getFacade declares no checked exceptions, so a key store file that
						// cannot be read surfaces as UncheckedIOException.
						throw new UncheckedIOException(e);
					}
				}
			}
			// Anything that is not a KeyStoreFacade, including null, leaves facade null.
			if (keyStore instanceof KeyStoreFacade) {
				facade = (KeyStoreFacade) keyStore;
			}
		}
		return facade;
	}
}
