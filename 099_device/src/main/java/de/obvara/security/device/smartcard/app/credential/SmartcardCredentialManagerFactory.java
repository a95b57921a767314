/*
 * Builds a SmartcardCredentialManager by asking the device named in the arguments for a credential
 * card application, then constructing the manager around it inside a callback; no identifier
 * argument name is passed.
 */
package de.obvara.security.device.smartcard.app.credential;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.AbstractCredentialApp;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class SmartcardCredentialManagerFactory
		extends CommonSecurityApplicationFactory<SmartcardDevice, SmartcardCredentialManager> {

	public SmartcardCredentialManagerFactory() {
	}

	@Override
	protected SmartcardCredentialManager basicCreateApp(IArgs args) throws ObjectCreationException {
		try {
			// Constructor failures inside the callback go through ExceptionTools.wrap. The outer
			// catch then recovers an ObjectCreationException from the cause chain, so callers see
			// the declared type.
			return getDevice(args) //
					.withCardApplication(AbstractCredentialApp.class,
							args,
							null,
							cardApp -> {
								try {
									return new SmartcardCredentialManager(
											getDevice(args),
											cardApp);
								} catch (Exception e) {
									throw ExceptionTools.wrap(e);
								}
							});
		} catch (Exception e) {
			throw ExceptionTools.unwrapTypedFromChain(e, ObjectCreationException.class);
		}
	}

	@Override
	public Class<SmartcardCredentialManager> getResultType() {
		return SmartcardCredentialManager.class;
	}
}
