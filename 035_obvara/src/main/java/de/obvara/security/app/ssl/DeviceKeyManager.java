package de.obvara.security.app.ssl;

import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.jca.device.DevicePrivateKey;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.streaming.StreamingTools;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.net.ssl.SNIServerName;
import javax.net.ssl.X509KeyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A key manager for use with SSL connections that are based on private keys of
 * a device.
 * <p>
 * {@link DeviceKeyManager}s do <em>not</em> retrieve private keys from the
 * specified {@link IDevice}. They rather hand on {@link DevicePrivateKey}
 * instances and let the cake be baked later.
 * 
 */
public class DeviceKeyManager implements X509KeyManager {

	/**
	 * Hook for extra per-principal checks; the default accepts every principal, so client and
	 * server currently behave the same.
	 */
	public static class CheckType {
		public boolean check(IPrincipal principal, List<SNIServerName> serverNames) {
			return true;
		}
	}

	public static class CheckTypeClient extends CheckType {
	}

	public static class CheckTypeServer extends CheckType {
	}

	/**
	 * Shared stateless instances used to tell client lookups from server lookups.
	 */
	private static final CheckType CHECK_TYPE_CLIENT = new CheckTypeClient();

	private static final CheckType CHECK_TYPE_SERVER = new CheckTypeServer();

	private static final Logger Log = LoggerFactory.getLogger(DeviceKeyManager.class);

	/**
	 * Creates a default key manager based on a device.
	 * 
	 * @param device
	 * @return
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public static DeviceKeyManager create(final IDevice device) throws GeneralSecurityException, IOException {
		return new DeviceKeyManager(device);
	}

	/**
	 * The device this manager is backed by.
	 * 
	 */
	private final IDevice device;

	/**
	 * The (optional) password to access the managed {@link IPrincipal}s with.
	 */
	private Secret password;

	/**
	 * Key types listed here are removed from every request, so principals with such keys are never
	 * offered.
	 */
	private List<String> unsupportedKeyTypes = new ArrayList<>();

	private DeviceKeyManager(IDevice device) {
		this.device = device;
	}

	public void addUnsupportedKeyType(String type) {
		unsupportedKeyTypes.add(type);
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#chooseClientAlias(java.lang.String[],
	 * java.security.Principal[], java.net.Socket)
	 */
	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		// When keyType is null or empty, or every type in it is unsupported, no alias is chosen
		// and the result is null.
		List<String> types = createKeyTypes(keyType);
		return getKeyOwnerIds(types, issuers, CHECK_TYPE_CLIENT)//
				.findFirst().orElse(null);
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#chooseServerAlias(java.lang.String,
	 * java.security.Principal[], java.net.Socket)
	 */
	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		List<String> types = createKeyTypes(keyType);
		return getKeyOwnerIds(types, issuers, CHECK_TYPE_SERVER) //
				.findFirst().orElse(null);
	}

	protected ArrayList createKeyTypes(String... keyTypes) {
		// Only the first element is checked for null; a null there is treated the same as no types
		// at all.
		if (keyTypes == null || keyTypes.length == 0 || keyTypes[0] == null) {
			return null;
		}
		ArrayList result = new ArrayList<String>(Arrays.asList(keyTypes));
		// Filtering happens here, e.g. with {"RSA","EC"} and EC unsupported, only RSA keys are
		// looked for.
		result.removeAll(unsupportedKeyTypes);
		return result;
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#getCertificateChain(java.lang.String)
	 */
	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		Optional<IX509Principal> principal = getPrincipal(alias);
		if (principal.isPresent()) {
			IX509PublicKeyCertificate certificate = principal.get().getX509PublicKeyCertificate();
			if (certificate != null) {
				// TODO - is there a way to get keyType here?
				IX509Certificate[] certificatePath = ValidationTools.getCertificatePath(certificate, true);
				if (certificatePath != null) {
					try {
						return CertificateTools.toJavaCerts(certificatePath);
					} catch (CertificateException e) {
						// this should never happen
						Log.warn(e.getMessage());
						return null;
					}
				}
			}
		}
		return null;
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#getClientAliases(java.lang.String,
	 * java.security.Principal[])
	 */
	@Override
	public String[] getClientAliases(final String keyType, final Principal[] issuers) {
		List<String> types = createKeyTypes(keyType);
		return getKeyOwnerIds(types, issuers, CHECK_TYPE_CLIENT).toArray(String[]::new);
	}

	/**
	 * The device this key manager is backed by
	 * 
	 * @return The device.
	 */
	protected IDevice getDevice() {
		return device;
	}

	protected Stream<String> getKeyOwnerIds(List<String> types, Principal[] issuers, CheckType checkType) {
		// Returns an empty stream for empty types instead of scanning the device.
		if (types == null || types.isEmpty()) {
			return Stream.empty();
		}
		return getPrincipalStream() //
				// only key owners with a certificate of a requested key type and an accepted issuer
				.filter(principal -> {
					// Only principals that own a private key can serve as a TLS identity.
					if (!principal.isKeyOwner()) {
						return false;
					}
					IX509PublicKeyCertificate certificate = principal.getX509PublicKeyCertificate();
					if (certificate == null) {
						return false;
					}
					// Membership is compared against the public key algorithm name, such as "RSA".
					return types.contains(getSignatureAlgorithm(certificate))
							&& matchesIssuers(certificate, issuers);
				}) //
				.map(principal -> principal.getId());
	}

	/**
	 * Whether a certificate of the path of {@code certificate} is issued by one of the accepted
	 * issuers; without issuers every certificate is accepted.
	 */
	static boolean matchesIssuers(IX509PublicKeyCertificate certificate, Principal[] issuers) {
		if (issuers == null || issuers.length == 0) {
			return true;
		}
		IX509Certificate[] certificatePath = ValidationTools.getCertificatePath(certificate, true);
		if (certificatePath == null) {
			return false;
		}
		try {
			List<Principal> accepted = Arrays.asList(issuers);
			for (X509Certificate pathCertificate : CertificateTools.toJavaCerts(certificatePath)) {
				if (accepted.contains(pathCertificate.getIssuerX500Principal())) {
					return true;
				}
			}
		} catch (CertificateException e) {
			Log.warn(e.getMessage());
		}
		return false;
	}

	/**
	 * The (optional) password to access the managed {@link IPrincipal}s with.
	 * 
	 * @return
	 */
	public Secret getPassword() {
		return password;
	}

	/**
	 * Return the principal associated with a special {@code id}.
	 * <p>
	 * The id is expected to be the id if a certificate actually present in the
	 * {@link IDevice} so othe look up can find the object.
	 * 
	 * @param id
	 *            The id of the {@link IX509Principal} to return.
	 * @return The principal if any.
	 */
	protected Optional<IX509Principal> getPrincipal(final String id) {
		return getPrincipalStream() //
				.filter(principal -> id.equals(principal.getId())) //
				.findFirst();
	}

	/**
	 * All {@link IX509Principal} s exposed by this key manager.
	 * 
	 * @return A stream of principals.
	 */
	protected Stream<IX509Principal> getPrincipalStream() {
		IPrincipalFilter principalFilter = principal -> principal instanceof IX509Principal;
		return StreamingTools.asStream(device.listPrincipals(principalFilter)) //
				.map(IX509Principal.class::cast);
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#getPrivateKey(java.lang.String)
	 */
	@Override
	public PrivateKey getPrivateKey(String alias) {
		Optional<IX509Principal> principal = getPrincipal(alias);
		// Non-key-owners yield null; the returned key defers device access, using the password
		// current at this call.
		return (PrivateKey) principal.filter(p -> p.isKeyOwner())//
				.map(p -> DevicePrivateKey.create(device, p, getPassword())) //
				.orElse(null);
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#getServerAliases(java.lang.String,
	 * java.security.Principal[])
	 */
	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		List<String> types = createKeyTypes(keyType);
		return getKeyOwnerIds(types, issuers, CHECK_TYPE_SERVER).toArray(String[]::new);
	}

	/**
	 * Returns the key algorithm name, which is the value used to match against the requested key
	 * types.
	 */
	protected String getSignatureAlgorithm(IX509PublicKeyCertificate certificate) {
		return certificate.getPublicKey().getAlgorithm();
	}

	public List<String> getUnsupportedKeyTypes() {
		// The live list is returned, so changes made through it affect later lookups.
		return unsupportedKeyTypes;
	}

	/**
	 * The (optional) password to access the managed {@link IPrincipal}s with.
	 * 
	 * @param password
	 */
	public void setPassword(Secret password) {
		this.password = password;
	}

	public void setUnsupportedKeyTypes(List<String> unsupportedKeyTypes) {
		// Replaces the list by reference; passing null makes the next lookup with key types fail
		// in removeAll.
		this.unsupportedKeyTypes = unsupportedKeyTypes;
	}

}
