package de.obvara.security.app.ssl;

import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.jca.device.DeviceJCAProvider;
import de.obvara.security.jca.device.DeviceSignerPrivateKey;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.streaming.StreamingTools;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import javax.net.ssl.X509KeyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A key manager for use with SSL connections that are based on private keys of
 * a device.
 * 
 */
public class DeviceBasedKeyManager implements X509KeyManager {
	private static final Logger Log = LoggerFactory.getLogger(DeviceBasedKeyManager.class);

	static {
		// The device JCA provider must be registered before any DeviceSignerPrivateKey is handed
		// to the JSSE stack.
		DeviceJCAProvider.ensureRegistered();
	}

	/**
	 * Creates a default key manager based on a device.
	 * 
	 * @param device
	 * @return
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public static DeviceBasedKeyManager create(final IDevice device) throws GeneralSecurityException, IOException {
		return create(device, Args.create());
	}

	/**
	 * Creates a key manager that is able to create
	 * {@link DeviceSignerPrivateKey} instances based on a device and
	 * Signer args.
	 * 
	 * @param device
	 *            The {@link IDevice} be be used to back the key retrieval.
	 * @param signerArgs
	 *            The configuration of the {@link ISigner}.
	 *
	 * @return The create key manager.
	 */
	public static DeviceBasedKeyManager create(final IDevice device, IArgs signerArgs)
			throws GeneralSecurityException, IOException {
		DeviceBasedKeyManager keyManager = new DeviceBasedKeyManager();
		keyManager.init(device, signerArgs);
		return keyManager;
	}

	/**
	 * The device this manager is backed by.
	 * 
	 */
	private IDevice device;

	/**
	 * The signer configuration for this manager.
	 * 
	 */
	private IArgs signerArgs;

	private DeviceBasedKeyManager() {
		super();
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#chooseClientAlias(java.lang.String[],
	 * java.security.Principal[], java.net.Socket)
	 */
	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		// Returns the first principal whose certificate key algorithm is in keyType, e.g. "RSA"
		// for {"RSA","EC"}, and whose certificate path has an accepted issuer.
		return getPrincipalStream() //
				.filter(principal -> {
					IX509PublicKeyCertificate certificate = principal.getX509PublicKeyCertificate();
					if (certificate == null) {
						return false;
					}
					// Principals without a certificate can never be chosen as aliases.
					return Arrays.asList(keyType).contains(certificate.getPublicKey().getAlgorithm())
							&& DeviceKeyManager.matchesIssuers(certificate, issuers);
				}) //
				.map(principal -> principal.getId()) //
				.findFirst().orElse(null);
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#chooseServerAlias(java.lang.String,
	 * java.security.Principal[], java.net.Socket)
	 */
	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		// This manager only supplies client keys; server aliases are never offered.
		return null;
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#getCertificateChain(java.lang.String)
	 */
	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		// The alias is the principal id, as handed out by chooseClientAlias.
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
		return getPrincipalStream() //
				.filter(principal -> {
					IX509PublicKeyCertificate certificate = principal.getX509PublicKeyCertificate();
					if (certificate == null) {
						return false;
					}
					// Unlike chooseClientAlias, this is an exact match against a single key type.
					return keyType.equals(certificate.getPublicKey().getAlgorithm())
							&& DeviceKeyManager.matchesIssuers(certificate, issuers);
				}) //
				.map(principal -> principal.getId()) //
				.toArray(String[]::new);
	}

	/**
	 * The device this key manager is backed by
	 * 
	 * @return The device.
	 */
	protected IDevice getDevice() {
		return device;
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
		// The device is queried again on every lookup; nothing is cached.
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
		// Only X509 principals pass the filter, which makes the cast below hold.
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
		if (!principal.isPresent()) {
			return null;
		}
		// The configured args are copied before the path is set, so one alias's identifier never
		// leaks into the shared configuration or into another key.
		final IArgs args = getSignerArgs() == null ? Args.create() : getSignerArgs().copy();
		// The signer is bound to this principal's certificate, so signing uses the key that
		// matches the chain sent.
		ArgTools.putPath(args, "signerIdentifier", principal.get().getX509PublicKeyCertificate());
		// The returned key delegates signing to the device; the key material itself is never read
		// out.
		return DeviceSignerPrivateKey.create(device, args, principal.get());
	}

	/*
	 * @see javax.net.ssl.X509KeyManager#getServerAliases(java.lang.String,
	 * java.security.Principal[])
	 */
	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return new String[0];
	}

	/**
	 * The signer configuration for this manager.
	 * 
	 * @return The signer configuration.
	 */
	protected IArgs getSignerArgs() {
		return signerArgs;
	}

	/**
	 * Initialize the new manager.
	 * 
	 * @param device
	 *            The {@link IDevice} to be used to back the key retrieval.
	 * @param signerArgs
	 *            The configuration of the {@link ISigner}.
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	protected void init(IDevice device, IArgs signerArgs) throws GeneralSecurityException, IOException {
		this.device = device;
		this.signerArgs = signerArgs;
	}

}
