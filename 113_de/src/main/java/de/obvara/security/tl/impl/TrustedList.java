/*
 * Wraps a trust status list parsed from a locator and answers certificate queries over its trust
 * services and its pointers to other lists. Providers and pointers are built from the parsed data
 * on first use and cached, and each is registered into a lazily created composite certificate
 * provider. lookupCertificates narrows the query to matching service types when the filter is a
 * selector, runs it, and stamps every returned certificate with this list's own trust base.
 * containsCertificate always asks the complete provider, which combines the services and the
 * pointers. Attributes are kept in a separate map and do not affect the queries.
 */
package de.obvara.security.tl.impl;

import de.obvara.security.certificate.IServiceType;
import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.TrustBaseTools;
import de.obvara.security.certificate.common.EmptyCertificateProvider;
import de.obvara.security.certificate.filter.IServiceTypeSelector;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.method.xml.signature.XMLSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.tl.CHServiceTypes;
import de.obvara.security.tl.ETSIServiceTypes;
import de.obvara.security.tl.ITSPService;
import de.obvara.security.tl.ITSPServiceSelector;
import de.obvara.security.tl.ITrustServiceProvider;
import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.NestedIterator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.datatype.XMLGregorianCalendar;

import org.etsi.uri._02231.v2.NextUpdateType;
import org.etsi.uri._02231.v2.OtherTSLPointerType;
import org.etsi.uri._02231.v2.OtherTSLPointersType;
import org.etsi.uri._02231.v2.TSPType;
import org.etsi.uri._02231.v2.TrustServiceProviderListType;
import org.etsi.uri._02231.v2.TrustStatusListType;

/**
 * <p>
 * Reference implementation for a {@link ITrustedList}.
 * 
 * <p>
 * The certificate providers are built lazily on the first certificate query. Therefore an initial lock may delay
 * the first query.
 * 
 */
public class TrustedList
		implements ITrustedList, ILocatorSupport, ICertificateProvider, IAttributeSupport {

	/**
	 * Message bundle that supplies the label templates used by getLabel.
	 */
	private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * A service specific certificate query will be answered by this provider.
	 * 
	 */
	private static class ServicesCertificateProvider implements ICertificateProvider {

		/**
		 * Candidate services for one service type, as produced by lookupServices in
		 * createCertificateProvider(IServiceType).
		 */
		private final Stream<ITSPService> services;

		public ServicesCertificateProvider(Stream<ITSPService> services) {
			this.services = services;
		}

		@Override
		public boolean containsCertificate(IX509Certificate certificate) {
			// Each service is adapted to a certificate provider, or to the empty one, and findAny
			// stops at the first provider that contains the certificate.
			return services
					.map(service -> getCertificateProvider(service))
					.filter(certificateProvider -> certificateProvider
							.containsCertificate(certificate)).findAny().isPresent();
		}

		@Override
		public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {

			// Every service's lookupCertificates is called here, before iteration starts, and
			// NestedIterator then returns the results one service after another.
			List<Iterator<IX509Certificate>> queries = services
					.map(service -> getCertificateProvider(service))
					.map(certificateProvider -> certificateProvider.lookupCertificates(filter))
					.collect(Collectors.toList());

			return new NestedIterator(queries);
		}

	}

	/**
	 * Parsing happens here, so an unreadable or malformed source fails with IOException before any
	 * object exists; the locator is kept because getSignatureContainer reads the source again.
	 */
	public static TrustedList create(ILocator locator) throws IOException {

		TrustStatusListType trustStatusList = TrustedListTools
				.parseTrustStatusList(locator);

		return new TrustedList(trustStatusList, locator);
	}

	/**
	 * Services without an ICertificateProvider adapter get the shared empty provider, so callers
	 * never receive null.
	 */
	protected static ICertificateProvider getCertificateProvider(ITSPService service) {

		ICertificateProvider certificateProvider = AdapterTools.getAdapter(service,
				ICertificateProvider.class, null);
		if (certificateProvider == null) {
			certificateProvider = EmptyCertificateProvider.INSTANCE;
		}
		return certificateProvider;
	}

	/**
	 * Parsed root of the list; every getter reads scheme information and providers from it.
	 */
	private final TrustStatusListType impl;

	private final ILocator locator;

	/**
	 * Complete collection of trusted services for this trustedList
	 */
	private ICertificateProvider servicesCertificateProvider;

	/**
	 * Certificate provider to provide pointed to other trustedList.
	 */
	private ICertificateProvider pointersCertificateProvider;

	/**
	 * Filled on the first getTSLPointers call and returned unchanged after that.
	 */
	private List<ITrustedListPointer> tslPointers;

	/**
	 * Filled on the first getProviders call and returned unchanged after that.
	 */
	private List<ITrustServiceProvider> providers;

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * In contrast to the entire TSL, this trustBase will not deliver any certificate connected to it.
	 */
	private final ITrustBase trustBase = new ITrustBase() {

		// The trust base reuses the list's label, so certificates stamped in lookupCertificates
		// show the operator and territory.
		public String getLabel() {
			return TrustedList.this.getLabel();
		}

		public String getType() {
			return "";
		}

	};

	protected TrustedList(TrustStatusListType impl, ILocator locator) {
		this.impl = impl;
		this.locator = locator;
	}

	/**
	 * A missing provider list gives an empty list; each TSPType is wrapped with a back reference
	 * to this list.
	 */
	protected List<ITrustServiceProvider> basicGetProviders() {
		List<ITrustServiceProvider> result = new ArrayList<>();
		TrustServiceProviderListType trustServiceProviderList = getImpl()
				.getTrustServiceProviderList();
		if (trustServiceProviderList != null) {
			for (TSPType trustServiceProvider : trustServiceProviderList
					.getTrustServiceProvider()) {
				result.add(new TrustServiceProvider(trustServiceProvider, this));
			}
		}
		return result;
	}

	/**
	 * A missing pointers element gives an immutable empty list; otherwise each entry becomes a
	 * TrustedListPointer that keeps a reference to this list.
	 */
	protected List<ITrustedListPointer> basicGetTSLPointers() {
		OtherTSLPointersType pointersToOtherTSL = getImpl().getSchemeInformation()
				.getPointersToOtherTSL();
		if (pointersToOtherTSL == null) {
			return Collections.emptyList();
		}
		List<ITrustedListPointer> result = new ArrayList<>();

		List<OtherTSLPointerType> tslPointers = pointersToOtherTSL.getOtherTSLPointer();
		for (OtherTSLPointerType tslPointer : tslPointers) {
			ITrustedListPointer pointer = new TrustedListPointer(tslPointer, this);
			result.add(pointer);
		}
		return result;
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// Covers both the list's own services and the certificates of all pointers.
		return getCompleteCertificateProvider().containsCertificate(certificate);
	}

	/**
	 * Create a {@link ICertificateProvider} over all trustedlist for a well defined serviceType.
	 */
	protected ICertificateProvider createCertificateProvider(IServiceType serviceType) {

		// The selector is filled only by the cases that fall through to the service lookup; the
		// first three cases return without using it.
		TSPServiceSelector serviceSelector = new TSPServiceSelector();

		// Switching on a String throws NullPointerException if the service type has no URI.
		switch (serviceType.getUri()) {

		// The pseudo-type for everything trusted maps to the complete provider of services plus
		// pointers.
		case "http://uri.obvara.de/TrstSvc/Svctype/trusted":
			return getCompleteCertificateProvider();
		case "http://uri.obvara.de/TrstSvc/Svctype/trustedlist":
		// Both list-issuer types are answered only by the pointers, whose digital identities sign
		// the referenced lists.
		case "http://uri.etsi.org/TrstSvc/Svctype/TLIssuer":

			return getPointersCertificateProvider();
		case "http://uri.obvara.de/TrstSvc/Svctype/qualifiedsignature":

			// A qualified-signature query accepts CA/QC and national root CA/QC services of the
			// ETSI scheme and CA/QC services of the CH scheme.
			serviceSelector.addAcceptableTrustService(ETSIServiceTypes.ST_CA_QC);
			serviceSelector.addAcceptableTrustService(ETSIServiceTypes.ST_NationalRootCA_QC);

			serviceSelector.addAcceptableTrustService(CHServiceTypes.ST_CA_QC);
			break;
		case "http://uri.obvara.de/TrstSvc/Svctype/qualifiedtimestamp":

			// A qualified-timestamp query accepts the TSA/QTST service type of both the ETSI and
			// the CH scheme.
			serviceSelector.addAcceptableTrustService(ETSIServiceTypes.ST_TSA_QTST);

			serviceSelector.addAcceptableTrustService(CHServiceTypes.ST_TSA_QTST);

			break;
		default:
			// Any other type is matched by itself against the services of all providers.
			serviceSelector.addAcceptableTrustService(serviceType);
			break;
		}

		// look for matching services
		Stream<ITSPService> candidateServices = lookupServices(serviceSelector);

		return new ServicesCertificateProvider(candidateServices);
	}

	/**
	 * Create a special {@link ICertificateProvider} for a set of filters.
	 * <p>
	 * For performance reasons, install not all service providers into the result provider, but collect and sort out a
	 * subset of the service providers.
	 * 
	 */
	protected ICertificateProvider createCertificateProvider(IX509CertificateFilter filter) {

		// Only a selector exposes criteria that can narrow the search; any other filter drops to
		// the complete provider at the end.
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			// hasPrivateKey is a Boolean where null means no constraint; an explicit request for
			// private keys gets the empty provider.
			if ((selector.hasPrivateKey() != null) && selector.hasPrivateKey()) {
				return EmptyCertificateProvider.INSTANCE;
			}

			IServiceTypeSelector serviceTypeSelector = selector.getServiceTypeSelector();
			if (serviceTypeSelector != null) {

				// A selector that does not ask for trusted certificates only gets nothing from
				// this list.
				if (!serviceTypeSelector.isTrustedOnly()) {
					return EmptyCertificateProvider.INSTANCE;
				}

				Set<IServiceType> serviceTypes = serviceTypeSelector.getServiceTypes();
				// An empty set of service types means no narrowing, so the complete provider
				// answers.
				if (serviceTypes.isEmpty()) {
					return getCompleteCertificateProvider();
				}

				// We append the certificate providers of all searched service types.
				ICertificateProvider result = null;
				// result starts as null and append receives it on the first pass; for example,
				// qualifiedsignature plus qualifiedtimestamp yields two service providers combined
				// into one.
				for (IServiceType serviceType : serviceTypes) {

					result = CompositeCertificateProvider.append(result, createCertificateProvider(serviceType));
				}

				return result;
			}

		}

		// We can make no assumptions on the filter criteria. So the complete certificateProvider stays.
		return getCompleteCertificateProvider();
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * The complete certificateProvider, containing all services and all available pointers of this trustedList. It
	 * depends on the lazy creation of the services and pointers certificate providers.
	 * 
	 * @return public complete certificate provider
	 */
	protected synchronized ICertificateProvider getCompleteCertificateProvider() {

		// A new composite is built on every call, but the two parts inside it are created once and
		// cached; the lock covers their lazy creation.
		CompositeCertificateProvider certificateProvider = new CompositeCertificateProvider("trustedList-" + getOperatorName());
		certificateProvider.registerCertificateProvider(getServicesCertificateProvider());
		certificateProvider.registerCertificateProvider(getPointersCertificateProvider());

		return certificateProvider;
	}

	@Override
	public Date getDateIssued() {
		// Requires the issue date to be present; it is converted through GregorianCalendar to a
		// Date.
		return getImpl().getSchemeInformation().getListIssueDateTime()
				.toGregorianCalendar().getTime();
	}

	@Override
	public Date getDateNextUpdate() {
		// Null when the list has no next-update element or the element has no date, for example
		// when the list has been closed.
		NextUpdateType nextUpdate = getImpl().getSchemeInformation().getNextUpdate();
		if (nextUpdate == null) {
			return null;
		}
		XMLGregorianCalendar dateTime = nextUpdate.getDateTime();
		if (dateTime == null) {
			return null;
		}
		return dateTime.toGregorianCalendar().getTime();
	}

	@Override
	public TrustStatusListType getImpl() {
		return impl;
	}

	/**
	 * The anchor has no different label, so we use the trustedList name here.
	 */
	public String getLabel() {
		// An empty territory selects the template that uses only the operator name; otherwise both
		// the operator name and the territory fill it.
		if (StringTools.isEmpty(getTerritory())) {
			return Msg.getString("TrustedList.Label", //$NON-NLS-1$
					getOperatorName());
		}
		return Msg.getString("TrustedList.LabelWithTerritory", //$NON-NLS-1$
				getOperatorName(), getTerritory());
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

	@Override
	public String getOperatorName() {
		return LanguageTools.getLocal(getImpl().getSchemeInformation().getSchemeOperatorName());
	}

	/**
	 * Built once under the lock; the cast holds for the TrustedListPointer objects that
	 * basicGetTSLPointers creates.
	 */
	protected synchronized ICertificateProvider getPointersCertificateProvider() {
		if (pointersCertificateProvider == null) {

			CompositeCertificateProvider certificateProvider = new CompositeCertificateProvider("trustedListPointer-" + getOperatorName());
			for (ITrustedListPointer tslPointer : getTSLPointers()) {
				certificateProvider.registerCertificateProvider((ICertificateProvider) tslPointer);

			}

			pointersCertificateProvider = certificateProvider;
		}
		return pointersCertificateProvider;
	}

	@Override
	public List<ITrustServiceProvider> getProviders() {
		// Not synchronized itself; it is initialised under the lock when called from
		// getServicesCertificateProvider.
		if (providers == null) {
			providers = basicGetProviders();
		}
		return providers;
	}

	/**
	 * Built once under the lock; each trust service provider is registered as a certificate
	 * provider of its own.
	 */
	protected synchronized ICertificateProvider getServicesCertificateProvider() {
		if (servicesCertificateProvider == null) {

			CompositeCertificateProvider certificateProvider = new CompositeCertificateProvider("trustServices-" + getOperatorName());
			for (ITrustServiceProvider provider : getProviders()) {
				certificateProvider.registerCertificateProvider((ICertificateProvider) provider);

			}

			servicesCertificateProvider = certificateProvider;
		}
		return servicesCertificateProvider;
	}

	@Override
	public ISignatureContainer getSignatureContainer() throws IOException {
		// Creates a new container from the locator on each call, so the source is read again every
		// time.
		return XMLSignatureContainer.createXMLSignatureContainer(getLocator());
	}

	@Override
	public String getTerritory() {
		return getImpl().getSchemeInformation().getSchemeTerritory();
	}

	/**
	 * Shared trust base instance that lookupCertificates assigns to every certificate it returns.
	 */
	public ITrustBase getTrustBase() {
		return trustBase;
	}

	@Override
	public List<ITrustedListPointer> getTSLPointers() {
		if (tslPointers == null) {
			tslPointers = basicGetTSLPointers();
		}
		return tslPointers;
	}

	/**
	 * Overload the default and return a local {@link ICertificateProvider}.
	 * 
	 * @param filter
	 *            the certificate filter
	 * 
	 * @return An Iterator for all X.509 Certificates matching this {@link IX509CertificateFilter}
	 */
	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {

		// The provider is chosen per query, so a narrowing selector only touches the services of
		// the matching types.
		ICertificateProvider certificateProvider = createCertificateProvider(filter);

		Iterator<IX509Certificate> queryResult = certificateProvider.lookupCertificates(filter);

		Iterator<IX509Certificate> result = new ConversionIterator<IX509Certificate, IX509Certificate>(queryResult) {

			@Override
			protected IX509Certificate createTargetObject(IX509Certificate certificate) {
				// overwrite the inner trustBase by the trustedList signed trustBase.
				TrustBaseTools.setTrustBase(certificate, TrustedList.this.getTrustBase());
				return certificate;
			}

		};
		return result;
	}

	protected Stream<ITSPService> lookupServices(ITSPServiceSelector selector) {
		// Lazily concatenates every provider's matching services, in the order the providers
		// appear in the list.
		return getProviders().stream()
				.flatMap(provider -> provider.lookupServices(selector));
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public String toString() {
		return "TrustedList for " + getTerritory() + " by "
				+ getOperatorName();
	}

}
