/*
 * Base for factories that build ISigner instances. After the inherited initialisation, each new
 * signer is passed through PreprocessorTools.preprocess with the creation args. A failure in
 * either step disposes the signer and is rethrown as ObjectCreationException. The factory reports
 * ISigner as its result type and a fixed list of hash algorithm names.
 */
package de.obvara.security.device.processor;

import de.obvara.processor.decorate.PreprocessorTools;
import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Arrays;
import java.util.Collection;

/**
 * Common basic implementation for a {@link ISignerFactory}.
 * 
 */
public abstract class CommonSignerFactory<T extends ISigner> extends
		CommonInstantiatingFactory<T> implements ISignerFactory<T> {

	final static public Collection<String> DEFAULT_SUPPORTED_HASH_ALGORITHM_NAMES = Arrays.asList(new String[] {
			"SHA-1",
			"SHA-256",
			"SHA-384",
			"SHA-512", "RIPEMD160",
			"RIPEMD256" });

	@Override
	protected void basicCreateInstanceInit(T result, IArgs args)
			throws ObjectCreationException {
		try {
			super.basicCreateInstanceInit(result, args);
			PreprocessorTools.preprocess(result, args);
		} catch (Exception e) {
			// The caller never receives this signer, so it is disposed before the failure is
			// rethrown.
			result.dispose();
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	public Class getResultType() {
		return ISigner.class;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return DEFAULT_SUPPORTED_HASH_ALGORITHM_NAMES;
	}


}
