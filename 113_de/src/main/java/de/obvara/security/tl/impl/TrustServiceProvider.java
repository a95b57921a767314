/*
 * Wraps one trust service provider entry of a trusted list. TSPService objects are built from the
 * entry once, on first use, each holding this provider, through which their handles reach the
 * trusted list. Certificate lookups and membership checks go to a CompositeCertificateProvider
 * that registers every service, built once under a lock and then reused.
 */
package de.obvara.security.tl.impl;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.tl.ITSPService;
import de.obvara.security.tl.ITSPServiceSelector;
import de.obvara.security.tl.ITrustServiceProvider;
import de.obvara.security.tl.ITrustedList;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.etsi.uri._02231.v2.TSPServicesListType;
import org.etsi.uri._02231.v2.TSPType;

public class TrustServiceProvider implements ITrustServiceProvider, ICertificateProvider {
	private final TSPType impl;

	private final ITrustedList trustedList;

	private List<ITSPService> services;

	private ICertificateProvider certificateProvider;

	public TrustServiceProvider(TSPType impl, ITrustedList trustedList) {
		this.impl = impl;
		this.trustedList = trustedList;
	}

	/**
	 * An entry without a TSPServices element yields an empty list; each service entry becomes a
	 * new TSPService that holds this provider.
	 */
	protected List<ITSPService> basicGetServices() {
		TSPServicesListType tspServicesList = getImpl().getTSPServices();
		if (tspServicesList == null) {
			return Collections.emptyList();
		}
		return tspServicesList.getTSPService().stream()
				.map(service -> new TSPService(service, this)).collect(
						Collectors.toList());
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		return getCertificateProvider().containsCertificate(certificate);
	}

	/**
	 * The cast of each service to ICertificateProvider holds for TSPService, which implements both
	 * interfaces. The composite is named "trustService-" plus the provider name and is assigned to
	 * the field only after every service is registered.
	 */
	protected synchronized ICertificateProvider getCertificateProvider() {
		if (certificateProvider == null) {
			CompositeCertificateProvider certificateProvider = new CompositeCertificateProvider(
					"trustService-" + getName());
			for (ITSPService service : getServices()) {
				certificateProvider.registerCertificateProvider((ICertificateProvider) service);
			}
			this.certificateProvider = certificateProvider;
		}
		return certificateProvider;
	}

	@Override
	public TSPType getImpl() {
		return impl;
	}

	@Override
	public String getName() {
		return LanguageTools.getLocal(getImpl().getTSPInformation()
				.getTSPName());
	}

	/**
	 * Cached after the first call without locking, so the composite provider and lookupServices
	 * work on the same service objects.
	 */
	@Override
	public List<ITSPService> getServices() {
		if (services == null) {
			services = basicGetServices();
		}
		return services;
	}

	@Override
	public String getTradeName() {
		return LanguageTools.getLocal(getImpl().getTSPInformation()
				.getTSPTradeName());
	}

	@Override
	public ITrustedList getTrustedList() {
		return trustedList;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		return getCertificateProvider().lookupCertificates(filter);
	}

	@Override
	public Stream<ITSPService> lookupServices(ITSPServiceSelector selector) {
		return getServices().stream().filter(selector);
	}

	@Override
	public String toString() {
		return "TrustServiceProvider " + getName();
	}
}
