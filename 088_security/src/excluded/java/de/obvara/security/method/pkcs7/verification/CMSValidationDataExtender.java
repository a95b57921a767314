/*
 * Writes extended validation data into a PKCS#7 signature's SignedData. CRLs and OCSP responses go
 * into the revocation info choices and certificates into the certificate set, each container being
 * created when it is missing. Items the signature already holds are skipped by checking sets built
 * from its current certificates and revocation infos beforehand.
 */
package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.OCSPRevocationInfo;
import de.obvara.asn1.cms.RevocationInfoChoices;
import de.obvara.asn1.cms.SignedData;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.Certificate;
import de.obvara.asn1.x509.crl.CertificateList;
import de.obvara.security.app.signature.CommonValidationDataExtender;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.ocsp.OCSPResponse;

public class CMSValidationDataExtender extends
		CommonValidationDataExtender<PKCS7SignatureEntry> {

	@Override
	protected void extend(PKCS7SignatureEntry entry, IExtendedValidationData edv)
			throws IOException {
		PKCS7Signature sig = (PKCS7Signature) entry.getPkcs7Signature();
		SignedData signedData = sig.getCMS().getSignedData();
		// The revocation field is created only when there is something to add, so a SignedData
		// without it stays unchanged when the data has no CRLs or responses.
		if (edv.getCRLs().length > 0 || edv.getOCSPResponses().length > 0) {
			RevocationInfoChoices revInfoChoices = signedData.getCrls();
			if (revInfoChoices == null) {
				revInfoChoices = RevocationInfoChoices.FACTORY.createNew();
				signedData.setCrls(revInfoChoices);
			}
			extendRevocationValues(revInfoChoices, sig, edv);
		}
		// The same rule applies to the certificate set: it is created only when the data carries
		// certificates.
		if (edv.getCertificates().length > 0) {
			CertificateSet certSet = signedData.getCertificates();
			if (certSet == null) {
				certSet = CertificateSet.FACTORY.createNew();
				signedData.setCertificates(certSet);
			}
			extendCertificateValues(certSet, sig, edv);
		}
	}

	protected void extendCertificateValues(CertificateSet certificateSet,
			PKCS7Signature sig, IExtendedValidationData edv)
			throws IOException {
		Set<Object> certificates = null;
		try {
			// Membership tests below depend on equals between the signature's certificate objects
			// and those in the validation data.
			certificates = new HashSet<Object>(Arrays.asList(sig
					.getCertificates()));
		} catch (CertificateException ex) {
			throw new IOException(ex);
		}
		try {
			for (IX509PublicKeyCertificate cert : edv.getCertificates()) {
				if (!certificates.contains(cert)) {
					// if already present, don't overwrite
					Certificate cer = ASN1BasedTools.create(Certificate.FACTORY,
							cert.getEncoded());
					// The certificate is added as an ASN.1 structure parsed from its DER encoding,
					// not as the object itself.
					certificateSet.add(cer);
				}
			}
		} catch (CertificateEncodingException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	protected void extendRevocationValues(RevocationInfoChoices revInfos,
			PKCS7Signature sig, IExtendedValidationData edv)
			throws IOException {
		RevocationInfos revInfoSet = sig.getRevocationInfos();
		// Both sets are taken before anything is added and are not updated inside the loops.
		Set<Object> crls = new HashSet<Object>(Arrays.asList(revInfoSet
				.getCRLs()));
		Set<Object> ocsps = new HashSet<Object>(Arrays
				.asList(revInfoSet.getOCSPResponses()));
		try {
			for (IX509CRL crl : edv.getCRLs()) {
				if (!crls.contains(crl)) {
					// if already present, don't overwrite
					CertificateList asn1Crl = ASN1BasedTools.create(CertificateList.FACTORY,
							crl.getEncoded());
					revInfos.add(asn1Crl);
				}
			}
		} catch (CRLException e) {
			throw new IOException(e.getMessage(), e);
		}
		for (IOCSPResponse ocsp : edv.getOCSPResponses()) {
			if (!ocsps.contains(ocsp)) {
				// if already present, don't overwrite
				OCSPResponse asn1OcspResp = OCSPTools
						.asAsn1OcspResponse(ocsp);
				// Each OCSP response is wrapped in an OCSPRevocationInfo entry, because the
				// revocation choices hold it in that form and not as a bare response.
				OCSPRevocationInfo ocspRevInfo = OCSPRevocationInfo.FACTORY
						.createNew();
				ocspRevInfo.setOCSPResponse(asn1OcspResp);
				revInfos.add(ocspRevInfo);
			}
		}
	}

}
