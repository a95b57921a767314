/*
 * Builds a UPRegSigner for the device named in the arguments and sets it up with canton and
 * domain, both required, plus a container size estimate. A missing canton or domain throws
 * ObjectCreationException, so no signer is returned without both.
 */
package de.obvara.security.device.upreg;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class UPRegSignerFactory extends CommonSecurityApplicationFactory<UPRegDevice, UPRegSigner> {

	@SuppressWarnings("deprecation")
	@Override
	protected UPRegSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		return new UPRegSigner(getDevice(args));
	}

	@Override
	protected void basicInitApp(
			UPRegSigner app,
			IArgs args) throws ObjectCreationException {
		super.basicInitApp(app, args);
		app.setCanton(ArgTools.getString(args, UPRegSigner.ARG_CANTON, null));
		requireNonNull(app.getCanton(), "Missing mandatory argument " + UPRegSigner.ARG_CANTON);
		app.setDomain(ArgTools.getString(args, UPRegSigner.ARG_DOMAIN, null));
		requireNonNull(app.getDomain(), "Missing mandatory argument " + UPRegSigner.ARG_DOMAIN);
		// When the argument is absent the default is 2 * 8192 = 16384.
		app.setApproximatedContainerSize(ArgTools.getIntStrict(args, "approximatedContainerSize", 2 * 8192));
	}

	public Class<UPRegSigner> getResultType() {
		return UPRegSigner.class;
	}

	private void requireNonNull(
			Object value,
			String message) throws ObjectCreationException {
		if (value == null) {
			throw new ObjectCreationException(message);
		}
	}

}
