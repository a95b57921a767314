/*
 * Builds SignMeSigner instances by handing the work to SignMeDigestSignerFactory through an
 * InstanceSpec, passing the caller's arguments through unchanged. The class is deprecated, and its
 * Javadoc points configurations to SignMeDigestSignerFactory directly.
 */
package de.obvara.cloudsuite.gears.module.signme;

import de.obvara.security.device.signme.app.signature.SignMeSigner;
import de.obvara.security.device.signme.processor.SignMeDigestSignerFactory;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A module specific signer factory.
 * 
 * 
 *        Preferred in gears configuration context is
 *        {@link SignMeDigestSignerFactory}
 */
@Deprecated
public class GearsSignMeDigestSignerFactory extends
		CommonInstantiatingFactory<SignMeSigner> {

	public GearsSignMeDigestSignerFactory() {
		super();

	}

	@Override
	protected SignMeSigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The spec pairs the expected result type with the factory class and args, and
		// createInstance builds the signer from it. Any ObjectCreationException is passed on to
		// the caller.
		InstanceSpec<SignMeSigner> spec = InstanceSpec.createFromFactory(
				SignMeSigner.class, SignMeDigestSignerFactory.class, args);
		return spec.createInstance();
	}

	@Override
	public Class getResultType() {
		// Reports the same type that basicCreateInstance returns.
		return SignMeSigner.class;
	}

}
