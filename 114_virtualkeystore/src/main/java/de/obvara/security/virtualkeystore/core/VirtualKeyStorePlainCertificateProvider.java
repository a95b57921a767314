/*
 * Presents the entries of a virtual key store as certificates and serves the private keys of its
 * ID entries. lookupCertificates pulls entries, drops those a selector rules out, reads each
 * certificate, tags it with the entry alias and this provider, and then applies the full filter.
 * getPrivateKey and hasPrivateKey later read that alias attribute back to find the entry.
 * Attribute changes reported by the store are passed on as change notifications of this provider.
 */
package de.obvara.security.virtualkeystore.core;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.common.CommonX509Certificate;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IServiceTypeSelector;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.privatekey.IPasswordProtectionSupport;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.NullFilterIterator;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The CertificateProvider contains the plain certificates of the
 * {@link IVirtualKeyStore} and gives access to the private keys of its ID
 * entries.
 */
public class VirtualKeyStorePlainCertificateProvider extends CommonCertificateProvider implements
		IPresentationSupport, IPrivateKeyProvider, IPasswordProtectionSupport {

	private static final Attribute ATTR_ALIAS = new Attribute("alias");

	private static final Logger Log = LoggerFactory
			.getLogger(VirtualKeyStorePlainCertificateProvider.class);

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final IVirtualKeyStore keyStore;

	/**
	 * Held in a field so that one fixed listener instance is registered with the store for
	 * attribute change events.
	 */
	private final INotificationListener listenVirtualKeyStoreChanged = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			triggerChanged();
		}
	};

	public VirtualKeyStorePlainCertificateProvider() {
		this(VirtualKeyStore.get());
	}

	public VirtualKeyStorePlainCertificateProvider(IVirtualKeyStore keyStore) {
		super();
		this.keyStore = keyStore;
		// Registration runs inside the constructor, so an override of addListeners sees subclass
		// fields not yet initialized.
		addListeners();
	}

	protected void addListeners() {
		if (keyStore instanceof INotificationSupport) {
			((INotificationSupport) keyStore).addNotificationListener(
					AttributeChangedEvent.ID, listenVirtualKeyStoreChanged);
		}
	}

	protected Iterator<IVirtualKeyStoreEntry> entryIterator(final IX509CertificateFilter filter) {
		return new FilterIterator<IVirtualKeyStoreEntry>(keyStore.entryIterator()) {
			@Override
			protected boolean accept(IVirtualKeyStoreEntry object) {
				// Only selectors are pre-checked here; other filters pass every entry and are
				// applied in full by lookupCertificates.
				if (!(filter instanceof IX509CertificateSelector)) {
					return true;
				}
				IX509CertificateSelector selector = (IX509CertificateSelector) filter;
				// A null or FALSE hasPrivateKey imposes no restriction; TRUE rejects every entry
				// that is not an ID entry.
				if ((selector.hasPrivateKey() != null)) {
					if (selector.hasPrivateKey()) {
						if (!(object instanceof IVirtualKeyStoreIDEntry)) {
							return false;
						}
					}
				}
				IServiceTypeSelector serviceTypeSelector = selector.getServiceTypeSelector();
				if (serviceTypeSelector != null) {
					// With trustedOnly set, entries whose certificate is not implicitly trusted
					// are skipped.
					if (serviceTypeSelector.isTrustedOnly() && !object.isTrusted()) {
						return false;
					}
				}
				return true;
			}
		};
	}

	protected IVirtualKeyStoreEntry getEntry(String alias) {
		// A certificate without an alias attribute yields null here instead of a store lookup with
		// a null alias.
		if (alias == null) {
			return null;
		}
		return keyStore.getEntry(alias);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * The implementation returns a localized label for this provider
	 */
	@Override
	public String getLabel() {
		return Msg.getString("VirtualKeyStoreCertificateProvider.Label");
	}

	/**
	 * {@inheritDoc}
	 * 
	 * The implementation inspects the certificate for the attribute "alias" and
	 * uses this entry to retrieve the private key.
	 */
	@Override
	public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			IPasswordProvider passwordProvider) throws UnrecoverableKeyException, IOException {
		String alias = (String) certificate.getAttribute(ATTR_ALIAS);
		IVirtualKeyStoreIDEntry entry = (IVirtualKeyStoreIDEntry) getEntry(alias);
		try {
			// The password is requested once from the provider and passed to the entry as is, even
			// when null.
			Secret password = passwordProvider.getPassword();
			return entry.getPrivateKey(password);
		} catch (UnrecoverableKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			UnrecoverableKeyException ex = new UnrecoverableKeyException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	@Override
	public String getProviderName() {
		// A fixed provider name, independent of the certificate.
		return "BC";
	}

	@Override
	public boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
		// Only certificates carrying attributes are checked; the result is true only when the
		// alias maps to an ID entry in the store.
		if (certificate instanceof IAttributeSupport) {
			String alias = (String) certificate.getAttribute(ATTR_ALIAS);
			IVirtualKeyStoreEntry entry = getEntry(alias);
			if (entry instanceof IVirtualKeyStoreIDEntry) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keystore based keys are password protected
	 * 
	 * @param certificate
	 * @return True
	 * @see de.obvara.security.privatekey.IPasswordProtectionSupport#isPrivateKeyPasswordProtected(de.obvara.security.certificate.IX509PublicKeyCertificate)
	 */
	@Override
	public boolean isPrivateKeyPasswordProtected(IX509PublicKeyCertificate certificate) {
		return true;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(final IX509CertificateFilter filter) {
		Iterator<IX509Certificate> certificates = new ConversionIterator<IVirtualKeyStoreEntry, IX509Certificate>(
				entryIterator(filter)) {
			@Override
			protected IX509Certificate createTargetObject(IVirtualKeyStoreEntry sourceObject) {
				try {
					// Entries without a certificate, or whose certificate fails to load, yield
					// null. The failure is logged at info level, with the stack trace only at
					// trace level.
					IX509Certificate certificate = sourceObject.getCertificate();
					if (certificate != null) {
						if (certificate instanceof CommonX509Certificate) {
							((CommonX509Certificate) certificate)
									.setCertificateProvider(VirtualKeyStorePlainCertificateProvider.this);
						}
						// give certificate hint to alias
						certificate.setAttribute(ATTR_ALIAS, sourceObject.getAlias());
					}
					return certificate;
				} catch (Exception e) {
					Log.info(e.getMessage());
					Log.trace(e.getMessage(), e);
				}
				return null;
			}
		};
		// NullFilterIterator drops the null results. The full filter then runs only when one was
		// given, since a null filter returns every certificate.
		NullFilterIterator iterator = new NullFilterIterator(certificates);
		return filter == null ? (Iterator) iterator : (Iterator) new CertificateFilterIterator(
				(Iterator) iterator, filter);
	}

}
