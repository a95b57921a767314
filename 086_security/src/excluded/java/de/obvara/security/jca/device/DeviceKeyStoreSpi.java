/*
 * Exposes the X509 principals listed by a device as a read-only JCA keystore, using each
 * principal's id as its alias. Every lookup goes through getPrincipalStream, which asks the device
 * again for principals passing an X509 filter, so nothing is cached and results follow the
 * device's current state. Keys are returned as DevicePrivateKey references built from the
 * principal and the supplied pin, not as key material. Chains are built by the validation tools
 * from the principal's certificate. All write methods throw, load does nothing and store is
 * refused.
 */
package de.obvara.security.jca.device;

import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.streaming.StreamingTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * An implementation of a KeyStoreSpi that maps each {@link IX509Principal} to a
 * java keystore entry.
 * 
 */
public class DeviceKeyStoreSpi extends KeyStoreSpi {
	private static final ILogger Log = PACKAGE.Log;

	private IDevice<?> device;

	public DeviceKeyStoreSpi(IDevice<?> device) {
		this.device = device;
	}

	@Override
	public Enumeration<String> engineAliases() {
		// Collections.enumeration needs a collection, so the stream of ids is gathered into a list
		// first.
		return Collections.enumeration(getPrincipalStream().map(p -> p.getId())
				.collect(Collectors.toList()));
	}

	@Override
	public boolean engineContainsAlias(String aliasName) {
		return getPrincipal(aliasName).isPresent();
	}

	@Override
	public void engineDeleteEntry(String aliasName) throws KeyStoreException {
		throw new KeyStoreException("KeyStore is read-only");
	}

	@Override
	public Certificate engineGetCertificate(String aliasName) {
		// An unknown alias yields null rather than an exception.
		return getPrincipal(aliasName).map(p -> (Certificate) p.getJavaCertificate())
				.orElse(null);
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		// Scans principals in the order the device lists them and returns the id of the first
		// whose certificate equals the given one, or null when none matches.
		return getPrincipalStream()
				.filter(p -> cert.equals(p.getJavaCertificate())).findFirst()
				.map(p -> p.getId()).orElse(null);
	}

	@Override
	public Certificate[] engineGetCertificateChain(String aliasName) {
		// Each missing step gives null: an unknown alias, no public key certificate, no path from
		// the validation tools, or a conversion failure, which is only logged as a warning.
		Optional<IX509Principal> pr = getPrincipal(aliasName);
		if (!pr.isPresent()) {
			return null;
		}
		IX509PublicKeyCertificate c = pr.get().getX509PublicKeyCertificate();
		if (c == null) {
			return null;
		}
		IX509Certificate[] caPath = ValidationTools.getCertificatePath(c, true);
		if (caPath == null) {
			return null;
		}
		try {
			return CertificateTools.toJavaCerts(caPath);
		} catch (CertificateException e) {
			Log.warn(e.getMessage());
			return null;
		}
	}

	@Override
	public Date engineGetCreationDate(String aliasName) {
		// No creation time is kept, so each call returns the current time.
		return new Date();
	}

	@Override
	public Key engineGetKey(String aliasName, char[] pin) {
		Optional<IX509Principal> p = getPrincipal(aliasName);
		if (!p.isPresent()) {
			return null;
		}
		// The pin is only used later, when DeviceSignatureSpi passes it to the signer if it is not
		// empty; create also yields null when the certificate is missing or its key is neither RSA
		// nor EC.
		return DevicePrivateKey.create(device, p.get(), Secret.hide(pin));
	}

	@Override
	public boolean engineIsCertificateEntry(String aliasName) {
		// Every entry counts as a key entry, never as a certificate-only entry.
		return false;
	}

	@Override
	public boolean engineIsKeyEntry(String aliasName) {
		return engineContainsAlias(aliasName);
	}

	/**
	 * Nothing is read here, because entries come from the device on each lookup.
	 */
	@Override
	public void engineLoad(InputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
	}

	@Override
	public void engineSetCertificateEntry(String aliasName, Certificate cert)
			throws KeyStoreException {
		throw new KeyStoreException("KeyStore is read-only");
	}

	@Override
	public void engineSetKeyEntry(String aliasName, byte[] key, Certificate[] chain)
			throws KeyStoreException {
		throw new KeyStoreException("KeyStore is read-only");
	}

	@Override
	public void engineSetKeyEntry(String aliasName, Key key, char[] password,
			Certificate[] chain) throws KeyStoreException {
		throw new KeyStoreException("KeyStore is read-only");
	}

	@Override
	public int engineSize() {
		return 1;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password)
			throws CertificateException {
		throw new CertificateException("KeyStore is not serializable");
	}

	/**
	 * The alias must not be null, since equals is called on it.
	 */
	protected Optional<IX509Principal> getPrincipal(String aliasName) {
		return getPrincipalStream().filter(p -> aliasName.equals(p.getId()))
				.findFirst();
	}

	protected Stream<IX509Principal> getPrincipalStream() {
		// Only X509 principals pass this filter, which is what makes the cast below hold.
		IPrincipalFilter filter = p -> p instanceof IX509Principal;
		return StreamingTools.asStream(device.listPrincipals(filter))
				.map(IX509Principal.class::cast);
	}
}
