/*
 * Holds at most one PEM entry, either a certificate or a private key, behind the KeyStoreSpi
 * contract, with the raw PemObject as the state that load, the set methods and store all pass
 * through. engineLoad parses one PEM block from the stream and decodes it at once only when its
 * type is not a private key type. Private keys stay encoded until engineGetKey is called with a
 * password, which then decodes and caches the key. The two set methods replace the whole entry and
 * rebuild the PemObject, keeping any generation failure so engineStore can report it instead of
 * writing output.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.openssl.PEMCertificateGenerator;
import de.obvara.security.openssl.PEMPrivateKeyGenerator;
import de.obvara.security.openssl.PEMTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.locator.StreamLocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.bouncycastle.util.io.pem.PemGenerationException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemObjectGenerator;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * A {@link KeyStoreSpi} implementation that can read PEM formatted resources.
 * 
 * 
 */
public class PEMKeyStoreSpi extends KeyStoreSpi {

	/**
	 * Decoded certificate, set by engineLoad for non-key PEM data or by engineSetCertificateEntry,
	 * and cleared by engineSetKeyEntry.
	 */
	private X509Certificate certificate;

	/**
	 * Decoded private key; after loading a key it stays null until the first successful
	 * engineGetKey, which caches it.
	 */
	private PrivateKey privateKey;

	/**
	 * Password that unlocked or encoded privateKey; later engineGetKey calls must present the same
	 * characters unless this counts as empty.
	 */
	private Secret privateKeyPassword;

	/**
	 * The only alias of this store; null means the store is empty and every alias lookup fails.
	 */
	private String alias;

	/**
	 * Encoded form of the current entry, used for lazy key decoding, for the isPrivateKey type
	 * test and as the output of engineStore.
	 */
	private PemObject pemObject;

	/**
	 * Failure from the last set call, kept so engineStore can throw it; a successful set clears
	 * it.
	 */
	private PemGenerationException generationException;

	public PEMKeyStoreSpi() {
		super();
	}

	@Override
	public Enumeration<String> engineAliases() {
		// Yields the one alias once, or nothing when the store is empty; each call returns a new
		// enumeration with its own position.
		return new Enumeration<String>() {
			boolean hasNext = alias != null;

			@Override
			public boolean hasMoreElements() {
				return hasNext;
			}

			@Override
			public String nextElement() {
				if (hasNext) {
					hasNext = false;
					return alias;
				}
				throw new NoSuchElementException();
			}
		};
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return this.alias != null && this.alias.equals(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) {
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		// A null alias matches the stored entry, and key entries hold no certificate, so they
		// return null here.
		if (alias != null && !alias.equals(this.alias)) {
			return null;
		}
		return certificate;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		if (cert.equals(certificate)) {
			return alias;
		}
		return null;
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		// The chain has length one because no issuer certificates are kept; key entries yield
		// null.
		Certificate cert = engineGetCertificate(alias);
		if (cert != null) {
			return new Certificate[] { cert };
		}
		return null;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public Key engineGetKey(String alias, char[] password) throws UnrecoverableKeyException {
		// Works in two phases: the first call decodes pemObject with the given password and caches
		// both key and password, then every call compares the given password with the cached one.
		// Example: a loaded key first read with "a" caches "a", so a later call with "b" ends in
		// "wrong password".
		if (this.alias != null && this.alias.equals(alias)) {
			if (privateKey == null) {
				try {
					Object key = PEMTools.readObject(pemObject, new ConstantPasswordProvider(password));
					// The PEM reader may return a whole key pair; only its private half is kept.
					privateKey = key instanceof KeyPair ? ((KeyPair) key).getPrivate() : (PrivateKey) key;
					privateKeyPassword = Secret.hide(password);
				} catch (IOException e) {
					// A decode failure leaves privateKey null and is reported as an unrecoverable
					// key.
					throw new UnrecoverableKeyException(ExceptionTools.getMessage(e));
				}
			}
			if (privateKey != null) {
				try {
					if (CryptoTools.isEmpty(privateKeyPassword)) {
						// no check => OK
					} else if (Arrays.equals(privateKeyPassword.getChars(), password)) {
						// password to be checked agains provided password is
						// ok
					} else {
						throw new UnrecoverableKeyException("wrong password");
					}
				} catch (UnrecoverableKeyException e) {
					// Rethrown unchanged so the wrong-password message is not rewrapped by the
					// general handler below.
					throw e;
				} catch (GeneralSecurityException e) {
					throw new UnrecoverableKeyException(ExceptionTools.getMessage(e));
				}
				// either password not defined or password found to be
				// ok
				return privateKey;
			}
		}
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return engineContainsAlias(alias);
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		// Answers from the PEM type alone, so a loaded key that has not yet been decoded still
		// counts as a key entry.
		if (this.alias != null && this.alias.equals(alias)) {
			// key to be returned only if private key is found
			return isPrivateKey();
		}
		return false;
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException {
		if (stream == null) {
			// create empty store
			return;
		}
		// Reads one PEM block from the stream and makes it the current entry.
		setPemObject(PEMTools.readPEMObject(new StreamLocator(stream, "data", "pem"))); //$NON-NLS-1$ //$NON-NLS-2$
		// Certificates and other non-key types are decoded at once without a password; key types
		// stay encoded until engineGetKey.
		if (!isPrivateKey()) {
			// no password needed
			Object c = PEMTools.readObject(pemObject, null);
			if (c instanceof X509Certificate) {
				certificate = (X509Certificate) c;
			}
		}
		// For a key entry certificate is null, so the alias becomes the current time in
		// milliseconds as decimal digits.
		if (certificate instanceof X509Certificate) {
			alias = certificate.getSubjectX500Principal().toString();
		} else {
			alias = String.valueOf(System.currentTimeMillis());
		}
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) {
		// Only X.509 certificates are accepted because the PEM certificate generator takes that
		// type; anything else raises IllegalArgumentException.
		if (!(cert instanceof X509Certificate)) {
			throw new IllegalArgumentException("cert");
		}
		this.alias = alias;
		certificate = (X509Certificate) cert;
		// Setting a certificate drops any previous key, so the store never holds both.
		privateKey = null;
		privateKeyPassword = null;
		try {
			pemObject = new PEMCertificateGenerator(certificate).generate();
			generationException = null;
		} catch (PemGenerationException e) {
			// error in generation
			generationException = e;
			// safety fallback, to keep pemObject != null
			pemObject = new PemObject("CERTIFICATE", null); //$NON-NLS-1$
		}
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
		// Replaces the entry with a key; the cast below raises ClassCastException for keys that
		// are not PrivateKey, and the chain is ignored.
		this.alias = alias;
		certificate = null;
		privateKey = (PrivateKey) key;
		privateKeyPassword = Secret.hide(password);
		try {
			// Encodes the key with the named cipher, the given password and a new secure random,
			// so the same password later guards engineGetKey.
			pemObject = new PEMPrivateKeyGenerator(privateKey, "DES-EDE3-CBC", privateKeyPassword, //$NON-NLS-1$
					CryptoTools.createSecureRandom()).generate();
			generationException = null;
		} catch (PemGenerationException e) {
			// error in generation
			generationException = e;
			// safety fallback, to keep pemObject != null
			// type does not matter because we are going to throw exception on store()
			pemObject = new PemObject("RSA PRIVATE KEY", null); //$NON-NLS-1$
		}
	}

	@Override
	public int engineSize() {
		return 1;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) throws IOException {
		// A failed set call leaves only a placeholder PemObject, so storing fails with the
		// original cause instead of writing it.
		if (generationException != null) {
			throw new IOException(generationException);
		}
		PemWriter w = new PemWriter(new OutputStreamWriter(stream));
		w.writeObject(new PemObjectGenerator() {
			public PemObject generate() throws PemGenerationException {
				return pemObject;
			}
		});
		// The writer is flushed but not closed, so buffered text reaches the stream while the
		// caller's stream stays open.
		w.flush();
	}

	protected PemObject getPemObject() {
		return pemObject;
	}

	/**
	 * Used by engineLoad to choose eager decoding and by engineIsKeyEntry; an empty store counts
	 * as no key.
	 */
	protected boolean isPrivateKey() {
		if (getPemObject() == null) {
			return false;
		}
		// Only these four PEM types count as private keys; any other key type is treated as a
		// certificate.
		return "PRIVATE KEY".equals(getPemObject().getType()) //$NON-NLS-1$
				|| "RSA PRIVATE KEY".equals(getPemObject().getType()) //$NON-NLS-1$
				|| "DSA PRIVATE KEY".equals(getPemObject().getType()) //$NON-NLS-1$
				|| "EC PRIVATE KEY".equals(getPemObject().getType()); //$NON-NLS-1$
	}

	protected void setPemObject(PemObject pemObject) {
		this.pemObject = pemObject;
	}
}
