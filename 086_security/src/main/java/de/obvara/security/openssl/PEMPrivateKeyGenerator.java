package de.obvara.security.openssl;

import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.util.io.pem.PemGenerationException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemObjectGenerator;

/**
 * Generates the traditional OpenSSL PEM object of a private key (for instance "RSA PRIVATE KEY"),
 * encrypted with the DEK algorithm and password given (headers Proc-Type and DEK-Info). Without a
 * password the key is written in the clear.
 */
public class PEMPrivateKeyGenerator implements PemObjectGenerator {

	private final PrivateKey privateKey;

	private final String dekAlgorithm;

	private final Secret password;

	private final SecureRandom random;

	public PEMPrivateKeyGenerator(PrivateKey privateKey, String dekAlgorithm, Secret password,
			SecureRandom random) {
		super();
		this.privateKey = privateKey;
		this.dekAlgorithm = dekAlgorithm;
		this.password = password;
		this.random = random;
	}

	@Override
	public PemObject generate() throws PemGenerationException {
		try {
			// A null or empty password writes the key unencrypted, and dekAlgorithm and random are
			// then not used at all.
			if (CryptoTools.isEmpty(password)) {
				return new JcaMiscPEMGenerator(privateKey).generate();
			}
			JcePEMEncryptorBuilder builder = new JcePEMEncryptorBuilder(dekAlgorithm);
			// The encryptor draws its IV from this random, and the IV goes into the DEK-Info
			// header and also salts the key derivation.
			builder.setSecureRandom(random);
			return new JcaMiscPEMGenerator(privateKey, builder.build(password.getChars()))
					.generate();
		} catch (IOException | GeneralSecurityException e) {
			// Both failure kinds are wrapped because the interface only allows
			// PemGenerationException.
			throw new PemGenerationException(e.getMessage(), e);
		}
	}

}
