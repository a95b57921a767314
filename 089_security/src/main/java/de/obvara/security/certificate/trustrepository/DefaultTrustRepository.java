/*
 * Builds a set of trusted root certificates from keystore files in one directory and offers them
 * as a single certificate provider. init picks the configured directory or falls back to the
 * class-loader path "truststores", and installKeystores hands each ".keystore" file to
 * installKeystore. createProvider loads the keystore, reads an optional sibling ".desc" JSON file
 * through createTrustBase and wraps the result for eager initialization. Each provider goes into
 * the shared composite, which init then initializes and registers globally;
 * getRootCertificates(type) filters it by trust base type.
 */
package de.obvara.security.certificate.trustrepository;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.TrustBaseTools;
import de.obvara.security.certificate.common.TrustBase;
import de.obvara.security.certificate.provider.CertificateProviderRegistry;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.EagerInitializableCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreCertificateProvider;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.tools.concurrent.EagerInitializable;
import de.obvara.tools.concurrent.EagerInitializer;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.exception.InitializationException;
import de.obvara.tools.json.JsonArray;
import de.obvara.tools.json.JsonObject;
import de.obvara.tools.json.JsonReader;
import de.obvara.tools.locator.ClassLoaderResourceLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.io.Reader;
import java.security.KeyStoreException;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTrustRepository implements ITrustRepository {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory
			.getLogger(DefaultTrustRepository.class);

	/**
	 * Filled only by installKeystore during init; getRootCertificates() hands out this same
	 * instance.
	 */
	private final CompositeCertificateProvider providers = new CompositeCertificateProvider(
			"trustRepository");

	/**
	 * Must be set before init runs to take effect; null makes init use the class-loader
	 * "truststores" location.
	 */
	private ILocator keystoresDir;

	/**
	 * Create a concrete instance of {@link ICertificateProvider} as a provider
	 * of the certificates contained in the container located at
	 * {@code trustStoreLocator}.
	 */
	protected ICertificateProvider createProvider(ILocator trustStoreLocator) {
		try {
			IKeyStore keyStore = KeyStoreFactory.get()
					.create(trustStoreLocator);
			// The factory may produce no keystore for a locator, in which case the file is
			// skipped.
			if (keyStore == null) {
				return null;
			}
			keyStore.load();
			// look for metadata describing the type of the keystore
			ILocator descLocator = trustStoreLocator.getParent().getChild(
					trustStoreLocator.getName() + ".desc");
			// For "root.keystore" this reads "root.keystore.desc"; without it the provider gets no
			// label or type and is never matched by getRootCertificates(type).
			ITrustBase trustBase = createTrustBase(descLocator);
			KeyStoreCertificateProvider provider = (KeyStoreCertificateProvider) keyStore
					.getCertificateProvider();
			if (trustBase != null) {
				provider.setLabel(trustBase.getLabel());
				// The trust base is attached to the unwrapped provider, which is why
				// getRootCertificates(type) unwraps before looking it up.
				TrustBaseTools.setTrustBase(provider, trustBase);
			}
			return new EagerInitializableCertificateProvider(provider);
		} catch (IOException | KeyStoreException | ConversionException e) {
			// A broken keystore or descriptor is only logged, so one bad file does not stop the
			// others from installing.
			Log.warn(e.getMessage(), e);
		}
		return null;
	}

	protected ITrustBase createTrustBase(ILocator desc) throws IOException,
			ConversionException {
		if (!desc.exists()) {
			return null;
		}
		Reader r = null;
		try {
			r = desc.getReader();
			JsonReader jsonReader = new JsonReader(r);
			JsonObject jsonDesc = jsonReader.readJsonObject();
			// A descriptor without a "type" key gets the fixed default type rather than failing.
			TrustBase trustBase = new TrustBase(jsonDesc.getString("type",
					"unkown"));
			// With "trustedApplications" absent the array is null and no trusted applications are
			// added.
			JsonArray trustedApplications = jsonDesc
					.getJSONArray("trustedApplications");
			for (int i = 0; trustedApplications != null && i < trustedApplications.size(); i++) {
				trustBase.addTrustedApplication(trustedApplications
						.getString(i));
			}
			return trustBase;
		} finally {
			// Runs even when JSON parsing throws, so the descriptor's reader is released on every
			// path.
			StreamTools.close(r);
		}
	}

	public ILocator getKeystoresDir() {
		return keystoresDir;
	}

	@Override
	public ICertificateProvider getRootCertificates() {
		return providers;
	}

	@Override
	public ICertificateProvider getRootCertificates(final String type) {
		// collect the matching providers into a new composite snapshot
		return providers
				.getCertificateProviders()
				.stream()
				.map(prov -> prov instanceof EagerInitializableCertificateProvider ? ((EagerInitializableCertificateProvider) prov)
						.getDelegate() : prov)
				.filter(prov -> {
					// Providers in the composite are the eager wrappers, so the lookup works on
					// the delegate unwrapped just above.
					ITrustBase trustBase = TrustBaseTools.getTrustBase(prov);
					return trustBase != null && type.equals(trustBase.getType());
				})
				.reduce(
						new CompositeCertificateProvider("trustRepository"),
						(all, provider) -> {
							((CompositeCertificateProvider) all)
									.registerCertificateProvider(provider);
							// A fresh composite is the reduce identity, so each call returns a new
							// snapshot, empty when no type matches.
							return all;
						});
	}

	@PostConstruct
	public void init() {
		ILocator dir = getKeystoresDir();
		if (dir == null) {
			// Default location when no directory was configured.
			dir = new ClassLoaderResourceLocator(getClass().getClassLoader(),
					"truststores");
		}
		try {
			installKeystores(dir);
		} catch (IOException e) {
			// Only a failure to list the directory aborts init; per-file errors were already
			// logged in createProvider.
			throw new InitializationException(e);
		}
		// initialize providers eagerly
		//
		for (Object provider : providers.getCertificateProviders()) {
			// Every provider built by createProvider is wrapped as EagerInitializable, so this
			// runs for each installed keystore.
			if (provider instanceof EagerInitializable) {
				((EagerInitializable) provider)
						.initialize(EagerInitializer.get());
			}
		}
		// register providers in the global registry
		CertificateProviderRegistry.get().registerCertificateProvider(
				getRootCertificates());
	}

	protected void installKeystore(ILocator trustStoreLocator) {
		ICertificateProvider provider = createProvider(trustStoreLocator);
		// A null from createProvider means the keystore could not be loaded and is left out.
		if (provider == null) {
			return;
		}
		providers.registerCertificateProvider(provider);
	}

	protected void installKeystores(ILocator baseDir) throws IOException {
		ILocator[] trustStoreLocators = baseDir.listLocators((parent, name) -> {
			// Selection is by file-name suffix alone; the file's contents are checked later in
			// createProvider.
			return name.endsWith(".keystore");
		});
		Stream.of(trustStoreLocators).forEach(
				trustStoreLocator -> {
					installKeystore(trustStoreLocator);
				});
	}

	/**
	 * Has no effect after init has run, since the directory is read only there.
	 */
	public void setKeystoresDir(ILocator keystoresDir) {
		this.keystoresDir = keystoresDir;
	}

}
