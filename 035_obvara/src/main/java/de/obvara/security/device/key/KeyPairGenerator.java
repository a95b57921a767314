/*
 * Produces a KeyPair from an instance spec read out of its args, so the key type and its
 * parameters come entirely from configuration. Each generateKeyPair call builds a new spec and a
 * new instance. An ObjectCreationException becomes a GeneralSecurityException that carries the
 * original as its cause.
 */
package de.obvara.security.device.key;

import de.obvara.security.certificate.creation.IKeyPairGenerator;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;

/**
 * An {@link IKeyPairGenerator} based on a key pair factory.
 * <p>
 * 
 */
public class KeyPairGenerator implements IKeyPairGenerator {

	/**
	 * These args describe the KeyPair instance spec. They are set once in the constructor and read
	 * on each call.
	 */
	private IArgs args;

	public KeyPairGenerator(IArgs args) {
		super();
		this.args = args;
	}

	@Override
	public KeyPair generateKeyPair() throws GeneralSecurityException {
		try {
			InstanceSpec<KeyPair> keyPairSpec = InstanceSpec.createFromArgs(
					KeyPair.class, getArgs());
			return keyPairSpec.createInstance();
		} catch (ObjectCreationException e) {
			throw new GeneralSecurityException(e);
		}
	}

	public IArgs getArgs() {
		return args;
	}

}
