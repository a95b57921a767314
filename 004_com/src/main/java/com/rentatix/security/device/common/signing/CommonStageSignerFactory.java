/*
 * Base for factories that build stage signers. After the inherited instance initialization, it
 * runs the configured preprocessors on the new signer, and it disposes the signer if either step
 * throws. It reports IStageSigner as its result type, provides the hash algorithm names that
 * preference pages offer as choices, and looks up the registered preprocessor factories.
 */
package com.rentatix.security.device.common.signing;

import com.rentatix.claptz.common.processor.PreprocessorTools;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Arrays;
import java.util.Collection;

public abstract class CommonStageSignerFactory<T extends ISigner> extends	CommonInstantiatingFactory<T> implements IStageSignerFactory<T> {
	
	/**
	 * Arrays.asList returns a fixed-size list, so add or remove on it throws
	 * UnsupportedOperationException. Every factory that does not override
	 * getSupportedHashAlgorithmNames returns this one shared instance.
	 */
	public static final Collection<String> DEFAULT_SUPPORTED_HASH_ALGORITHM_NAMES = Arrays.asList(new String[]{
		"SHA1",
		"SHA256",
		"SHA384",
		"SHA512",
		"RIPEMD160",
		"RIPEMD256"
	});
	
	@Override
	protected void basicCreateInstanceInit(T instance, IArgs args) throws ObjectCreationException {
		try {
			super.basicCreateInstanceInit(instance, args);
	
			// Preprocessing runs after the inherited initialization, on the instance that step
			// prepared.
			PreprocessorTools.preprocess(instance, args);
		} catch (Exception ex) {
			// dispose instance
			instance.dispose();
			
			// Any exception from either step, checked or runtime, is rethrown as an
			// ObjectCreationException taken from or built on its cause chain, after the instance
			// has been disposed.
			throw ExceptionTools.createTypedFromChain(ex, ObjectCreationException.class);
		}
	}
	
	/**
	 * The {@link IFactory} instances implementing {@link IStageSignerPreprocessor}
	 */
	public static IFactory[] lookupPreprocessorFactories() {
		return Outlet.get().lookupFactories(IStageSignerPreprocessor.class);
	}

	@Override
	public Class getResultType() {
		return IStageSigner.class;
	}
	
	/**
	 * Returns the names of the hash algorithms which are known to be supported.
	 * The default will be SHA1, SHA256, SHA384, SHA512, RIPEMD160, RIPEMD256. 
	 */
	public Collection<String> getSupportedHashAlgorithmNames() {
		return DEFAULT_SUPPORTED_HASH_ALGORITHM_NAMES;
	}
}
