/*
 * Builds a SmartcardPrincipalReader around a certificate-extraction card application obtained from
 * the device in the arguments, with no identifier argument name given.
 */
package de.obvara.security.device.smartcard.app.management;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class SmartcardPrincipalReaderFactory
		extends CommonSecurityApplicationFactory<SmartcardDevice, SmartcardPrincipalReader> {

	public SmartcardPrincipalReaderFactory() {
	}

	@Override
	protected SmartcardPrincipalReader basicCreateApp(IArgs args) throws ObjectCreationException {
		try {
			// Constructor failures are passed through ExceptionTools.wrap inside the callback. The
			// outer catch recovers an ObjectCreationException from the cause chain to match the
			// declared throw.
			return getDevice(args) //
					.withCardApplication(IExtractCertificateApplication.class,
							args,
							null,
							cardApp -> {
								try {
									return new SmartcardPrincipalReader(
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
	public Class<SmartcardPrincipalReader> getResultType() {
		return SmartcardPrincipalReader.class;
	}
}
