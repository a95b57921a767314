package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registry of the {@link ICryptdecFactory} instances known to the
 * application, with the defaults for encryption and decryption.
 */
public class CryptoEnvironment {

	private static final CryptoEnvironment ACTIVE = new CryptoEnvironment();

	public static CryptoEnvironment get() {
		return ACTIVE;
	}

	/**
	 * Insertion-ordered, so getCryptdecFactories lists factories in registration order.
	 */
	private final Map<String, ICryptdecFactory> factories = new LinkedHashMap<>();

	/**
	 * The defaults are kept apart from the registered factories. Setting one does not register it,
	 * and lookup by id does not find it unless it is registered too.
	 */
	private ICryptdecFactory defaultCryptdecFactoryDecrypt;

	private ICryptdecFactory defaultCryptdecFactoryEncrypt;

	protected CryptoEnvironment() {
		super();
	}

	/**
	 * A new {@link ICryptdec} from the factory registered with {@code id}.
	 * 
	 * @param id
	 * @return A new {@link ICryptdec}
	 * @throws GeneralSecurityException
	 *             If no factory is registered with {@code id}
	 */
	public ICryptdec createCryptdec(String id) throws GeneralSecurityException {
		ICryptdecFactory factory = lookupCryptdecFactory(id);
		if (factory == null) {
			throw new GeneralSecurityException("cryptdec '" + id //$NON-NLS-1$
					+ "' not found"); //$NON-NLS-1$
		}
		return factory.createCryptdec();
	}

	/**
	 * A new {@link ICryptdec} from the default decryption factory, or null if
	 * none is set.
	 * 
	 * @return A new {@link ICryptdec} or null
	 * @throws GeneralSecurityException
	 */
	public ICryptdec createDefaultCryptdecDecrypt()
			throws GeneralSecurityException {
		// The default is read under the lock, but the cryptdec is created outside it.
		ICryptdecFactory factory = getDefaultCryptdecFactoryDecrypt();
		return factory == null ? null : factory.createCryptdec();
	}

	/**
	 * A new {@link ICryptdec} from the default encryption factory, or null if
	 * none is set.
	 * 
	 * @return A new {@link ICryptdec} or null
	 * @throws GeneralSecurityException
	 */
	public ICryptdec createDefaultCryptdecEncrypt()
			throws GeneralSecurityException {
		ICryptdecFactory factory = getDefaultCryptdecFactoryEncrypt();
		return factory == null ? null : factory.createCryptdec();
	}

	public synchronized Collection<ICryptdecFactory> getCryptdecFactories() {
		// A copy, so callers can iterate over it while others register.
		return new ArrayList<>(factories.values());
	}

	public synchronized ICryptdecFactory getDefaultCryptdecFactoryDecrypt() {
		return defaultCryptdecFactoryDecrypt;
	}

	public synchronized ICryptdecFactory getDefaultCryptdecFactoryEncrypt() {
		return defaultCryptdecFactoryEncrypt;
	}

	public synchronized ICryptdecFactory lookupCryptdecFactory(String id) {
		// A null id is never found, even if a factory was registered with a null id.
		if (id == null) {
			return null;
		}
		return factories.get(id);
	}

	/**
	 * Register {@code factory} under its id, replacing an earlier one with the
	 * same id.
	 * 
	 * @param factory
	 */
	public synchronized void registerCryptdecFactory(ICryptdecFactory factory) {
		factories.put(factory.getId(), factory);
	}

	public synchronized void setDefaultCryptdecFactoryDecrypt(
			ICryptdecFactory factory) {
		this.defaultCryptdecFactoryDecrypt = factory;
	}

	public synchronized void setDefaultCryptdecFactoryEncrypt(
			ICryptdecFactory factory) {
		this.defaultCryptdecFactoryEncrypt = factory;
	}
}
