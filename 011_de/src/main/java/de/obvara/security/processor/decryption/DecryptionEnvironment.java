package de.obvara.security.processor.decryption;

import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;

/**
 * Singleton holding the factories of the decryptors that can open encrypted documents.
 */
public class DecryptionEnvironment {

	/**
	 * Created when the class loads; get() always returns this one instance.
	 */
	private static final DecryptionEnvironment ACTIVE = new DecryptionEnvironment();

	public static DecryptionEnvironment get() {
		return ACTIVE;
	}

	private IFactory[] decryptorFactories;

	/**
	 * The factories of {@link IDecryptor}s, looked up once.
	 */
	public synchronized IFactory[] getDecryptorFactories() {
		// The lookup runs once under the method's lock, so concurrent first callers share the same
		// array.
		if (decryptorFactories == null) {
			decryptorFactories = Outlet.get().lookupFactories(IDecryptor.class);
		}
		return decryptorFactories;
	}
}
