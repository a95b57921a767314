/*
 * Exposes the entries of a virtual key store as certificates and private keys. lookupCertificates
 * asks entryIterator for up to three filtered passes over the store, turns each entry into its
 * certificate tagged with the entry's alias and linked back to this provider, drops entries that
 * fail to convert, and applies the caller's filter last. getPrivateKey and hasPrivateKey later
 * read that alias attribute to find the entry again, so they depend on certificates produced by
 * lookupCertificates. When the store supports notifications, its attribute changes are reported as
 * changes of this provider.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.common.CommonX509Certificate;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.privatekey.IPasswordProtectionSupport;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.NestedIterator;
import de.obvara.tools.collection.NullFilterIterator;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A certificate provider that accesses a {@link IVirtualKeyStore}.
 */
public class VirtualKeyStoreCertificateProvider extends
		CommonCertificateProvider implements IPresentationSupport,
		IPrivateKeyProvider, IPasswordProtectionSupport {

	/**
	 * Attribute under which lookupCertificates stores each certificate's entry alias; private key
	 * lookups resolve the entry through it.
	 */
	private final static Attribute ATTR_ALIAS = new Attribute("alias");

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The virtual key store backing this provider.
	 */
	private final IVirtualKeyStore keyStore;

	/**
	 * Report any change in the virtual key store as a change in ourself.
	 */
	private final INotificationListener listenVirtualKeyStoreChanged = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			triggerChanged();
		}
	};

	public VirtualKeyStoreCertificateProvider(IVirtualKeyStore keyStore) {
		super();
		this.keyStore = keyStore;
		// Runs after keyStore is assigned because addListeners reads the field; a store without
		// INotificationSupport gets no listener, and changes to it are not forwarded.
		addListeners();
	}

	/**
	 * Decides whether the ID-entry pass runs. A filter that is not a selector allows every pass,
	 * and a null criterion means no constraint. The pass is skipped when the selector demands no
	 * private key or demands trusted certificates. Example: hasPrivateKey TRUE and isTrusted null
	 * leaves ids true while the trusted and untrusted passes are skipped, so only ID entries are
	 * returned.
	 */
	protected boolean acceptIds(IX509CertificateFilter filter) {
		if (!(filter instanceof IX509CertificateSelector)) {
			return true;
		}
		IX509CertificateSelector selector = (IX509CertificateSelector) filter;
		if (selector.hasPrivateKey() != null && !selector.hasPrivateKey()) {
			return false;
		}
		if (selector.isTrusted() != null && selector.isTrusted()) {
			return false;
		}
		return true;
	}

	/**
	 * Decides whether the trusted pass runs. It is skipped when a private key is required, when
	 * trust is explicitly FALSE, or when the trusted application is "qualifieddigitalsignature" or
	 * "qualifiedtimestamp".
	 */
	protected boolean acceptTrusted(IX509CertificateFilter filter) {
		if (!(filter instanceof IX509CertificateSelector)) {
			return true;
		}
		IX509CertificateSelector selector = (IX509CertificateSelector) filter;
		if (selector.hasPrivateKey() != null && selector.hasPrivateKey()) {
			return false;
		}
		if (selector.isTrusted() != null) {
			if (!selector.isTrusted()) {
				return false;
			}
			String name = selector.getTrustedApplication();
			// timestamped or qualified signature
			if ("qualifieddigitalsignature".equals(name)
					|| "qualifiedtimestamp".equals(name)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decides whether the untrusted pass runs; it is skipped when a private key is required or
	 * trust is explicitly TRUE.
	 */
	protected boolean acceptUntrusted(IX509CertificateFilter filter) {
		if (!(filter instanceof IX509CertificateSelector)) {
			return true;
		}
		IX509CertificateSelector selector = (IX509CertificateSelector) filter;
		if (selector.hasPrivateKey() != null && selector.hasPrivateKey()) {
			return false;
		}
		if (selector.isTrusted() != null && selector.isTrusted()) {
			return false;
		}
		return true;
	}

	protected void addListeners() {
		if (keyStore instanceof INotificationSupport) {
			((INotificationSupport) keyStore).addNotificationListener(
					AttributeChangedEvent.ID, listenVirtualKeyStoreChanged);
		}
	}

	/**
	 * Up to three independent passes over the key store are chained. When the ID pass runs, ID
	 * entries are returned by that pass only.
	 */
	protected Iterator<IVirtualKeyStoreEntry> entryIterator(
			IX509CertificateFilter filter) {
		List<Iterator<IVirtualKeyStoreEntry>> iterators = new ArrayList<Iterator<IVirtualKeyStoreEntry>>();
		// Computed before the other passes are built because their accept methods read it to leave
		// out ID entries whenever the ID pass also runs, so no entry is returned twice.
		final boolean ids = acceptIds(filter);
		if (acceptTrusted(filter)) {
			iterators
					.add(new FilterIterator<IVirtualKeyStoreEntry>(keyStore
							.entryIterator()) {
						@Override
						protected boolean accept(IVirtualKeyStoreEntry entry) {
							return entry.isTrusted()
									&& !(ids && entry instanceof IVirtualKeyStoreIDEntry);
						}
					});
		}
		if (acceptUntrusted(filter)) {
			iterators
					.add(new FilterIterator<IVirtualKeyStoreEntry>(keyStore
							.entryIterator()) {
						@Override
						protected boolean accept(IVirtualKeyStoreEntry entry) {
							return !entry.isTrusted()
									&& !(ids && entry instanceof IVirtualKeyStoreIDEntry);
						}
					});
		}
		if (ids) {
			iterators
					.add(new FilterIterator<IVirtualKeyStoreEntry>(keyStore
							.entryIterator()) {
						@Override
						protected boolean accept(IVirtualKeyStoreEntry entry) {
							return entry instanceof IVirtualKeyStoreIDEntry;
						}
					});
		}
		// Passes are added in the order trusted, untrusted, IDs. Each one starts its own
		// keyStore.entryIterator(), so the store is walked once per active pass, and if no pass is
		// accepted the list stays empty.
		return new NestedIterator(iterators);
	}

	/**
	 * A certificate without an alias attribute passes null here and gets no entry, without the
	 * store being queried.
	 */
	protected IVirtualKeyStoreEntry getEntry(String name) {
		if (name == null) {
			return null;
		}
		return keyStore.getEntry(name);
	}

	@Override
	public String getLabel() {
		return Msg.getString("VirtualKeyStoreCertificateProvider.Label");
	}

	@Override
	public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			IPasswordProvider passwordProvider)
			throws UnrecoverableKeyException, IOException {
		// Precondition: the certificate carries the alias of an ID entry, which hasPrivateKey
		// checks. Any other entry type makes the cast fail.
		IVirtualKeyStoreIDEntry entry = (IVirtualKeyStoreIDEntry) getEntry((String) certificate
				.getAttribute(ATTR_ALIAS));
		try {
			return entry.getPrivateKey(passwordProvider.getPassword());
		} catch (UnrecoverableKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			UnrecoverableKeyException e_ = new UnrecoverableKeyException(
					e.getMessage());
			e_.initCause(e);
			throw e_;
		}
	}

	/**
	 * The security provider private key container uses to access the private key
	 *
	 * @return The security provider private key container uses to access the
	 *         private key
	 */
	@Override
	public String getProviderName() {
		return "BC";
	}

	@Override
	public boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
		if (certificate instanceof IAttributeSupport) {
			IX509Certificate certificate_ = (IX509Certificate) certificate;
			// True only when the alias resolves to an ID entry; a missing alias or an unknown name
			// gives null, which fails instanceof and yields false.
			if (getEntry((String) certificate_.getAttribute(ATTR_ALIAS)) instanceof IVirtualKeyStoreIDEntry) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isPrivateKeyPasswordProtected(
			IX509PublicKeyCertificate certificate) {
		// Reported for every certificate, whatever entry it came from.
		return true;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		Iterator<IVirtualKeyStoreEntry> entries = entryIterator(filter);
		ConversionIterator<IVirtualKeyStoreEntry, IX509Certificate> certificates = new ConversionIterator<IVirtualKeyStoreEntry, IX509Certificate>(
				entries) {
			@Override
			protected IX509Certificate createTargetObject(
					IVirtualKeyStoreEntry sourceObject) {
				// Any exception while reading the certificate is logged (the message at INFO, the
				// stack trace at TRACE) and turned into null, so one unreadable entry does not end
				// the iteration.
				try {
					IX509Certificate certificate = sourceObject
							.getCertificate();
					if (certificate != null) {
						// Links the certificate to this provider and records the alias, which
						// private key lookups later need to find the entry.
						if (certificate instanceof CommonX509Certificate) {
							((CommonX509Certificate) certificate)
									.setCertificateProvider(VirtualKeyStoreCertificateProvider.this);
						}
						certificate.setAttribute(ATTR_ALIAS,
								sourceObject.getAlias());
					}
					return certificate;
				} catch (Exception e) {
					Log.log(Level.INFO, e.getMessage());
					Log.log(Level.TRACE, e.getMessage(), e);
					return null;
				}
			}
		};
		// Drops the nulls produced by entries without a certificate or whose conversion failed.
		NullFilterIterator<IX509Certificate> wellDefinedCertificates = new NullFilterIterator<IX509Certificate>(
				certificates);
		// The caller's filter is applied only here, to real certificates; the accept checks above
		// merely pruned whole passes.
		return new CertificateFilterIterator<IX509Certificate>(
				wellDefinedCertificates, filter);
	}
}
