/*
 * Holds fixed arrays of CRLs, OCSP responses and certificates. Each getter returns a new stream
 * over its array, in array order.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;

import java.util.Arrays;
import java.util.stream.Stream;

public class ExtendedValidationData implements IExtendedValidationData {

	private final IX509CRL[] crls;

	private final IOCSPResponse[] ocsps;

	private final IX509PublicKeyCertificate[] certificates;

	public ExtendedValidationData(
			IX509CRL[] pCrls,
			IOCSPResponse[] pOcsps,
			IX509PublicKeyCertificate[] pCertificates) {
		super();
		// These checks run only when assertions are enabled; without them a null array is stored
		// and its getter throws a NullPointerException from Arrays.stream.
		assert (pCrls != null);
		assert (pOcsps != null);
		assert (pCertificates != null);
		// The arrays are stored as given, not copied, so later changes to them appear in the
		// streams.
		this.crls = pCrls;
		this.ocsps = pOcsps;
		this.certificates = pCertificates;
	}

	@Override
	public Stream<IX509PublicKeyCertificate> getCertificates() {
		return Arrays.stream(certificates);
	}

	@Override
	public Stream<IX509CRL> getCRLs() {
		return Arrays.stream(crls);
	}

	@Override
	public Stream<IOCSPResponse> getOCSPResponses() {
		return Arrays.stream(ocsps);
	}
}
