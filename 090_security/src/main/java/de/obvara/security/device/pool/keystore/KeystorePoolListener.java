/*
 * Keeps a pool of signer applications in step with the certificates that a filter selects, one
 * entry per distinct certificate. On pool start, openApplications looks up the certificates and
 * opens a signer for each on the keystore device. refresh later destroys entries whose certificate
 * is no longer selected and opens the missing ones. CertificateHolder wraps each certificate so
 * that set membership and entry matching compare provider identity plus certificate equality. The
 * filter and maxThreadsPerDevice come from configure, preferences or setters, and serialize writes
 * them back.
 */
package de.obvara.security.device.pool.keystore;

import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.ISecurityApplication;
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
import de.obvara.security.device.IDevice;
import de.obvara.security.device.keystore.device.DispatchKeystoreDeviceProvider;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.device.pool.impl.AcceptException;
import de.obvara.security.device.pool.impl.CommonPoolListener;
import de.obvara.security.device.pool.impl.GenericPool;
import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.infoset.IElementSerializationHandler;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Create an active policy to let a {@link Pool} always contain the correct
 * number of {@link ISigner} to {@link IX509Certificate} mappings.
 * <p>
 * This associates a signer with a certificate. On actually open a pool entry,
 * this will create a new signer. On close, the signer will be destroyed and the
 * associated resources will be freed.
 * 
 */
public class KeystorePoolListener<T extends ISecurityApplication> extends CommonPoolListener<T> {
	/**
	 * Lets certificates sit in hash sets and be matched against pool entries; equals and hashCode
	 * both build on the provider plus the certificate.
	 */
	static class CertificateHolder {
		private final IX509Certificate certificate;

		public CertificateHolder(IX509Certificate certificate) {
			this.certificate = certificate;
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof CertificateHolder)) {
				return false;
			}
			// two certificates are equal if the certificate provider is the same
			// object AND the certificate is the same object. We test both for
			// not to confuse certificates from different sources, which may be
			// static
			// in nature, like from a kepstore.
			CertificateHolder otherHolder = (CertificateHolder) other;
			// A certificate with a null provider can equal only another certificate with a null
			// provider.
			if (getCertificate().getCertificateProvider() != otherHolder.getCertificate().getCertificateProvider()) {
				return false;
			}
			return LangTools.equals(getCertificate(), otherHolder.getCertificate());
		}

		public IX509Certificate getCertificate() {
			return certificate;
		}

		/**
		 * Builds "providerHash/certificateHash": provider hash 17 and certificate hash 42 give
		 * "17/42", and a null provider gives "/42". Equal holders therefore get equal hash codes
		 * as long as the certificate's own hashCode agrees with its equals.
		 */
		protected String getKey() {
			ICertificateProvider certificateProvider = getCertificate().getCertificateProvider();
			String key = String
					.valueOf(certificateProvider == null ? "" : Integer.valueOf(certificateProvider.hashCode()));
			return key + "/" + getCertificate().hashCode();
		}

		public String getLabel() {
			return CertificateTools.getSubjectLabel(getCertificate());
		}

		@Override
		public int hashCode() {
			return getKey().hashCode();
		}

		@Override
		public String toString() {
			return getKey();
		}

	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory.getLogger(KeystorePoolListener.class);

	/**
	 * Without a filter, lookups yield nothing, and starting the pool fails with "no signer
	 * certificates found".
	 */
	private IX509CertificateFilter certificateFilter;
	/**
	 * Optional, and takes precedence over the keystore device's certificate provider.
	 */
	private ICertificateProvider certificateProvider;
	/**
	 * Optional; it serves both as the certificate source and as the device that creates signers,
	 * with the default dispatch device used in its place when null.
	 */
	private KeystoreDevice keystoreDevice;
	/**
	 * -1 is the default both here and in configure, and serialize writes the value back.
	 */
	private int maxThreadsPerDevice = -1;

	public KeystorePoolListener(GenericPool<T> pool) {
		super(pool);
	}

	@Override
	public void authenticate(GenericPool<T> pool, PoolEntry<T> entry) throws AcceptException,
			SecurityApplicationException {
		T signer = entry.getSecurityApplication();
		// Only applications implementing IAuthenticatedApplication are authenticated; others pass
		// without any action.
		if (signer instanceof IAuthenticatedApplication) {
			IAuthenticatedApplication authApp = (IAuthenticatedApplication) signer;
			// The password provider and PIN are set only when present, so an application keeps its
			// own values otherwise.
			if (getPasswordProvider() != null) {
				authApp.setPasswordProvider(getPasswordProvider());

			}
			if (!CryptoTools.isEmpty(getPin())) {
				authApp.setAuthenticationPin(getPin());
			}

			String tmpPrompt = Msg.getString("KeystorePoolPolicy.authenticationMessage");
			authApp.setAuthenticationPrompt(tmpPrompt);
			try {
				// get() blocks the calling thread until authentication finishes.
				authApp.authenticate().get();
			} catch (InterruptedException e) {
				// Restores the interrupt flag before converting the interruption into a
				// SecurityApplicationException.
				Thread.currentThread().interrupt();
				throw new SecurityApplicationException("execution interrupted", e);
			} catch (ExecutionException e) {
				throw ExceptionTools.createTypedFromChain(e, SecurityApplicationException.class);
			}
		}
	}

	/**
	 * Works in two passes: first it destroys entries whose certificate is no longer selected, then
	 * it opens a signer for each selected certificate that has no entry. An IOException during
	 * lookup leaves the pool untouched.
	 */
	protected void basicRefreshEntries() throws Exception {
		Collection<CertificateHolder> signerCerts = null;
		try {
			signerCerts = lookupSignerCertificates();
		} catch (IOException e) {
			// done
			return;
		}
		PoolEntry<T> entry;
		for (Iterator it = getPool().getEntries().iterator(); it.hasNext();) {
			entry = (PoolEntry<T>) it.next();
			// A signer with an empty certificate path yields null, which the set never contains,
			// so its entry is destroyed.
			if (!signerCerts.contains(getSignerCertificate(entry.getSecurityApplication()))) {
				getPool().destroy(entry);
			}
		}
		// A failure to open one certificate is logged and does not stop the others.
		for (CertificateHolder signerCert : signerCerts) {
			entry = lookupEntry(signerCert);
			if (entry == null) {
				try {
					openApplication(signerCert);
				} catch (AcceptException e) {
					Log.warn(e.getLocalizedMessage(), e);
				}
			}
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		try {
			// When the child element is absent, the current filter is kept; the filter is created
			// with getContext, which is null here.
			IElement certificateFilterElement = element.element("certificateFilter");
			if (certificateFilterElement != null) {
				setCertificateFilter(ElementTools.createObject(certificateFilterElement, IX509CertificateFilter.class,
						getContext(), Args.create()));
			}
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
		setMaxThreadsPerDevice(ElementTools.getInt(element, "maxThreadsPerDevice", -1));
	}

	protected Class<ISigner> getApplicationType() {
		return ISigner.class;
	}

	public IX509CertificateFilter getCertificateFilter() {
		return certificateFilter;
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	@Override
	public Object getContext() {
		return null;
	}

	public KeystoreDevice getKeystoreDevice() {
		return keystoreDevice;
	}

	@Override
	protected Object getLogLabel() {
		return this.toString();
	}

	public int getMaxThreadsPerDevice() {
		return maxThreadsPerDevice;
	}

	/**
	 * The signer's certificate is the first element of its path, and an empty path gives null.
	 * Pool applications must be ISigner, or the cast throws ClassCastException.
	 */
	protected CertificateHolder getSignerCertificate(T signer) {
		IX509PublicKeyCertificate[] certificatePath = ((ISigner) signer).getCertificatePath();
		if (certificatePath.length == 0) {
			return null;
		}
		return new CertificateHolder(certificatePath[0]);
	}

	protected void housekeeping() {
		// void
	}

	/**
	 * Linear scan that returns the first entry whose signer certificate equals the given holder.
	 */
	protected PoolEntry<T> lookupEntry(CertificateHolder signerCertificate) {
		PoolEntry<T> entry;
		for (Iterator it = getPool().getEntries().iterator(); it.hasNext();) {
			entry = (PoolEntry<T>) it.next();
			if (getSignerCertificate(entry.getSecurityApplication()).equals(signerCertificate)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Get all wrapped certificates which are accepted by the configured
	 * certificate filter.
	 * 
	 * @return All certificates accepted.
	 * @throws IOException
	 */
	protected Collection<CertificateHolder> lookupSignerCertificates() throws IOException {
		// Warns and returns an empty list; openApplications then turns that into an
		// AcceptException.
		if (getCertificateFilter() == null) {
			Log.warn("{} certificate filter is undefined", getLogLabel());
			return Collections.emptyList();
		}
		// The provider is chosen in this order: the explicit provider, then the keystore device's
		// provider, then IdCertificateProvider.
		ICertificateProvider tmpProvider = getCertificateProvider();
		if (tmpProvider == null) {
			tmpProvider = getKeystoreDevice() == null ? null : getKeystoreDevice().getCertificateProvider();
		}
		if (tmpProvider == null) {
			tmpProvider = IdCertificateProvider.get();
		}
		Iterator<IX509Certificate> certIter = tmpProvider.lookupCertificates(getCertificateFilter());
		// The set collapses certificates that are equal under CertificateHolder, so each one gets
		// at most one signer.
		Set<CertificateHolder> result = new HashSet<CertificateHolder>();
		while (certIter.hasNext()) {
			result.add(new CertificateHolder(certIter.next()));
		}
		return result;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void onStartAfter(GenericPool pool) {
		// Failures are logged and reported but never rethrown, so the pool starts even with no
		// signers or only some of them.
		try {
			openApplications();
		} catch (AcceptException e) {
			Log.warn(e.getLocalizedMessage(), e);
			Reporter.get().reportError(Msg.getString("KeystorePoolPolicy.report.title"), e.getLocalizedMessage(), e,
					0);
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void onStartBefore(GenericPool pool) {
		// void
	}

	@Override
	public void onStopAfter(GenericPool<T> pool) {
		// void
	}

	@Override
	public void onStopBefore(GenericPool<T> pool) {
		// void
	}

	/**
	 * Open an application whose associated certificate(s) is/are matching the
	 * signerSelector.
	 * 
	 * @param signerCertificate
	 * @throws AcceptException
	 */
	protected void openApplication(CertificateHolder signerCertificate) throws AcceptException {
		T app = null;
		try {
			// A filter built from exactly this certificate is passed as "signerIdentifier", so the
			// device creates the signer for that certificate.
			IX509CertificateFilter signerSelector = CertificateFilterTools.createCertificateFilter(signerCertificate
					.getCertificate());
			IArgs args = Args.create();
			args.put("signerIdentifier", signerSelector);

			IDevice device = getKeystoreDevice();
			if (device == null) {
				device = DeviceTools.getDefaultDevice(DispatchKeystoreDeviceProvider.class);
			}
			app = (T) device.createApplication(ISigner.class.getName(), args);

			String subjectName = CertificateTools.getSubjectLabel(signerCertificate.getCertificate());
			// The entry label joins the pool label with the certificate's subject label.
			String label = Msg.getString("KeystorePoolPolicy.certificateLabel", getPool().getLabel(), subjectName);
			getPool().addApplication(app, label);
		} catch (AcceptException e) {
			// A signer that was created but not added is disposed before the error propagates; an
			// AcceptException is rethrown unchanged, and any other exception is wrapped in one.
			if (app != null) {
				app.dispose();
			}
			throw e;
		} catch (Exception e) {
			if (app != null) {
				app.dispose();
			}
			if (Log.isEnabledForLevel(Level.DEBUG)) {
				Log.debug(this + " can't open application");
			}
			String msg = Msg.getString("KeystorePoolPolicy.ErrorAcceptCantOpenApplication", getPool().getLabel());
			throw new AcceptException(msg, e);
		}
	}

	/**
	 * Open all applications whose associated certificate(s) is/are matching certificate
	 * providers.
	 * 
	 * @throws AcceptException
	 */
	protected void openApplications() throws AcceptException {
		Collection<CertificateHolder> signerCerts = null;
		try {
			signerCerts = lookupSignerCertificates();
		} catch (IOException e) {
			// The IOException is not attached as a cause.
			throw new AcceptException("invalid certificate");
		}
		if ((signerCerts == null) || signerCerts.isEmpty()) {
			throw new AcceptException("no signer certificates found");
		}
		// The first failure ends the loop, and signers already added stay in the pool.
		for (CertificateHolder signerCert : signerCerts) {
			openApplication(signerCert);
		}
	}

	@Override
	public void preferencesRestore(IPreferences prefs) {
		super.preferencesRestore(prefs);
		try {
			// A null filter result keeps the current filter, and a creation failure is only
			// logged.
			String tmpString = prefs.get("certificateFilter");
			IX509CertificateFilter tempFilter = CertificateFilterTools
					.createCertificateFilter(tmpString);
			if (tempFilter != null) {
				setCertificateFilter(tempFilter);
			}
		} catch (ObjectCreationException e) {
			Log.warn("{} failed to restore preferences ", this, e);
		}

	}

	@Override
	public void preferencesStore(IPreferences prefs) {
		super.preferencesStore(prefs);
		try {
			// Only IElementSerializable filters are stored; for any other filter the preference is
			// not written.
			if (getCertificateFilter() instanceof IElementSerializable) {
				IElement element = ElementFactory.get().createElement("certificateFilter");
				((IElementSerializable) getCertificateFilter()).serialize(element);
				prefs.put("certificateFilter", element.asXML());
			}
		} catch (ElementSerializationException e) {
			Log.warn("{} failed to store preferences ", this, e);
		}
	}

	public void refresh() {
		// Exceptions are logged at error level without the exception itself and are never
		// rethrown.
		try {
			basicRefreshEntries();
		} catch (Exception e) {
			Log.error("error refreshing pool");
		}

	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		Object target = getCertificateFilter();
		if (target != null) {
			// Uses the same "certificateFilter" name that configure reads. A filter that is
			// neither serializable nor backed by a serialization handler produces an empty child
			// element.
			IElement tempElement = element.newElementMapped("certificateFilter");
			if (target instanceof IElementSerializable) {
				((IElementSerializable) target).serialize(tempElement);
			} else if (target instanceof IFactorySupport) {
				IFactory factory = ((IFactorySupport) target).getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(target, tempElement);
				}
			}
		}
		// Always written as an attribute, so -1 becomes "-1".
		element.setAttributeValue("maxThreadsPerDevice", String.valueOf(getMaxThreadsPerDevice()));
	}

	public void setCertificateFilter(IX509CertificateFilter filter) {
		this.certificateFilter = filter;
	}

	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}

	public void setKeystoreDevice(KeystoreDevice keystoreDevice) {
		this.keystoreDevice = keystoreDevice;
	}

	public void setMaxThreadsPerDevice(int maxThreadsPerDevice) {
		this.maxThreadsPerDevice = maxThreadsPerDevice;
	}

}
