/*
 * Builds a fixed chain of crypto objects once per instance and forwards every encrypt and decrypt
 * call to the result. Setup runs in four stages. An AES/CBC cipher factory is created first. A
 * password-based byte provider is fed a constant password and salt. A hashed key derivation
 * function runs over that provider's output. The cipher factory and the derivation function are
 * joined in a derived-key cipher factory, which a wrapping protection uses under the name
 * "builtinV1". Each setup object gets all of its setters before its init call.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.crypto.bytes.PbkdByteProvider;
import de.obvara.tools.crypto.bytes.StaticByteProvider;
import de.obvara.tools.crypto.kdf.HashedKeyDerivationFunction;
import de.obvara.tools.crypto.standard.DerivedKeyCipherFactory;
import de.obvara.tools.crypto.standard.JcaCipherFactory;
import de.obvara.tools.hex.HexTools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public class BuiltInPrivateKeyProtectionV1 implements IPrivateKeyProtection {

	/**
	 * Passed to the wrapping protection as its algorithm name.
	 */
	private static final String ALG_DEFAULT_V1 = "builtinV1";

	/**
	 * Setup the builtin algorithm.
	 * 
	 * @return keyProtection
	 */
	protected IPrivateKeyProtection createImpl() {
		JcaCipherFactory cipherFactory = new JcaCipherFactory();
		cipherFactory.setEncryptionAlgorithmTransformation("AES/CBC/PKCS5Padding");
		// 16 is the same value given to setSize on the password provider below.
		cipherFactory.setKeySize(16);
		cipherFactory.init();

		PbkdByteProvider passwordProvider = new PbkdByteProvider();
		// Both inputs to this provider come from static byte providers, so the derivation sees the
		// same password and salt on every run.
		passwordProvider.setIterations(10000);
		passwordProvider.setSize(16);
		passwordProvider.setPasswordProvider(new StaticByteProvider("<BUILTIN_PASSWORD>".getBytes(StandardCharsets.UTF_8)));
		passwordProvider.setSaltProvider(new StaticByteProvider(HexTools.hexStringToBytes("3f6259a5ab7f06057ca458473a18bbbb2c98fa9f1f26aa1644669d497dcf08ea")));
		passwordProvider.init();

		HashedKeyDerivationFunction keyDerivationFunction = new HashedKeyDerivationFunction();
		keyDerivationFunction.setKeyProvider(passwordProvider);
		keyDerivationFunction
				.setSaltProvider(new StaticByteProvider("JustStorageJustStorageJustStorageJustStorageJustStorage".getBytes(StandardCharsets.UTF_8)));
		keyDerivationFunction.init();

		DerivedKeyCipherFactory keyCipherFactory = new DerivedKeyCipherFactory();
		keyCipherFactory.setCipherFactory(cipherFactory);
		keyCipherFactory.setKdf(keyDerivationFunction);
		keyCipherFactory.init();
		
		WrappingPrivateKeyProtection keyProtection = new WrappingPrivateKeyProtection();
		keyProtection.setKeyWrapperFactory(keyCipherFactory);
		keyProtection.setAlgorithm(ALG_DEFAULT_V1);
		return keyProtection;
	}

	private IPrivateKeyProtection impl;

	public BuiltInPrivateKeyProtectionV1() {
		super();
		// Because the constructor calls createImpl, an overriding subclass version runs before
		// that subclass's own field initializers.
		this.impl = createImpl();
	}

	@Override
	public PrivateKey decrypt(IWrappedPrivateKey wrappedPrivateKey, Secret password) throws GeneralSecurityException {
		return impl.decrypt(wrappedPrivateKey, password);
	}

	@Override
	public IWrappedPrivateKey encrypt(PrivateKey privateKey, Secret password) throws GeneralSecurityException {
		return impl.encrypt(privateKey, password);
	}

}
