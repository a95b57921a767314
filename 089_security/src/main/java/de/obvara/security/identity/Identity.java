/*
 * Builds a named identity from a key pair and a certificate made by
 * X509PublicKeyCertificateCreator, and holds them in a JKS keystore protected by a generated
 * secret. The static create method sets the name, then the args (which choose the locator factory
 * and the persistent flag), then calls init. init binds a locator named after the identity. A
 * persistent identity is first loaded from that locator, and if loading fails it is renewed and
 * written back. A transient one is renewed in memory only. The secret, id, entity and keystore
 * fields are shared by load, renew and store, and the secret doubles as keystore and key entry
 * password.
 */
package de.obvara.security.identity;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.RSAKeyPairFactory;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreatorFactory;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An identity made of a key pair and a self signed certificate. It is either
 * created on the fly (expensive!) or persisted through a locator and loaded
 * again on creation.
 * 
 * 
 */
public class Identity {

	/**
	 * Key of the nested args handed to the key pair factory in createEntity.
	 */
	private static final String ARG_KEY = "key";

	/**
	 * Key of the nested args handed to the certificate creator; a missing validTo gets a default
	 * there.
	 */
	private static final String ARG_CERTIFICATE = "certificate";

	private static final String ARG_PERSISTENT = "persistent";

	private static final String ARG_LOCATOR_FACTORY = "locatorFactory";

	private static final String KEYSTORE_TYPE = "JKS";

	/**
	 * Field names of the JSON map that store writes and load reads back.
	 */
	private static final String DATA_KEYSTORE = "keystore";
	private static final String DATA_ID = "id";
	private static final String DATA_PASSWORD = "password";
	private static final Logger Log = LoggerFactory.getLogger(Identity.class);

	/**
	 * The order matters: init derives the locator name and keystore alias from the name, and reads
	 * the persistent flag and locator factory that setArgs extracts.
	 */
	public static Identity create(String name, IArgs args)
			throws ObjectCreationException {
		Identity identity = new Identity();
		identity.setName(name);
		identity.setArgs(args);
		identity.init();
		return identity;
	}

	private static ObjectMapper mapper = new ObjectMapper();

	private KeyStore keyStore;

	private ILocator locator;

	private String name;

	private boolean persistent = false;

	/**
	 * The secret is both the keystore password and the key entry password; renew makes a fresh one
	 * of 16 units.
	 */
	private Secret secret;

	private String id;

	private KeyCertificatePair entity;

	private IArgs args;

	/**
	 * Default locator factory, kept unless the args give a locatorFactory.
	 */
	private ILocatorFactory locatorFactory = FileLocatorFactory.DATADIR;

	protected Identity() {
		super();
	}

	/**
	 * @return The new identity entity (with the proper keys and a self signed
	 *         certificate)
	 * @throws Exception
	 */
	protected KeyCertificatePair createEntity() throws Exception {
		// Copied so that adding a default validTo does not change the identity's own args.
		IArgs certArgs = ArgTools.getArgs(getArgs(), ARG_CERTIFICATE, Args
				.create()).copy();
		if (!certArgs.isDefined("validTo")) { //$NON-NLS-1$
			// Default validity is five years from now, for example created on a day in year Y it
			// expires on that day in Y+5.
			Calendar calValidTo = new GregorianCalendar();
			calValidTo.add(Calendar.YEAR, 5);
			certArgs.put("validTo", calValidTo.getTime()); //$NON-NLS-1$
		}
		X509PublicKeyCertificateCreator creator = (X509PublicKeyCertificateCreator) FactoryTools
				.createInstance(X509PublicKeyCertificateCreatorFactory.class,
						certArgs);

		IArgs keyArgs = ArgTools.getArgs(getArgs(), ARG_KEY, Args.create());
		KeyPair keyPair = (KeyPair) FactoryTools.createInstance(
				RSAKeyPairFactory.ID, keyArgs);
		creator.setKeyPair(keyPair);

		// Returns the private key with the certificate created for the key pair just set.
		return creator.createEntity();
	}

	/**
	 * Create a new unique ID
	 * 
	 * @return A random unique ID
	 */
	protected String createId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * A full blown keystore containing all entity information.
	 * 
	 * @return The new identity entity as a java keystore
	 * @throws Exception
	 */
	protected KeyStore createKeyStore() throws Exception {
		KeyStore keystore = KeyStore.getInstance(KEYSTORE_TYPE);
		// Loading with a null stream gives an empty keystore, which setKeyEntry requires.
		keystore.load(null, null);
		X509Certificate[] certs = CertificateTools.toJavaCerts(getEntity()
				.getCertificateChain());
		// The alias is the identity name, which init uses again to read the key and certificate
		// back.
		keystore.setKeyEntry(getName(), getEntity().getPrivateKey(),
				getSecret().getChars(), certs);
		return keystore;
	}

	/**
	 * Create a locator for a locator name string.
	 * 
	 * @param locatorName
	 * 
	 * @return The locator.
	 * @throws IOException
	 */
	protected ILocator createLocator(String locatorName) throws IOException {
		return LocatorTools.createLocator(locatorName, getLocatorFactory(),
				null);
	}

	public IArgs getArgs() {
		// Lazily creates empty args, so getArgs never returns null.
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	public KeyCertificatePair getEntity() {
		return entity;
	}

	public String getId() {
		return id;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	public ILocator getLocator() {
		return locator;
	}

	public ILocatorFactory getLocatorFactory() {
		return locatorFactory;
	}

	public String getName() {
		return name;
	}

	public Secret getSecret() {
		return secret;
	}

	/**
	 * Initialize the identity.
	 * 
	 * @throws ObjectCreationException
	 */
	protected void init() throws ObjectCreationException {
		// For the name "server" the locator name is ".server.id".
		String locatorName = "." + getName() + ".id"; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			ILocator tempLocator = createLocator(locatorName);
			setLocator(tempLocator);
			if (isPersistent()) {
				try {
					load();

					// Reads the entry under the same alias and secret that createKeyStore used.
					X509Certificate certificateImpl = (X509Certificate) getKeyStore()
							.getCertificate(getName());
					IX509PublicKeyCertificate certificate = CertificateTools
							.wrapJavaCert(certificateImpl);
					PrivateKey key = (PrivateKey) getKeyStore().getKey(
							getName(), getSecret().getChars());

					KeyCertificatePair pair = new KeyCertificatePair(key,
							certificate);
					setEntity(pair);

					Log.info("{} loaded from {}", this, locator.getPath()); //$NON-NLS-1$
				} catch (Exception e) {
					// Any load failure (missing data, bad JSON, wrong password, absent alias)
					// falls back to renew, which replaces the stored identity with a new one.
					Log.info("{} load from {} error {}", this, locator.getPath(), ExceptionTools.getMessage(e)); //$NON-NLS-1$
					renew();
				}
			} else {
				renew();
			}
		} catch (ObjectCreationException e) {
			// Rethrown unchanged, while other failures, including those from renew, are wrapped.
			throw e;
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	public boolean isPersistent() {
		return persistent;
	}

	@SuppressWarnings("resource")
	protected void load() throws Exception {
		try (InputStream is = getLocator().getInputStream()) {
			@SuppressWarnings("unchecked")
			Map<String, Object> data = mapper.readValue(is, Map.class);

			String password = (String) data.get(DATA_PASSWORD);
			// A missing or empty password yields Secret.EMPTY, the counterpart of store writing
			// null for an empty secret.
			setSecret(StringTools.isEmpty(password) ? Secret.EMPTY : Secret
					.parse(password));
			setId((String) data.get(DATA_ID));

			String encoded = (String) data.get(DATA_KEYSTORE);
			// A missing keystore field makes this decoding fail, which init handles like any other
			// load failure.
			InputStream kis = new ByteArrayInputStream(Base64.getDecoder()
					.decode(encoded));
			KeyStore keystore = KeyStore.getInstance(KEYSTORE_TYPE);
			keystore.load(kis, getSecret().getChars());
			setKeyStore(keystore);
		}
	}

	/**
	 * Renew the identity's secret, id, entity and keystore and store them if
	 * persistent.
	 * 
	 * @throws Exception
	 */
	public void renew() throws Exception {
		// The secret must exist before createKeyStore and the entity before the keystore, because
		// createKeyStore reads both.
		setSecret(Secret.create(16));
		setId(createId());
		setEntity(createEntity());
		setKeyStore(createKeyStore());

		if (isPersistent()) {
			store();
			Log.info("{} saved at {}", this, locator.getPath()); //$NON-NLS-1$
		} else {
			Log.info("{} created transient", this); //$NON-NLS-1$
		}
	}

	public void setArgs(IArgs args) {
		this.args = args;
		// When no locatorFactory arg is given, the supplier keeps the current factory.
		setLocatorFactory(ArgTools.get(getArgs(), ARG_LOCATOR_FACTORY,
				ILocatorFactory.class,
				() -> Identity.this.getLocatorFactory()));
		// The persistent flag falls back to its current value, false unless set earlier.
		setPersistent(ArgTools.getBoolStrict(getArgs(), ARG_PERSISTENT,
				isPersistent()));
	}

	public void setEntity(KeyCertificatePair entity) {
		this.entity = entity;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setKeyStore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setLocatorFactory(ILocatorFactory locatorFactory) {
		this.locatorFactory = locatorFactory;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public void setSecret(Secret secret) {
		this.secret = secret;
	}

	@SuppressWarnings("resource")
	protected void store() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		// An empty secret is stored as null so load restores it as Secret.EMPTY.
		data.put(DATA_PASSWORD, CryptoTools.isEmpty(getSecret()) ? null : secret
				.getEncoded());
		data.put(DATA_ID, getId());

		ByteArrayOutputStream ksStream = new ByteArrayOutputStream();
		KeyStore keystore = getKeyStore();
		// The serialized keystore is protected with the same secret chars that load uses.
		keystore.store(ksStream, getSecret().getChars());
		ksStream.close();
		String encoded = Base64.getEncoder().encodeToString(
				ksStream.toByteArray());
		data.put(DATA_KEYSTORE, encoded);
		
		// Writes the map of password, id and Base64 keystore as JSON to the locator.
		try (OutputStream os = getLocator().getOutputStream()) {
			mapper.writeValue(os, data);
		}
	}

	@Override
	public String toString() {
		// Used in the log messages of init and renew.
		return String.format("identity '%s'", getName());//$NON-NLS-1$
	}

}
