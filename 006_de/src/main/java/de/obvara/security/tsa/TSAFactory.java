/*
 * Builds TSA instances for the factory framework, handing each one the creation args unchanged.
 */
package de.obvara.security.tsa;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class TSAFactory extends CommonInstantiatingFactory<TSA> {

	/**
	 * The argument name for the signer used to sign digests
	 */
	static public final String ARG_DIGESTSIGNER = "digestSigner";

	@Override
	protected TSA basicCreateInstance(IArgs args) throws ObjectCreationException {
		TSA tsa = new TSA();
		// init() later merges these args with the signature profile's args, and they supply the
		// digestSigner entry.
		tsa.setArgs(args);
		return tsa;
	}

	public Class getResultType() {
		return TSA.class;
	}
}
