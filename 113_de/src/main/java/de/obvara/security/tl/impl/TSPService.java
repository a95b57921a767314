/*
 * Wraps one service entry of a trusted list together with its owning provider and serves it as a
 * certificate provider. Certificates come from a lazily built ServiceDigitalIdentities over the
 * entry's digital ids, and each returned certificate is tied to one shared TrustServiceHandle.
 * That handle derives QC types, qualifiers and territories on first use from the service
 * information extensions and the provider's trusted list, then caches them. lookupCertificates
 * first asks accept whether the filter's selector can be satisfied by this service at all, and
 * only then tests each certificate against the filter.
 */
package de.obvara.security.tl.impl;

import de.obvara.security.certificate.IServiceType;
import de.obvara.security.certificate.ITrustService;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.ServiceTypes;
import de.obvara.security.certificate.TrustServiceTools;
import de.obvara.security.certificate.common.SimpleServiceType;
import de.obvara.security.certificate.filter.IServiceTypeSelector;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.tl.CHServiceTypes;
import de.obvara.security.tl.ETSIServiceTypes;
import de.obvara.security.tl.IServiceStatus;
import de.obvara.security.tl.ITSPService;
import de.obvara.security.tl.ITrustServiceProvider;
import de.obvara.security.tl.ITrustedList;
import de.obvara.security.validation.QCType;
import de.obvara.tools.presentation.IPresentationSupport;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.security.auth.x500.X500Principal;

import org.etsi.uri._02231.v2.TSPServiceType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TSPService implements ITSPService, ICertificateProvider, IPresentationSupport {
	/**
	 * One instance per TSPService, shared by every certificate that getCertificates returns; each
	 * list field stays null until its first use and is cached afterwards.
	 */
	private class TrustServiceHandle implements ITrustService {
		private List<QCType> qcTypes;

		private List<QualifierId> qualifiers;

		private List<String> territories;

		public TrustServiceHandle() {
		}

		protected List<String> collectTerritories() {
			ITrustedList trustedList = getProvider().getTrustedList();
			return TrustedListManagerTools.getTerritories(trustedList);
		}

		/**
		 * Built once under the handle's lock: ForeSignatures maps to esign, ForeSeals to eseal,
		 * ForWebSiteAuthentication to web, and other ids are skipped. Without extensions the list
		 * stays empty but non-null, so it is not rebuilt, and callers receive the cached list
		 * itself.
		 */
		public synchronized List<QCType> getQcTypes() {
			if (qcTypes == null) {
				qcTypes = new ArrayList<QCType>();
				Optional<ServiceInformationExtensions> serviceInformationExtensions = getServiceInformationExtensions();
				Stream<AdditionalServiceInformationExtension> additionalServiceInformationExtensions = serviceInformationExtensions
						.map(s -> s.getAdditionalServiceInformation()).orElseGet(() -> {
							return Stream.empty();
						});
				additionalServiceInformationExtensions
						.map(ext -> ext.getAdditionalServiceInformationTypeId())
						.forEach(id -> {
							switch (id) {
							case ForeSignatures:
								qcTypes.add(QCType.esign);
								break;
							case ForeSeals:
								qcTypes.add(QCType.eseal);
								break;
							case ForWebSiteAuthentication:
								qcTypes.add(QCType.web);
								break;
							default:
								break;
							}
						});
			}
			return qcTypes;
		}

		/**
		 * Flattens the qualifiers of every qualifications extension into one list, cached under
		 * the handle's lock; an entry without extensions caches an empty list.
		 */
		protected synchronized List<QualifierId> getQualifiers() {
			if (qualifiers == null) {
				Optional<ServiceInformationExtensions> serviceInformationExtensions = getServiceInformationExtensions();
				Stream<QualificationsExtension> qualificationsExtensions = serviceInformationExtensions
						.map(s -> s.getQualifications()).orElseGet(() -> {
							return Stream.empty();
						});
				qualifiers = qualificationsExtensions
						.flatMap(e -> e.getQualifiers().stream()).collect(
								Collectors.toList());
			}
			return qualifiers;
		}

		/**
		 * Computed from the owning provider's trusted list on first call, then cached; unlike the
		 * two methods above, it takes no lock.
		 */
		public List<String> getTerritories() {
			if (territories == null) {
				territories = collectTerritories();
			}
			return territories;
		}

		/**
		 * Reports false for every service; no qualifier is consulted.
		 */
		public boolean isQcCompliant() {
			return false;
		}

		/**
		 * True when any of the three QSCD/SSCD qualifiers is present; each contains call re-enters
		 * getQualifiers, which returns the cached list after the first call.
		 */
		public boolean isStoredOnQSCD() {
			return getQualifiers().contains(QualifierId.QCWithQSCD)
					|| getQualifiers().contains(QualifierId.QCWithSSCD)
					|| getQualifiers().contains(QualifierId.QCQSCDManagedOnBehalf);
		}
	}

	private static final Logger Log = LoggerFactory
			.getLogger(TSPService.class);

	private final TSPServiceType impl;

	private final ITrustServiceProvider provider;

	/**
	 * Built on first call of getDigitalIdentities and reused by the certificate, key and subject
	 * getters.
	 */
	private ServiceDigitalIdentities digitalIdentities;

	private ITrustService trustServiceHandle;

	public TSPService(TSPServiceType impl, ITrustServiceProvider provider) {
		this.impl = impl;
		this.provider = provider;
		// Created once here, so all certificates of this service share the same handle and its
		// caches.
		this.trustServiceHandle = new TrustServiceHandle();
	}

	/**
	 * Decides from the filter's selector alone whether this service can deliver anything.
	 * Non-selector filters, and selectors without a service type selector, pass. Example: a
	 * selector asking for the qualifiedsignature type passes a service whose type is ETSI
	 * ST_CA_QC, but rejects a QTST time-stamping service, because no case returns true and the
	 * loop ends.
	 */
	protected boolean accept(IX509CertificateFilter filter) {
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			// this TSPService knows about public key only certificates.
			if (selector.hasPrivateKey() != null && selector.hasPrivateKey()) {
				// we can't deliver private key certificates
				return false;
			}
			// a service filter is present
			IServiceTypeSelector serviceTypeSelector = selector.getServiceTypeSelector();
			// Service type checks apply only when the selector names a service type selector.
			if (serviceTypeSelector != null) {
				// trusted attribute has been explicitly removed. We don't have
				// access to the certificate itself so that we can't check
				// server certificates (for future).
				if (!serviceTypeSelector.isTrustedOnly()) {
					return false;
				}
				// how trustworthy is our service endpoint
				IServiceType serviceType = getType();
				// if service type is not set we can't do more checks
				if (serviceType == null) {
					// this TSPService is only thought for trusted CA certs
					return true;
				}
				// Any one requested type that matches is enough. If the requested list is empty,
				// the loop never runs and the service is rejected.
				for (IServiceType requestedType : serviceTypeSelector
						.getServiceTypes()) {
					if (serviceType.equals(requestedType)) {
						// exact match on reported service type
						return true;
					}
					// beware: the obvara URIs are hardcoded!
					switch (requestedType.getUri()) {
					// A requested trusted anchor accepts every service type.
					case "http://uri.obvara.de/TrstSvc/Svctype/trusted":
					{
						// TSPService is usable for a trusted anchor
						return true;
					}
					case "http://uri.obvara.de/TrstSvc/Svctype/trustedlist":
					{
						// requested is some kind of TL managing CA. We trust
						// this entity (the complement...)
						if (serviceType.equals(ETSIServiceTypes.ST_TLIssuer)) {
							return true;
						}
						break;
					}
					// Accepts the ETSI CA/QC, ETSI national root CA/QC and Swiss CA/QC service
					// types.
					case "http://uri.obvara.de/TrstSvc/Svctype/qualifiedsignature":
					{
						if (serviceType.equals(ETSIServiceTypes.ST_CA_QC)) {
							return true;
						}
						if (serviceType.equals(ETSIServiceTypes.ST_NationalRootCA_QC)) {
							return true;
						}
						if (serviceType.equals(CHServiceTypes.ST_CA_QC)) {
							return true;
						}
						break;
					}
					// Accepts the ETSI and Swiss qualified time-stamping service types.
					case "http://uri.obvara.de/TrstSvc/Svctype/qualifiedtimestamp":
					{
						if (serviceType.equals(ETSIServiceTypes.ST_TSA_QTST)) {
							return true;
						}
						if (serviceType.equals(CHServiceTypes.ST_TSA_QTST)) {
							return true;
						}
						break;
					}
					default:
						// we won't check unknown trust service types
						break;
					}
				}
				// no match
				return false;
			}
		}
		// no restrictions we are able to check
		return true;
	}

	/**
	 * Builds the full certificate list, tagging each certificate on the way, and tests membership
	 * with equals; any exception is logged and counted as not contained.
	 */
	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		try {
			return getCertificates().contains(certificate);
		} catch (Exception e) {
			Log.warn(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Each call builds a new list and passes every certificate, together with this service's
	 * shared handle, to TrustServiceTools.setTrustService before returning it.
	 */
	@Override
	public List<IX509PublicKeyCertificate> getCertificates() {
		return getDigitalIdentities().getCertificates().stream().map(cert -> {
			TrustServiceTools.setTrustService(cert, getTrustService());
			return cert;
		}).collect(Collectors.toList());
	}

	public String getDescription() {
		return getLabel();
	}

	/**
	 * Built from the DigitalId list of the entry's service digital identity, with this service
	 * passed along; the lazy check takes no lock.
	 */
	protected ServiceDigitalIdentities getDigitalIdentities() {
		if (digitalIdentities == null) {
			digitalIdentities = new ServiceDigitalIdentities(
					getImpl().getServiceInformation()
							.getServiceDigitalIdentity().getDigitalId(), this);
		}
		return digitalIdentities;
	}

	public String getIconName() {
		return null;
	}

	@Override
	public TSPServiceType getImpl() {
		return impl;
	}

	public String getLabel() {
		return getName();
	}

	@Override
	public String getName() {
		// The name is picked by LanguageTools.getLocal from the entry's multilingual service name.
		return LanguageTools.getLocal(getImpl().getServiceInformation()
				.getServiceName());
	}

	@Override
	public ITrustServiceProvider getProvider() {
		return provider;
	}

	@Override
	public PublicKey getPublicKey() {
		return getDigitalIdentities().getPublicKey();
	}

	/**
	 * Empty when the entry has no extensions element; otherwise a new wrapper on each call, so
	 * results are cached by the handle rather than here.
	 */
	protected Optional<ServiceInformationExtensions> getServiceInformationExtensions() {
		return Optional.ofNullable(getImpl().getServiceInformation().getServiceInformationExtensions()).map(e -> {
			return new ServiceInformationExtensions(e);
		});
	}

	@Override
	public IServiceStatus getStatus() {
		// A new ServiceStatus on each call; the status starting time is turned into a Date through
		// its GregorianCalendar form.
		String uri = getImpl().getServiceInformation().getServiceStatus();
		Date startDate = getImpl().getServiceInformation()
				.getStatusStartingTime().toGregorianCalendar().getTime();
		return new ServiceStatus(uri, startDate);
	}

	@Override
	public byte[] getSubjectKeyIdentifier() {
		return getDigitalIdentities().getSubjectKeyIdentifier();
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return getDigitalIdentities().getSubjectX500Principal();
	}

	public String getTip() {
		return getDescription();
	}

	protected synchronized ITrustService getTrustService() {
		return trustServiceHandle;
	}

	@Override
	public IServiceType getType() {
		// Known URIs resolve through ServiceTypes; an unknown URI gets a new SimpleServiceType on
		// each call, so accept relies on equals rather than identity.
		String uri = getImpl().getServiceInformation().getServiceTypeIdentifier();
		IServiceType serviceType = ServiceTypes.lookupServiceType(uri);
		if (serviceType == null) {
			// create a type on the fly
			serviceType = new SimpleServiceType(uri, false, false, true);
		}
		return serviceType;
	}

	/**
	 * The filter is used as the stream predicate only after accept passes. Any exception, whether
	 * from accept or from building the certificates, is logged and yields an empty iterator.
	 */
	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		try {
			// check whether this service can satisfy the filter at all
			if (!accept(filter)) {
				return Collections.emptyIterator();
			}
			return getCertificates().stream().filter(filter).map(cert -> (IX509Certificate) cert)
					.iterator();
		} catch (Exception e) {
			Log.warn(e.getMessage(), e);
			return Collections.emptyIterator();
		}
	}

	@Override
	public String toString() {
		return "TSPService " + getName();
	}
}
