package de.obvara.bridge.application;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.RSAKeyPairFactory;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.extension.common.X509ExtensionExtendedKeyUsage;
import de.obvara.security.extension.common.X509ExtensionKeyUsage;
import de.obvara.security.extension.common.X509ExtensionSubjectAltNames;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.bouncycastle.asn1.x509.KeyPurposeId;

/**
 * An identity of the bridge to access the communication server.
 * 
 */
public class Identity {

	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Load the identity with the given name from the {@link IPreferences}.
	 * 
	 * @param name
	 * 
	 * @return An instance
	 * 
	 * @throws Exception
	 */
	static public Identity load(String name) throws Exception {
		Identity identity = new Identity();
		identity.setName(name);
		identity.init();
		return identity;
	}

	private ILocator locator;

	private Secret secret;

	private String id;

	private KeyStore keyStore;

	private KeyCertificatePair entity;

	private String name;

	public Identity() {
		super();
	}

	/**
	 * Create a new certificate
	 * 
	 * @return The entity to access the communication server
	 * 
	 * @throws Exception
	 */
	protected KeyCertificatePair createEntity() throws Exception {
		X509PublicKeyCertificateCreator certificateCreator = new X509PublicKeyCertificateCreator();
		certificateCreator.setCountry(System.getProperty("user.country"));
		certificateCreator.setGivenName(System.getProperty("user.name"));
		// The random id from createId() is put in the certificate surname, so each renewal gives a
		// distinct subject.
		certificateCreator.setSurname(getId());
		X509ExtensionSubjectAltNames ext = new X509ExtensionSubjectAltNames();
		// 2 = DNS name, 7 = IP address
		ext.addName(2,
				"localhost");
		ext.addName(7, "127.0.0.1");
		ext.addName(2,
				"server.example");
		certificateCreator.addExtension(ext);
		X509ExtensionKeyUsage keyUsageExt = new X509ExtensionKeyUsage();
		keyUsageExt.addUsageKeyAgreement();
		keyUsageExt.addUsageKeyEncipherment();
		certificateCreator.addExtension(keyUsageExt);
		X509ExtensionExtendedKeyUsage ekExt = new X509ExtensionExtendedKeyUsage();
		ekExt.addUsage(KeyPurposeId.id_kp_serverAuth.getId());
		certificateCreator.addExtension(ekExt);
		// The certificate stays valid until five years from creation. After that, init() still
		// loads it; only a failed load triggers renew().
		Calendar calendar = new GregorianCalendar();
		calendar.add(Calendar.YEAR, 5);
		certificateCreator.setValidTo(calendar.getTime());
		IArgs args = Args.create();
		args.put("keySize", 2048);
		KeyPair keyPair = (KeyPair) FactoryTools.createInstance(
				RSAKeyPairFactory.ID, args);
		certificateCreator.setKeyPair(keyPair);
		return certificateCreator.createEntity();
	}

	protected String createId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * The entity to access the communication server.
	 * 
	 * @return the entity
	 */
	public KeyCertificatePair getEntity() {
		return entity;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the keyStore
	 */
	public KeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * The locator to store the identity to.
	 * 
	 * @return the locator
	 */
	public ILocator getLocator() {
		return locator;
	}

	/**
	 * The name of this identity.
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	protected IPreferences getPreferences() {
		return PreferencesFactory.get().getMain();
	}

	/**
	 * The secret for the keystore.
	 * 
	 * @return the secret
	 */
	public Secret getSecret() {
		return secret;
	}

	/**
	 * Reads the stored identity and falls back to renew() when any step fails. A missing keystore
	 * file, a wrong password, a missing alias or a failed cast all count as failures, so they
	 * silently replace the old key and id with fresh ones.
	 */
	protected void init() throws Exception {
		IPreferences identityNode = lookupPreferences();
		// Falls back to the empty secret when no password is stored, so load() still runs on a
		// first start and then fails over to renew().
		setSecret(PreferencesTools.getSecret(identityNode, "password",
				Secret.EMPTY));
		setId(identityNode.get("id"));
		String loc = identityNode.get("locator");
		// With no locator set, the keystore file name is the identity name with a leading dot. For
		// name "bridge" that gives ".bridge", resolved against the profile directory.
		if (StringTools.isEmpty(loc)) {
			// default is in the profile directory
			loc = "." + getName();
		}
		setLocator(LocatorTools.createLocator(loc,
				FileLocatorFactory.PROFILEDIR, null));
		try {
			setKeyStore(load());
			// The keystore entry alias is the identity name, matching the alias store() writes
			// under.
			IX509PublicKeyCertificate certificate = CertificateTools
					.wrapJavaCert((X509Certificate)
							getKeyStore().getCertificate(getName()));
			PrivateKey privateKey = (PrivateKey) getKeyStore().getKey(
					getName(), getSecret().getChars());
			setEntity(new KeyCertificatePair(privateKey, certificate));
			Log.info("{} loaded identity");
		} catch (Exception e) {
			renew();
		}
	}

	/**
	 * Opens a JKS keystore from the locator using the current secret as the store password. The
	 * stream is closed even when loading fails.
	 */
	protected KeyStore load() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		InputStream in = null;
		try {
			in = getLocator().getInputStream();
			keyStore.load(in, getSecret().getChars());
			return keyStore;
		} finally {
			StreamTools.close(in);
		}
	}

	protected IPreferences lookupPreferences() {
		return getPreferences().node("identities").node(getName());
	}

	/**
	 * Generate a new identity.
	 * 
	 * @throws Exception
	 */
	public void renew() throws Exception {
		IPreferences identityNode = lookupPreferences();
		setSecret(Secret.create(16));
		PreferencesTools.putSecret(identityNode, "password", getSecret());
		setId(createId());
		identityNode.put("id", getId());
		setEntity(createEntity());
		setKeyStore(store());
		identityNode.flush();
		Log.info("{} created new identity");
	}

	/**
	 * Set the entity to access the server.
	 * 
	 * @param entity
	 *            the entity to set
	 */
	public void setEntity(KeyCertificatePair entity) {
		this.entity = entity;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param keyStore
	 *            the keyStore to set
	 */
	public void setKeyStore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	/**
	 * Set the locator (location) where to save and load this identity to/from.
	 * 
	 * @param locator
	 *            the locator to set
	 */
	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param secret
	 *            the secret to set
	 */
	public void setSecret(Secret secret) {
		this.secret = secret;
	}

	/**
	 * Builds a fresh in-memory JKS store; load(null, null) is needed to initialize an empty
	 * KeyStore before entries can be set. The same secret protects both the key entry and the
	 * store file.
	 */
	protected KeyStore store() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(null, null);
		X509Certificate[] javacert = CertificateTools.toJavaCerts(getEntity()
				.getCertificateChain());
		keyStore.setKeyEntry(getName(), getEntity().getPrivateKey(),
				getSecret().getChars(), javacert);
		OutputStream out = null;
		try {
			out = getLocator().getOutputStream();
			keyStore.store(out, getSecret().getChars());
		} finally {
			StreamTools.close(out);
		}
		return keyStore;
	}
}
