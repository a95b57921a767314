/*
 * Wraps one named Windows system certificate store through a Crypto32Lib handle.
 * initializeAfterConstruction must run before any lookup or key access, because the constructors
 * do not open the store. lookupCertificates first rejects the whole store if its trust does not
 * match the filter. It then maps the store's CertIDs to certificate objects cached per CertID,
 * drops nulls and checks each certificate's private-key requirement. The generic filter is applied
 * last. Calls into the native library are mostly serialised on lock. Private keys are available
 * only when the store was created with storesKeys.
 */
package de.obvara.security.device.windows.certificate;

import de.obvara.os.win.cng.ncrypt.Key;
import de.obvara.os.win.platformsdk.WinerrorException;
import de.obvara.os.win.platformsdk.wincrypt.CertificateContext;
import de.obvara.os.win.platformsdk.wincrypt.CryptKeyPair;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.common.CommonX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceSupport;
import de.obvara.security.privatekey.IPasswordProtectionSupport;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.NullFilterIterator;
import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.security.windows.nativec.CertID;
import de.obvara.tools.security.windows.nativec.Crypto32Lib;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Access a Windows certificate store.
 */
public class WindowsCertificateProviderImpl extends CommonCertificateProvider
		implements IInitializeable, IPrivateKeyProvider,
		IPasswordProtectionSupport, IDeviceSupport {

	private static final ILogger Log = PACKAGE.Log;

	private Crypto32Lib cryptoLib;
	/**
	 * Guards calls into cryptoLib that touch the native store: certificate reads, CertID listing
	 * and key loading.
	 */
	protected final Object lock = new Object();
	private final boolean storesKeys;
	private final String subSystemId;
	private String label;
	/**
	 * Read on every isTrusted() call rather than stored, so a holder backed by changing state
	 * changes the store's trust.
	 */
	private final IValueHolder<Boolean> trusted;
	/**
	 * Filled by getCertificate. A null result is also stored, but since get then returns null, the
	 * certificate is fetched again on the next call.
	 */
	private final Map<CertID, IX509Certificate> certIDToCertificate = new HashMap<>();
	/**
	 * When set, a certificate counts as having a private key only if its key is exportable.
	 */
	private boolean keyExportableConstraint = false;
	private IDevice device;

	public WindowsCertificateProviderImpl(String subSystemId,
			final boolean storesKeys, final boolean trusted) {
		// Wraps the fixed flag in a read-only holder; set throws.
		this(subSystemId, storesKeys, new IValueHolder<Boolean>() {
			@Override
			public Boolean get() {
				return trusted;
			}

			@Override
			public Boolean set(Boolean value) {
				throw new IllegalStateException("not supported");
			}
		});
	}

	public WindowsCertificateProviderImpl(String subSystemId,
			boolean storesKeys, IValueHolder<Boolean> trusted) {
		super();
		this.subSystemId = subSystemId;
		this.storesKeys = storesKeys;
		this.trusted = trusted;
	}

	/**
	 * Check if <code>certificate</code> will be accepted for <code>filter</code>
	 * .
	 * 
	 * @param certificate
	 * @param filter
	 * 
	 * @return true if selected
	 */
	protected boolean accept(IX509Certificate certificate,
			IX509CertificateFilter filter) {
		// Only the hasPrivateKey criterion is checked per certificate here; the remaining criteria
		// are left to CertificateFilterIterator. Example: a selector requiring a private key on a
		// store without storesKeys gets false from isKeyEntry and rejects the certificate.
		CertID certID = WindowsCertificateTools.getCertID(certificate);
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			// check if a given certificate has a corresponding private
			// key entry or not
			if (selector.hasPrivateKey() != null
					&& selector.hasPrivateKey().booleanValue() != isKeyEntry(certID)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param filter
	 * 
	 * @return true if selected
	 */
	protected boolean accept(IX509CertificateFilter filter) {
		// Decides for the whole store before any certificate is read. Example: a selector asking
		// for trusted certificates on ROOT while trust anchors are not accepted sees isTrusted()
		// false, a mismatch, and lookupCertificates returns an empty iterator.
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			if (selector.isTrusted() != null) {
				if (selector.isTrusted().booleanValue() != isTrusted()) {
					return false;
				}
				// this store is never trusted for qualified applications
				if (selector.isTrusted()) {
					String trustedApplication = selector.getTrustedApplication();
					if ("qualifieddigitalsignature"
							.equals(trustedApplication)
							|| "qualifiedtimestamp"
									.equals(trustedApplication)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Attaches the CertID to the wrapped certificate so getKey and getPrivateKey can later find
	 * its store entry. Returns null when the library yields no X509Certificate, including a null
	 * result.
	 */
	protected IX509Certificate basicGetCertificate(CertID certID) {
		synchronized (lock) {
			X509Certificate jdkCert = cryptoLib.getCertificate(certID);
			if (jdkCert instanceof X509Certificate) {
				IX509PublicKeyCertificate cert = CertificateTools
						.wrapJDKCert((X509Certificate) jdkCert);
				WindowsCertificateTools.setCertID(cert, certID);
				if (cert instanceof CommonX509PublicKeyCertificate) {
					((CommonX509PublicKeyCertificate) cert)
							.setCertificateProvider(this);
				}
				return cert;
			}
			return null;
		}
	}

	public List<CertID> getCertIDs() {
		synchronized (lock) {
			return cryptoLib.getCertIDs();
		}
	}

	public IX509Certificate getCertificate(CertID certID) {
		IX509Certificate cert = certIDToCertificate.get(certID);
		if (cert == null) {
			cert = basicGetCertificate(certID);
			certIDToCertificate.put(certID, cert);
		}
		return cert;
	}

	public IDevice getDevice() {
		return device;
	}

	/**
	 * The certificate context is freed in finally on both the success and the failure path. The
	 * returned Key wraps a native handle that the caller must free, as testGetKey does. With no
	 * context, the result is null.
	 */
	protected Key getKey(CertID certID) throws SecurityApplicationException {
		Log.trace("Enter: " + WindowsCertificateProviderImpl.class.getName()
				+ " getKey");
		Log.debug("certID.alias: " + certID.getAlias());
		CertificateContext cc = cryptoLib.getCertContext(certID);
		if (cc == null) {
			Log.trace("Exit: " + Crypto32Lib.class.getName() + " getKey false");
			return null;
		}
		Key result = null;
		try {
			// acquire flags: only CNG (NCrypt) keys
			CryptKeyPair keyPair = cc.acquirePrivateKey(262144);
			result = new Key(keyPair.getHandle());
			Log.trace("Exit: " + Crypto32Lib.class.getName() + " getKey "
					+ result);
			return result;
		} catch (WinerrorException e) {
			throw new SecurityApplicationException(e);
		} finally {
			cc.free();
		}
	}

	/**
	 * Returns null without touching the store when this store holds no keys, or when the
	 * certificate carries no CertID attribute.
	 */
	public Key getKey(IX509PublicKeyCertificate cert)
			throws SecurityApplicationException {
		if (!storesKeys) {
			return null;
		}
		CertID certID = WindowsCertificateTools.getCertID(cert);
		if (certID == null) {
			return null;
		}
		synchronized (lock) {
			return getKey(certID);
		}
	}

	public String getLabel() {
		// Default used when no label was set.
		if (label == null) {
			label = "Windows Certificate Store";
		}
		return label;
	}

	/**
	 * An InvalidKeySpecException from the library is turned into UnrecoverableKeyException with
	 * the original kept as cause.
	 */
	public PrivateKey getPrivateKey(CertID certID)
			throws UnrecoverableKeyException, IOException {
		if (!storesKeys) {
			return null;
		}
		synchronized (lock) {
			try {
				return cryptoLib.loadPrivateKey(certID);
			} catch (InvalidKeySpecException e) {
				UnrecoverableKeyException ex = new UnrecoverableKeyException(
						e.getLocalizedMessage());
				ex.initCause(e);
				throw ex;
			}
		}
	}

	/**
	 * The password provider is not consulted; isPrivateKeyPasswordProtected always reports false.
	 */
	@Override
	public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			IPasswordProvider passwordProvider)
			throws UnrecoverableKeyException, IOException {
		CertID certID = WindowsCertificateTools.getCertID(certificate);
		if (certID == null) {
			return null;
		}
		return getPrivateKey(certID);
	}

	public String getProviderName() {
		return "BC";
	}

	public IValueHolder<Boolean> getTrusted() {
		return trusted;
	}

	/**
	 * Same rule as isKeyEntry, with additional false results for stores without keys and for
	 * certificates lacking a CertID.
	 */
	public boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
		if (!storesKeys) {
			return false;
		}
		CertID certID = WindowsCertificateTools.getCertID(certificate);
		if (certID == null) {
			return false;
		}
		if (isKeyExportableConstraint()) {
			return cryptoLib.isKeyExportable(certID);
		}
		return isKeyEntry(certID);
	}

	@Override
	public void initializeAfterConstruction() {
		// Opens the store named by subSystemId; the checked IOException is tunnelled unchecked.
		try {
			cryptoLib = new Crypto32Lib(subSystemId);
		} catch (IOException e) {
			throw new TunnelingException(e);
		}
	}

	@Override
	public void initializeAfterCreation() {
		// currently, we do not need this kind of initialization
	}

	/**
	 * In a key-storing store without the exportable constraint, every certificate is reported as a
	 * key entry without asking the store.
	 */
	public boolean isKeyEntry(CertID certID) {
		if (storesKeys) {
			if (isKeyExportableConstraint()) {
				return cryptoLib.isKeyExportable(certID);
			}
			return true; // TODO check this...
		}
		return false;
	}

	public boolean isKeyExportableConstraint() {
		return keyExportableConstraint;
	}

	@Override
	public boolean isPrivateKeyPasswordProtected(
			IX509PublicKeyCertificate cert) {
		return false;
	}

	public boolean isTrusted() {
		return trusted.get();
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			final IX509CertificateFilter filter) {
		// A store-level mismatch short-circuits before the CertIDs are listed.
		if (!accept(filter)) {
			return Collections.emptyIterator();
		}
		ConversionIterator<CertID, IX509Certificate> it1 = new ConversionIterator<CertID, IX509Certificate>(
				getCertIDs().iterator()) {
			@Override
			protected IX509Certificate createTargetObject(CertID certID) {
				return getCertificate(certID);
			}
		};
		// Removes the nulls basicGetCertificate returns for entries that are not X509
		// certificates.
		NullFilterIterator<IX509Certificate> it2 = new NullFilterIterator<IX509Certificate>(
				it1);
		FilterIterator<IX509Certificate> it3 = new FilterIterator<IX509Certificate>(
				it2) {
			@Override
			protected boolean accept(IX509Certificate value) {
				return WindowsCertificateProviderImpl.this.accept(value, filter);
			}
		};
		// Applies the filter's remaining criteria to the certificates left.
		return new CertificateFilterIterator(it3, filter);
	}

	public void setDevice(IDevice device) {
		this.device = device;
	}

	/**
	 * @param keyExportableConstraint
	 *            the keyExportableConstraint to set
	 */
	public void setKeyExportableConstraint(boolean keyExportableConstraint) {
		this.keyExportableConstraint = keyExportableConstraint;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Any failure to obtain the key counts as false, and a key that was obtained is freed at once,
	 * ignoring errors on free.
	 */
	protected boolean testGetKey(CertID certID) {
		Key key = null;
		try {
			key = getKey(certID);
			return key != null;
		} catch (SecurityApplicationException e) {
			return false;
		} finally {
			if (key != null) {
				try {
					key.free();
				} catch (WinerrorException e) {
					// ignore
				}
			}
		}
	}
}
