/*
 * Keeps a pool of signer applications, one for each certificate that the configured filter finds.
 * On start, the pool checks its license limits against a static count of started pools and then
 * increments that count. On start notification it looks up the matching certificates and registers
 * a signer for each one; failures are logged and reported, not thrown. Each registration builds a
 * signer bound to its certificate, authenticates it with a stored secret or a password provider,
 * and adds it as an entry. refresh() repeats the lookup, dropping entries whose certificate has
 * gone and registering newly found ones.
 */
package de.obvara.security.device.pool.keystore;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.keystore.device.DispatchKeystoreDeviceProvider;
import de.obvara.security.device.pool.device.CommonPool;
import de.obvara.security.device.pool.device.PoolDevice;
import de.obvara.security.device.pool.device.PoolDeviceProvider;
import de.obvara.security.device.pool.device.PoolEntry;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.infoset.IElementSerializationHandler;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A Pool holding several signer applications.
 * <p>
 * The certificates matching the configured certificate filter are looked up
 * and for each found certificate (or rather the {@link CertificateHolder}
 * referencing it) a signer application is created, authenticated and added to
 * the pool.
 * <p>
 * A {@link #refresh()} removes entries whose certificate is no longer
 * available and adds entries for newly found certificates.
 */
public class KeystoreSignerPool extends CommonPool<ISigner> implements
		IKeystorePool {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Statistic for tracking the number of active pools.
	 */
	private static int activePoolCount = 0;

	/**
	 * @return Returns the activePoolCount.
	 */
	public static int getActivePoolCount() {
		return activePoolCount;
	}

	/**
	 * Stays -1 when the configuration has no "maxThreadsPerDevice"; serialize writes the value
	 * back as an attribute.
	 */
	private int maxThreadsPerDevice = -1;
	/**
	 * While this is null, lookupSignerCertificates returns an empty list, so creating entries at
	 * start fails with "no signer certificates found".
	 */
	private IX509CertificateFilter certificateFilter;

	/**
	 * Identity used to match pool entries against looked-up certificates: two holders are equal
	 * only if both the provider instance and the certificate are equal, and the hash comes from a
	 * key string that combines both.
	 */
	static class CertificateHolder {
		private final IX509Certificate certificate;

		public CertificateHolder(IX509Certificate certificate) {
			super();
			this.certificate = certificate;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof CertificateHolder)) {
				return false;
			}
			CertificateHolder that = (CertificateHolder) obj;
			// Compares provider references, not equals, so the same certificate delivered by two
			// provider instances yields two distinct holders.
			if (this.getCertificate().getCertificateProvider() != that
					.getCertificate().getCertificateProvider()) {
				return false;
			}
			if (!this.getCertificate().equals(that.getCertificate())) {
				return false;
			}
			return true;
		}

		public IX509Certificate getCertificate() {
			return certificate;
		}

		protected String getKey() {
			ICertificateProvider certificateProvider = getCertificate()
					.getCertificateProvider();
			// For a provider hash of 17 and a certificate hash of 42 the key is "17/42"; with no
			// provider it is "/42".
			return (certificateProvider == null ? "" : String
					.valueOf(certificateProvider.hashCode()))
					+ "/" + certificate.hashCode();
		}

		public String getLabel() {
			return CertificateTools.getSubjectLabel(getCertificate());
		}

		@Override
		public int hashCode() {
			// Hashing the key string keeps equal holders in the same bucket, provided equal
			// certificates report equal hash codes, as the equals/hashCode contract requires.
			return getKey().hashCode();
		}

		@Override
		public String toString() {
			return getKey();
		}
	}

	public KeystoreSignerPool() {
		super();
		// don't limit!!
		setMaxActiveEntryCount(-1);
		// Both limits are -1, which basicRegisterSigner treats as unlimited, so every found
		// certificate may get an entry.
		setMaxPoolSize(-1);
	}

	/**
	 * Registers a signer for every certificate found. The first registration that fails throws out
	 * of the loop, and the remaining certificates are then skipped.
	 */
	protected void basicCreateEntries() throws AcceptException {
		Collection<CertificateHolder> signers;
		try {
			signers = lookupSignerCertificates();
		} catch (IOException e) {
			throw new AcceptException("invalid certificate");
		}
		// An unset certificate filter also ends up here, because the lookup then returns an empty
		// list.
		if (signers == null || signers.isEmpty()) {
			throw new AcceptException("no signer certificates found");
		}
		for (CertificateHolder certificate : signers) {
			basicRegisterSigner(certificate);
		}
	}

	/**
	 * Runs in two passes: it first removes entries whose certificate is no longer found, then
	 * registers certificates that have no entry yet. A lookup IOException leaves the pool exactly
	 * as it was.
	 */
	protected void basicRefreshEntries() {
		Collection<CertificateHolder> signers;
		try {
			signers = lookupSignerCertificates();
		} catch (IOException e) {
			return;
		}
		List<PoolEntry<ISigner>> entries = getEntries();
		for (PoolEntry<ISigner> poolEntry : entries) {
			CertificateHolder certificate = getSignerCertificate(poolEntry
					.getSecurityApplication());
			// Membership uses CertificateHolder equality, so a certificate now reported by a
			// different provider instance counts as removed here and is registered again in the
			// second pass.
			if (!signers.contains(certificate)) {
				// device certificate not available any more
				entriesRemove(poolEntry, false);
			}
		}
		for (CertificateHolder certificate : signers) {
			PoolEntry<ISigner> entry = lookupEntry(certificate);
			if (entry == null) {
				// found a new certificate, try to open
				try {
					basicRegisterSigner(certificate);
				} catch (AcceptException e) {
					// A failure is only logged, so one certificate that cannot be opened does not
					// block the rest.
					Log.warn(e.getLocalizedMessage(), e);
				}
			}
		}
	}

	/**
	 * Try to add a new device to the pool.
	 * 
	 * @param certificate
	 * @return
	 * @throws AcceptException
	 */
	protected boolean basicRegisterSigner(CertificateHolder certificate)
			throws AcceptException {
		// consider state of pool
		if (!isStarted()) {
			// Registration is only accepted while the pool is started.
			String message = Msg.getString(
					"SmartcardSignerPool.ErrorAcceptNotStarted", getLabel());
			throw new AcceptException(message);
		}
		// With a maximum of 3 and 3 entries already present the request is rejected; a maximum of
		// -1 skips this check.
		if ((getMaxPoolSize() != -1) && getPoolSize() >= getMaxPoolSize()) {
			String message = Msg
					.getString(
							"SmartcardSignerPool.ErrorAcceptMaxPoolSizeReached",
							getLabel());
			throw new AcceptException(message);
		}
		// let's try to open ...
		return openApplication(certificate);
	}

	@Override
	protected void basicStart() {
		// Both license checks run before the increment, so they compare against the number of
		// other started pools; a LicenseException leaves the count unchanged.
		super.basicStart();
		// we must ensure that we are licensed to run
		checkLicenseActivePoolCount();
		checkLicenseActiveEntryCount();
		activePoolCount++;
	}

	@Override
	protected void basicStartNotify() {
		super.basicStartNotify();
		// ask the provider to create all available devices.
		try {
			basicCreateEntries();
		} catch (AcceptException e) {
			// The failure is only logged and reported, so start still completes, possibly with an
			// empty pool.
			Log.warn(e.getLocalizedMessage(), e);
			Reporter.get().reportError(
					Msg.getString("KeystoreSignerPool.report.title"),
					e.getLocalizedMessage(), e, 0);
		}
	}

	@Override
	protected void basicStop() {
		// Reverses the increment made in basicStart.
		activePoolCount--;
		super.basicStop();
	}

	/**
	 * Check, if the pool can be activated. Depending on the local license
	 * policy, an Exception is thrown.
	 * 
	 */
	@Override
	public void checkLicenseActiveEntryCount() {
		super.checkLicenseActiveEntryCount();
		// A licensed count of -1 means no limit. Otherwise the pool's maximum must be set and at
		// most the licensed count: with a license of 5, a maximum of -1 or 10 throws, while 3
		// passes.
		int allowedEntryCount = getLicensedActiveEntryCount();
		if (allowedEntryCount != -1
				&& (-1 == getMaxActiveEntryCount() || allowedEntryCount < getMaxActiveEntryCount())) {
			// only reduction either from unlimited or maximum
			String title = Msg.getString("KeystoreSignerPool.report.title");
			String msg = Msg.getString(
					"KeystoreSignerPool.reportMaximumActiveDevices",
					getMaxActiveEntryCount(), allowedEntryCount);
			reportError(title, msg, null, 0);
			throw new LicenseException(msg);
		}
	}

	public void checkLicenseActivePoolCount() {
		int allowedActivePoolCount = getLicensedActivePoolCount();
		// With 2 pools allowed and 2 already started, starting a third throws here, because the
		// count has not yet been incremented for it.
		if (allowedActivePoolCount != -1
				&& allowedActivePoolCount <= getActivePoolCount()) {
			String title = Msg.getString("KeystoreSignerPool.report.title");
			String msg = Msg.getString("KeystoreSignerPool.reportMaximumPoolSize",
					allowedActivePoolCount);
			reportError(title, msg, null, 0);
			throw new LicenseException(msg);
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		try {
			// The filter element is optional; when present it is turned into an object through the
			// component context, and creation errors surface as ConfigurationException.
			IElement configCertificateFilter = element
					.element("certificateFilter");
			if (configCertificateFilter != null) {
				setCertificateFilter((IX509CertificateFilter) ElementTools
						.createObject(configCertificateFilter,
								IX509CertificateFilter.class, getContext(),
								Args.create()));
			}
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
		setMaxThreadsPerDevice(ElementTools.getInt(element,
				"maxThreadsPerDevice", -1));
	}

	protected PoolEntry<ISigner> createSecurityApplication(
			CertificateHolder certificateHolder) throws AcceptException {
		PoolEntry<ISigner> entry = null;
		ISigner signer = null;
		try {
			// A filter built from this single certificate is passed as "signerIdentifier", so the
			// new signer is tied to that certificate's key.
			IX509CertificateFilter signerCertificateFilter = CertificateFilterTools
					.createCertificateFilter(certificateHolder.getCertificate());
			IArgs initParams = Args.create();
			initParams.put("signerIdentifier", signerCertificateFilter);
			signer = (ISigner) DeviceTools.getDefaultDevice(
					DispatchKeystoreDeviceProvider.class).createApplication(
					ISigner.class.getName(), initParams);
			PoolDevice device = (PoolDevice) DeviceTools
					.getDefaultDevice(PoolDeviceProvider.class);
			// Uptime, usage and notification limits are copied from the pool onto each new entry.
			entry = new PoolEntry<ISigner>(this, signer);
			entry.setMaxUptime(getMaxUptime());
			entry.setMaxUsageCount(getMaxUsageCount());
			entry.setNotificationPercentage(getNotificationPercentage());
		} catch (Exception e) {
			throw new AcceptException("can not create pooled application", e);
		}
		// Notifications bracket the logon. On failure the "failed" notification is sent and the
		// exception is rethrown, so the entry is never added.
		mbeanSendNotification("device.authenticationRequired", "Poolgerät '"
				+ entry.getLabel() + "' braucht Authentisierung");
		try {
			logon(signer);
			mbeanSendNotification("device.authenticationFinished", "Poolgerät '"
					+ entry.getLabel() + "' Authentisierung erfolgreich");
		} catch (AcceptException e) {
			mbeanSendNotification("device.authenticationFailed", "Poolgerät '"
					+ entry.getLabel() + "' Authentisierung gescheitert ("
					+ e.getLocalizedMessage() + ")");
			throw e;
		}
		return entry;
	}

	public IX509CertificateFilter getCertificateFilter() {
		return certificateFilter;
	}

	/**
	 * Get the maximum number of active threads accepted per device.
	 * 
	 * @return The maximum number of active threads accepted per device.
	 */
	public int getMaxThreadsPerDevice() {
		return maxThreadsPerDevice;
	}

	/**
	 * Takes the first element of the signer's certificate path as its certificate; an empty path
	 * yields null.
	 */
	protected CertificateHolder getSignerCertificate(ISigner smartcard) {
		IX509PublicKeyCertificate[] certificatePath = smartcard
				.getCertificatePath();
		if (certificatePath.length == 0) {
			return null;
		}
		return new CertificateHolder(certificatePath[0]);
	}

	protected void logon(ISigner smartcard) throws AcceptException {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.debug(this + " open signature key");
		}
		IPasswordProvider passwordProvider = null;
		CertificateHolder certificate = getSignerCertificate(smartcard);
		// The password source is chosen in order: a non-empty secret stored under the
		// certificate's unique identifier, then the pool's own password provider, then the
		// environment's provider.
		String identifier = CertificateTools
				.getUniqueIdentifier((IX509PublicKeyCertificate) certificate
						.getCertificate());
		Secret secret = SecurityEnvironment.get().getSecret(identifier);
		if (!CryptoTools.isEmpty(secret)) {
			// we found a global stored pin
			passwordProvider = new ConstantPasswordProvider(secret);
		} else {
			passwordProvider = getPasswordProvider();
			if (passwordProvider == null) {
				passwordProvider = SecurityEnvironment.get()
						.getPasswordProvider();
			}
		}
		smartcard.setPasswordProvider(passwordProvider);
		smartcard.setAuthenticationPrompt(Msg
				.getString("KeystoreSecurityFunctorSign.authenticationMessage"));
		try {
			smartcard.authenticate();
		} catch (SecurityApplicationException e) {
			String message = Msg.getString(
					"KeystoreSecurityFunctorSign.failAuthenticationException",
					certificate.getLabel(), e.getLocalizedMessage());
			throw new AcceptException(message);
		}
		// The certificate path is built only after authentication has succeeded.
		smartcard.buildCertificatePath();
	}

	/**
	 * Linear scan over all entries, comparing each entry's signer certificate with
	 * CertificateHolder equality.
	 */
	protected PoolEntry<ISigner> lookupEntry(CertificateHolder certificate) {
		for (PoolEntry<ISigner> entry : getEntries()) {
			CertificateHolder certificate2 = getSignerCertificate(entry
					.getSecurityApplication());
			if (certificate2.equals(certificate)) {
				return entry;
			}
		}
		return null;
	}

	protected Collection<CertificateHolder> lookupSignerCertificates()
			throws IOException {
		if (getCertificateFilter() == null) {
			return Collections.emptyList();
		}
		Iterator<?> iterator = IdCertificateProvider.get()
				.lookupCertificates(getCertificateFilter());
		// A set collapses certificates that produce equal holders, so each one is registered at
		// most once.
		Set<CertificateHolder> signers = new HashSet<CertificateHolder>();
		while (iterator.hasNext()) {
			IX509Certificate certificate = (IX509Certificate) iterator.next();
			signers.add(new CertificateHolder(certificate));
		}
		return signers;
	}

	/**
	 * Domain and type strings under which this pool sends its management notifications.
	 */
	protected String mbeanGetDomain() {
		return "de.obvara.signlive";
	}

	protected String mbeanGetType() {
		return "Keystorepool";
	}

	/**
	 * Try to create a new security application.
	 * <p>
	 * If we can't create an appropriate device, an exception will be thrown.
	 * 
	 * @param handle
	 *            The certificate we will try to open an application for.
	 * @return <code>true</code>, if the security application was created and
	 *         added to the pool.
	 * @throws AcceptException
	 */
	protected boolean openApplication(CertificateHolder handle)
			throws AcceptException {
		// An AcceptException passes through unchanged; any other failure is wrapped in a localized
		// AcceptException that keeps the cause.
		try {
			PoolEntry<ISigner> entry = createSecurityApplication(handle);
			Log.debug("{} created pool application {} on {}", this, entry,
					handle);
			entriesAdd(entry);
			return true;
		} catch (AcceptException e) {
			throw e;
		} catch (Exception e) {
			if (Log.isLoggable(Level.DEBUG)) {
				Log.debug(this + " can't open application");
			}
			String message = Msg.getString(
					"SmartcardSignerPool.ErrorAcceptCantOpenApplication",
					getLabel());
			throw new AcceptException(message, e);
		}
	}

	public void refresh() {
		basicRefreshEntries();
	}

	@Override
	public void serialize(IElement parent) throws ElementSerializationException {
		// The filter is written either by itself or through its factory when that factory is a
		// serialization handler; otherwise the element stays empty. The thread limit is always
		// written, which mirrors configure.
		super.serialize(parent);
		IX509CertificateFilter configCertificateFilter = getCertificateFilter();
		if (configCertificateFilter != null) {
			IElement elementFilter = parent.newElement("certificateFilter");
			if (configCertificateFilter instanceof IElementSerializable) {
				((IElementSerializable) configCertificateFilter).serialize(elementFilter);
			} else if (configCertificateFilter instanceof IFactorySupport) {
				IFactory<?> factory = ((IFactorySupport) configCertificateFilter)
						.getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(
							configCertificateFilter, elementFilter);
				}
			}
		}
		parent.setAttributeValue("maxThreadsPerDevice",
				String.valueOf(getMaxThreadsPerDevice()));
	}

	public void setCertificateFilter(
			IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	/**
	 * Set the maximum number of active threads.
	 * 
	 * @param maxThreadsPerDevice
	 *            The maximum number of threads active for a device.
	 */
	public void setMaxThreadsPerDevice(int maxThreadsPerDevice) {
		this.maxThreadsPerDevice = maxThreadsPerDevice;
	}

}
