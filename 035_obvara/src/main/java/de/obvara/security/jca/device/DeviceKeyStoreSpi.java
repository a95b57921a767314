/*
 * Exposes a device's X.509 principals as a read-only key store, where each alias is a principal
 * id. Every lookup queries the device again through a filtered principal stream rather than
 * caching entries. Keys are handed out as device-bound private key objects that carry the
 * password. Chains are rebuilt by path lookup from the principal's certificate. All mutating
 * methods and engineStore throw, while engineLoad does nothing.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a read-only java keystore backed by the X.509 principals
 * of an {@link IDevice}.
 */
public class DeviceKeyStoreSpi extends KeyStoreSpi {
	private static final Logger Log = LoggerFactory
			.getLogger(DeviceKeyStoreSpi.class);

	private IDevice device;

	public DeviceKeyStoreSpi(IDevice device) {
		super();
		this.device = device;
	}

	@Override
	public Enumeration<String> engineAliases() {
		// The ids are collected eagerly, so the enumeration reflects the device at the time of the
		// call.
		return Collections.enumeration(
				getPrincipalStream()
				.map(principal -> principal.getId())
				.collect(Collectors.toList())
				);
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		// Looks the principal up afresh on the device.
		return getPrincipal(alias).isPresent();
	}

	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		throw new KeyStoreException("KeyStore is read-only");
	}

	public Certificate engineGetCertificate(String alias) {
		Optional<IX509Principal> principal = getPrincipal(alias);
		// A missing principal gives null.
		return principal.map(obj -> obj.getJavaCertificate()).orElse(null);
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		// Compares with equals against each principal's Java certificate. When several match, the
		// first principal's id is returned.
		return getPrincipalStream()
				.filter(principal -> cert.equals((principal.getJavaCertificate())))
				.findFirst()
				.map(principal -> principal.getId())
				.orElse(null);
	}

	public Certificate[] engineGetCertificateChain(String alias) {
		Optional<IX509Principal> principal = getPrincipal(alias);
		if (principal.isPresent()) {
			IX509PublicKeyCertificate certificate = principal.get()
					.getX509PublicKeyCertificate();
			if (certificate != null) {
				// A null path, or a conversion failure that is logged as a warning, results in
				// null.
				IX509Certificate[] certificatePath = ValidationTools
					.getCertificatePath(certificate, true);
				if (certificatePath != null) {
					try {
						return CertificateTools.toJavaCerts(certificatePath);
					} catch (CertificateException e) {
						Log.warn(e.getMessage());
					}
				}
			}
		}
		return null;
	}

	public Date engineGetCreationDate(String alias) {
		// No date is stored, so each call gives the current time.
		return new Date();
	}

	public Key engineGetKey(String alias, char[] password) {
		Optional<IX509Principal> principal = getPrincipal(alias);
		if (!principal.isPresent()) {
			return null;
		}
		// Secret.hide wraps the password for the key. create can still return null when the
		// certificate is missing or its key is neither RSA nor EC.
		return DevicePrivateKey.create(device, principal.get(),
				Secret.hide(password));
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return false;
	}

	public boolean engineIsKeyEntry(String alias) {
		// Every principal found counts as a key entry.
		return engineContainsAlias(alias);
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException,
			NoSuchAlgorithmException, CertificateException {
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert)
			throws KeyStoreException {
		throw new KeyStoreException("KeyStore is read-only");
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
			throws KeyStoreException {
		throw new KeyStoreException("KeyStore is read-only");
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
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
	 * Returns the first principal whose id equals the given one; id is dereferenced, so it must be
	 * non-null.
	 */
	protected Optional<IX509Principal> getPrincipal(String id) {
		return getPrincipalStream()
				.filter(principal -> id.equals(principal.getId()))
				.findFirst();
	}

	protected Stream<IX509Principal> getPrincipalStream() {
		// The filter asks the device for X.509 principals only, and the cast in the map step
		// relies on that.
		IPrincipalFilter principalFilter = principal ->
				(principal instanceof IX509Principal);
		return StreamingTools
				.asStream(device.listPrincipals(principalFilter))
				.map(IX509Principal.class::cast);
	}
}
