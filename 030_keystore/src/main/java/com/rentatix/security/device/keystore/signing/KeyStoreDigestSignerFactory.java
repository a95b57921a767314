package com.rentatix.security.device.keystore.signing;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

/**
 * Factory to create {@link ISigner}s of the key store device for the stage: the signer of the
 * key store device that holds the certificate "signerIdentifier" (of the certificate provider
 * "signerStore"), else of the default key store device.
 */
public class KeyStoreDigestSignerFactory extends CommonStageSignerFactory {

	public static final String ID = KeyStoreDigestSignerFactory.class.getName();

	/**
	 * Signer creation and the supported algorithms come from the device's own factory.
	 */
	private final de.obvara.security.device.keystore.processor.KeyStoreDigestSignerFactory delegate = new de.obvara.security.device.keystore.processor.KeyStoreDigestSignerFactory();

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		// the stage signer preprocessors run on the new signer in CommonStageSignerFactory
		IArgs signerArgs = args.copy();
		// Removed only from the copy, so the delegate does not get them while the caller's args
		// still hold them.
		signerArgs.undefine("preprocessors");
		return delegate.createInstance(signerArgs);
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return delegate.getSupportedHashAlgorithmNames();
	}

	@Override
	public boolean supportsPkcs1() {
		return delegate.supportsPkcs1();
	}
}
