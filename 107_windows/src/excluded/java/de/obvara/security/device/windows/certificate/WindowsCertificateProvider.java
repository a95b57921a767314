/*
 * Exposes selected Windows system certificate stores through one composite provider. The stores
 * are found and registered lazily. Lookups, containment checks and provider listing each call
 * initialize() first. initialize() enumerates the system stores and keeps only MY, ROOT, CA and
 * ADDRESSBOOK. It builds one WindowsCertificateProviderImpl per kept store and registers it with
 * the composite. The ROOT store's trust is combined with acceptTrustAnchors each time it is read,
 * so the flag can be changed after the stores exist.
 */
package de.obvara.security.device.windows.certificate;

import de.obvara.os.win.platformsdk.WinerrorException;
import de.obvara.os.win.platformsdk.wincrypt.Cryptography;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceSupport;
import de.obvara.security.device.windows.device.WindowsDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Access to the Windows certificate stores.
 */
public class WindowsCertificateProvider extends CompositeCertificateProvider
		implements IDeviceSupport {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Store names are upper-cased before comparison, so "my" and "My" both match; every other
	 * enumerated store is skipped.
	 */
	private static final List<String> ApplicationStores = Arrays.asList("MY",
			"ROOT", "CA", "ADDRESSBOOK");

	private static WindowsCertificateProvider Instance;

	/**
	 * Constructing an instance assigns Instance as a side effect, which is why the result of new
	 * is discarded; an instance constructed later replaces the one returned here.
	 */
	public static WindowsCertificateProvider get() {
		if (Instance == null) {
			new WindowsCertificateProvider();
		}
		return Instance;
	}

	private boolean initialized = false;
	private List<WindowsCertificateProviderImpl> providers;
	private IDevice device;
	private boolean acceptTrustAnchors;

	private final ReentrantLock INITLOCK = new ReentrantLock();

	public WindowsCertificateProvider() {
		super();
		Instance = this;
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		initialize();
		return super.containsCertificate(certificate);
	}

	/**
	 * The trust holder is evaluated on every get(): with trusted=true and acceptTrustAnchors=false
	 * it yields false. Setting it throws. Device and label are set before
	 * initializeAfterConstruction, which opens the native store the impl needs for any lookup.
	 */
	protected WindowsCertificateProviderImpl createProvider(String storeName,
			boolean storesKeys, boolean trusted) {
		WindowsCertificateProviderImpl provider = new WindowsCertificateProviderImpl(
				storeName, storesKeys, new IValueHolder<Boolean>() {
					@Override
					public Boolean get() {
						return trusted && isAcceptTrustAnchors();
					}

					@Override
					public Boolean set(Boolean value) {
						throw new IllegalStateException("not supported");
					}
				});
		provider.setDevice(getDevice());
		provider.setLabel(Cryptography.findLocalizedName(storeName));
		provider.initializeAfterConstruction();
		return provider;
	}

	@Override
	public List<ICertificateProvider> getCertificateProviders() {
		initialize();
		return super.getCertificateProviders();
	}

	public IDevice getDevice() {
		// Resolved once from WindowsDeviceProvider unless setDevice supplied one. A creation
		// failure is rethrown unchecked and leaves device null, so the next call tries again.
		if (device == null) {
			try {
				device = DeviceTools
						.getDefaultDevice(WindowsDeviceProvider.class);
			} catch (ObjectCreationException e) {
				throw new IllegalStateException(e);
			}
		}
		return device;
	}

	public List<WindowsCertificateProviderImpl> getProviders() {
		// Built only on the first call and cached afterwards. If enumeration fails, the error is
		// logged and whatever was added up to then stays cached.
		if (providers == null) {
			providers = new ArrayList<>();
			Cryptography.CertEnumSystemStoreAdapter adapter = new Cryptography.CertEnumSystemStoreAdapter() {
				public void invoke(String storeName) {
					if (!ApplicationStores.contains(storeName.toUpperCase())) {
						return;
					}
					try {
						// Only MY is marked as holding private keys, and only ROOT as trusted; CA
						// and ADDRESSBOOK get neither.
						boolean isPrivate = storeName.toUpperCase().equals("MY");
						boolean isTrusted = storeName.toUpperCase().equals(
								"ROOT");
						WindowsCertificateProviderImpl provider = createProvider(
								storeName, isPrivate, isTrusted);
						providers.add(provider);
					} catch (Exception e) {
						// A failure while opening one store is logged and skips only that store;
						// enumeration continues with the next name.
						Log.severe(e.getMessage(), e);
					}
				}
			};
			try {
				Cryptography.enumSystemStore(adapter);
			} catch (WinerrorException e) {
				Log.severe(e.getMessage(), e);
			}
		}
		return providers;
	}

	/**
	 * The flag is tested and set under the lock, so only the first caller goes on to register the
	 * stores; later callers return at once.
	 */
	protected void initialize() {
		INITLOCK.lock();
		try {
			if (initialized) {
				return;
			}
			initialized = true;
		} finally {
			INITLOCK.unlock();
		}
		for (WindowsCertificateProviderImpl provider : getProviders()) {
			registerCertificateProvider(provider);
		}
	}

	public boolean isAcceptTrustAnchors() {
		return acceptTrustAnchors;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			final IX509CertificateFilter filter) {
		initialize();
		return super.lookupCertificates(filter);
	}

	@Override
	public void registerCertificateProvider(ICertificateProvider provider) {
		// Null providers are ignored here and in unregister, so callers need not check.
		if (provider == null) {
			return;
		}
		super.registerCertificateProvider(provider);
	}

	public void setAcceptTrustAnchors(boolean acceptTrustAnchors) {
		this.acceptTrustAnchors = acceptTrustAnchors;
	}

	public void setDevice(IDevice device) {
		this.device = device;
	}

	@Override
	public void unregisterCertificateProvider(ICertificateProvider provider) {
		if (provider == null) {
			return;
		}
		super.unregisterCertificateProvider(provider);
	}
}
