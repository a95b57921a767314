/*
 * Copies certificates, CRLs and OCSP responses from extended validation data into the CMS
 * SignedData of a signature, skipping items the signature already carries. extend builds two lazy
 * suppliers over the SignedData and adds revocation values before certificates. Each supplier
 * fetches the SignedData's set on first use, and only if that set is absent does it create an
 * empty one and attach it, so the structure gains no empty set when every item is already present.
 * Checked exceptions raised inside the forEach lambdas are wrapped there and recovered as an
 * IOException in extend.
 */
package de.obvara.security.method.cms.validation;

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
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.security.method.cms.signature.CMSSignatureEntry;
import de.obvara.security.method.cms.signature.RevocationInfos;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.exception.ExceptionTools;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Supplier;

import org.bouncycastle.asn1.ocsp.OCSPResponse;

/**
 * Extend validation data by adding certificates and revocation infos to the
 * CMS signed data.
 * 
 */
public class CMSValidationDataExtender extends CommonValidationDataExtender<CMSSignatureEntry> {

	/**
	 * Returns a memoizing supplier: the first get() reads or creates the certificate set, and
	 * later calls return the cached instance, so every addition in one run goes to the same set.
	 */
	protected Supplier<CertificateSet> createCertificatesSupplier(final SignedData signedData) {
		return new Supplier<>() {

			private CertificateSet certificates;

			@Override
			public CertificateSet get() {
				if (certificates == null) {
					certificates = signedData.getCertificates();
					if (certificates == null) {
						certificates = CertificateSet.FACTORY.createNew();
						signedData.setCertificates(certificates);
					}
				}
				return certificates;
			}
		};
	}

	/**
	 * Uses the same lazy read-or-create pattern as the certificate supplier, applied to the
	 * SignedData's crls field of revocation info choices.
	 */
	protected Supplier<RevocationInfoChoices> createRevocationInfosSupplier(final SignedData signedData) {
		return new Supplier<>() {

			private RevocationInfoChoices revocationInfoChoices;

			@Override
			public RevocationInfoChoices get() {
				if (revocationInfoChoices == null) {
					revocationInfoChoices = signedData.getCrls();
					if (revocationInfoChoices == null) {
						revocationInfoChoices = RevocationInfoChoices.FACTORY.createNew();
						signedData.setCrls(revocationInfoChoices);
					}
				}
				return revocationInfoChoices;
			}
		};
	}

	@Override
	protected void extend(CMSSignatureEntry entry, IExtendedValidationData validationData) throws IOException {
		CMSSignature cmsSignature = entry.getCmsSignature();
		SignedData signedData = cmsSignature.getCMS().getSignedData();
		Supplier<RevocationInfoChoices> supplierRIC = createRevocationInfosSupplier(signedData);
		Supplier<CertificateSet> supplierCS = createCertificatesSupplier(signedData);
		try {
			extendRevocationValues(supplierRIC, cmsSignature, validationData);
			extendCertificateValues(supplierCS, cmsSignature, validationData);
		} catch (Exception e) {
			// The lambdas wrap their checked exceptions through ExceptionTools.wrapTyped, and the
			// IOException is taken back out of the cause chain here so callers see the declared
			// type.
			throw ExceptionTools.unwrapTypedFromChain(e, IOException.class);
		}
	}

	protected void extendCertificateValues(Supplier<CertificateSet> supplier, CMSSignature cmsSignature,
			IExtendedValidationData validationData) throws IOException, CertificateException {
		// Membership relies on the certificates' equals and hashCode; for example, if the
		// signature holds A and B and the validation data lists A, B and C, only C is re-encoded
		// and added.
		HashSet<IX509PublicKeyCertificate> existingCertificates = new HashSet<IX509PublicKeyCertificate>(
				Arrays.asList(cmsSignature.getCertificates()));
		validationData.getCertificates().forEach(c -> {
			try {
				if (!existingCertificates.contains(c)) {
					// The certificate is parsed again from its encoding into the ASN.1 model type
					// that the CertificateSet stores.
					Certificate certificate = ASN1BasedTools.create(Certificate.FACTORY, c.getEncoded());
					supplier.get().add(certificate);
				}
			} catch (Exception e) {
				// forEach's Consumer cannot throw checked exceptions, so failures are wrapped here
				// and surface through extend.
				throw ExceptionTools.wrapTyped(e, IOException.class);
			}
		});
	}

	protected void extendRevocationValues(Supplier<RevocationInfoChoices> supplier, CMSSignature cmsSignature,
			IExtendedValidationData validationData) throws IOException {
		RevocationInfos revocationInfos = cmsSignature.getRevocationInfos();
		// Existing CRLs and OCSP responses are read once up front, and these sets are not updated
		// as items are added during the loops.
		HashSet<IX509CRL> existingCRLs = new HashSet<IX509CRL>(Arrays.asList(revocationInfos.getCRLs()));
		HashSet<IOCSPResponse> existingOCSPs = new HashSet<IOCSPResponse>(
				Arrays.asList(revocationInfos.getOCSPResponses()));

		validationData.getCRLs().forEach(crl -> {
			try {
				if (!existingCRLs.contains(crl)) {
					CertificateList certificateList = ASN1BasedTools
							.create(CertificateList.FACTORY, crl.getEncoded());
					supplier.get().add(certificateList);
				}
			} catch (Exception e) {
				throw ExceptionTools.wrapTyped(e, IOException.class);
			}
		});

		validationData.getOCSPResponses().forEach(ocsp -> {
			try {
				if (!existingOCSPs.contains(ocsp)) {
					// OCSP responses are not added directly; each one is converted to its ASN.1
					// form and wrapped in a new OCSPRevocationInfo before it goes into the
					// choices.
					OCSPResponse ocspResponse = OCSPTools.asAsn1OcspResponse(ocsp);
					OCSPRevocationInfo ocspRevocationInfo = OCSPRevocationInfo.FACTORY.createNew();
					ocspRevocationInfo.setOCSPResponse(ocspResponse);
					supplier.get().add(ocspRevocationInfo);
				}
			} catch (Exception e) {
				throw ExceptionTools.wrapTyped(e, IOException.class);
			}
		});
	}
}
