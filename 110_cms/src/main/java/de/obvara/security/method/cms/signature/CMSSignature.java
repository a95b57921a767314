/*
 * Read-only view over a CMS signed-data structure, with each signer addressed by its index in the
 * signer infos. It exposes each signer's algorithms, signature bytes, attributes and the message
 * digest from the signed attributes, and it builds digesters for checking content or signed
 * attributes. The signer certificate is searched first among the embedded certificates and then
 * through the global CertificateProvider. Embedded certificates are converted once and cached, and
 * certificates, CRLs and OCSP responses are also offered as streams for extended validation. Built
 * from encoded bytes, it keeps and returns those bytes; built from a parsed CMS, it produces the
 * DER encoding on demand.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.cms.EncapsulatedContentInfo;
import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.cms.RevocationInfoChoices;
import de.obvara.asn1.cms.SignedAttributes;
import de.obvara.asn1.cms.SignerIdentifier;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.asn1.cms.attr.AttributeContentType;
import de.obvara.asn1.cms.attr.AttributeMessageDigest;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.Certificate;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSSignature implements IExtendedValidationDataSupport {
	private static final Logger Log = LoggerFactory.getLogger(CMSSignature.class);

	/**
	 * Lazily filled cache of converted embedded certificates; it stays null until getCertificates
	 * first completes.
	 */
	private IX509PublicKeyCertificate[] certificates;

	private final CMS cms;

	/**
	 * Holds the original encoding when the object is built from bytes, otherwise null, in which
	 * case getBytes re-encodes the CMS.
	 */
	private byte[] pkcs7Bytes;

	/**
	 * Turns the checked exceptions of the certificate and revocation getters into a logged warning
	 * and an empty stream, so validation consumers see no data instead of a failure.
	 */
	private IExtendedValidationData extendedValidationData = new IExtendedValidationData() {

		@Override
		public Stream<IX509PublicKeyCertificate> getCertificates() {
			try {
				return Arrays.stream(CMSSignature.this.getCertificates());
			} catch (CertificateException | IOException e) {
				Log.warn(e.getMessage(), e);
				return Stream.empty();
			}
		}

		@Override
		public Stream<IX509CRL> getCRLs() {
			try {
				return Arrays.stream(CMSSignature.this.getRevocationInfos().getCRLs());
			} catch (IOException e) {
				Log.warn(e.getMessage(), e);
				return Stream.empty();
			}
		}

		@Override
		public Stream<IOCSPResponse> getOCSPResponses() {
			try {
				return Arrays.stream(CMSSignature.this.getRevocationInfos().getOCSPResponses());
			} catch (IOException e) {
				Log.warn(e.getMessage(), e);
				return Stream.empty();
			}
		}
	};

	public CMSSignature(byte[] pkcs7Bytes) throws IOException {
		super();
		assert pkcs7Bytes != null;
		this.pkcs7Bytes = pkcs7Bytes;
		// Parsing is eager, so malformed bytes make the constructor throw IOException.
		this.cms = ASN1BasedTools.create(CMS.FACTORY, pkcs7Bytes);
	}

	public CMSSignature(CMS cms) {
		super();
		assert cms != null;
		this.cms = cms;
	}

	/**
	 * Turns the signer identifier into a lookup filter. Issuer and serial number take precedence,
	 * and the subject key identifier is used only when no issuer-and-serial form is present.
	 * Returns null when the issuer-and-serial form lacks either part or when neither form exists,
	 * which makes getSignerCertificate skip the provider lookup.
	 */
	protected IX509CertificateFilter createCertificateSelector(SignerIdentifier sid) throws IOException {
		IssuerAndSerialNumber issuerAndSerialNumber = sid.getIssuerAndSerialNumber();
		if (issuerAndSerialNumber != null) {
			X509CertificateSelector selector = new X509CertificateSelector();
			Name issuer = issuerAndSerialNumber.getIssuer();
			CertificateSerialNumber serialNumber = issuerAndSerialNumber.getSerialNumber();
			if (issuer != null && serialNumber != null) {
				selector.setIssuer(issuerAndSerialNumber.getIssuer().getDEREncoded());
				selector.setSerialNumber(issuerAndSerialNumber.getSerialNumber().getValue());
			} else {
				return null;
			}
			return selector;
		}

		SubjectKeyIdentifier subjectKeyIdentifier = sid.getSubjectKeyIdentifier();
		if (subjectKeyIdentifier != null) {
			X509CertificateSelector selector = new X509CertificateSelector();
			selector.setSubjectKeyIdentifier(subjectKeyIdentifier.getDEREncoded());
			return selector;
		}
		return null;
	}

	/**
	 * Returns null when the signer has no signed attributes or no message-digest attribute. The
	 * algorithm comes from getHashAlgorithm, so a signature-algorithm OID in the digest field
	 * resolves to its hash.
	 */
	public IDigest getAttrMessageDigest(int signerInfoId) {
		SignerInfo signerInfo = getSignerInfo(signerInfoId);
		SignedAttributes signedAttrs = signerInfo.getSignedAttrs();
		if (signedAttrs == null) {
			return null;
		}
		AttributeMessageDigest amd = signedAttrs.getMessageDigestAttribut();
		if (amd == null) {
			return null;
		}
		DigestAlgorithm algorithm = getHashAlgorithm(signerInfoId);
		return DigestTools.createDigest(algorithm.getCanonicalName(), amd.getMessageDigest());
	}

	public byte[] getBytes() {
		// Returns the constructor's bytes unchanged when available, so callers get the exact input
		// encoding.
		if (pkcs7Bytes == null) {
			try {
				return getCMS().getDEREncoded();
			} catch (IOException e) {
				return null;
			}
		} else {
			return pkcs7Bytes;
		}
	}

	public IX509PublicKeyCertificate[] getCertificates() throws CertificateException, IOException {
		// The cached array itself is returned, so every caller shares the same array instance.
		if (certificates != null) {
			return certificates;
		}
		List<IX509PublicKeyCertificate> result = new ArrayList<>();
		CertificateSet certificateSet = getCMS().getSignedData().getCertificates();
		// A missing certificate set caches an empty array, so later calls also skip the lookup.
		// Null entries in the set are skipped, and a conversion failure throws before the cache is
		// assigned.
		if (certificateSet == null) {
			certificates = new IX509PublicKeyCertificate[0];
		} else {
			for (int i = 0; i < certificateSet.size(); i++) {
				Certificate cert = certificateSet.get(i);
				if (cert != null) {
					result.add(toX509Cert(cert));
				}
			}
			certificates = result.toArray(new IX509PublicKeyCertificate[result.size()]);
		}
		return certificates;
	}

	public CMS getCMS() {
		return cms;
	}

	/**
	 * Returns null at whichever level is missing: no signed attributes, no content-type attribute,
	 * or no content type value inside it.
	 */
	public String getContentType(int signerInfoId) {
		SignedAttributes sa = getSignerInfo(signerInfoId).getSignedAttrs();
		if (sa == null) {
			return null;
		}
		AttributeContentType attrs = sa.getContentType();
		if (attrs == null) {
			return null;
		}
		ContentType contentType = attrs.getContentType();
		if (contentType == null) {
			return null;
		}
		return contentType.getIdentifier();
	}

	/**
	 * An unmappable digest OID is reported as NoSuchAlgorithmException with the raw OID as its
	 * message.
	 */
	public IDigester getDigester(int signerInfoId) throws NoSuchAlgorithmException {
		AlgorithmSpec<DigestAlgorithm> algorithmSpec = getHashAlgorithmSpec(signerInfoId);
		if (algorithmSpec == null) {
			throw new NoSuchAlgorithmException(getHashAlgorithmOID(signerInfoId));
		}
		return DigestTools.createDigester(algorithmSpec.getAlgorithm().getCanonicalName());
	}

	public IExtendedValidationData getExtendedValidationData() {
		return extendedValidationData;
	}

	@Deprecated
	public DigestAlgorithm getHashAlgorithm(int signerInfoId) {
		// First treats the OID as a digest OID. If that is unknown, it treats the OID as a
		// signature-algorithm OID and looks up the hash part of that algorithm's name. The result
		// is null when both lookups fail.
		String algOID = getHashAlgorithmOID(signerInfoId);
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(algOID);
		if (algorithm != null) {
			return algorithm;
		}
		String hashAlgorithmName = SignatureAlgorithm.getHashAlgorithmName(algOID);
		algorithm = DigestAlgorithm.lookupAlgorithmCanonical(hashAlgorithmName);
		return algorithm;
	}

	public String getHashAlgorithmOID(int signerInfoId) {
		SignerInfo signerInfo = getSignerInfo(signerInfoId);
		return signerInfo.getDigestAlgorithm().getAlgorithm();
	}

	/**
	 * Uses the same two-step lookup as getHashAlgorithm, wraps the result in an AlgorithmSpec, and
	 * returns null when neither step resolves.
	 */
	public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec(int signerInfoId) {
		String algOID = getHashAlgorithmOID(signerInfoId);
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(algOID);
		if (algorithm == null) {
			String hashAlgorithmName = SignatureAlgorithm.getHashAlgorithmName(algOID);

			algorithm = DigestAlgorithm.lookupAlgorithmCanonical(hashAlgorithmName);
		}
		if (algorithm == null) {
			return null;
		} else {
			return new AlgorithmSpec<>(algorithm);
		}
	}

	/**
	 * Unlike getAttrMessageDigest, this does not tolerate missing signed attributes; as there, a
	 * signature OID falls back to the digest part of the signature algorithm name.
	 */
	public IDigest getMessageDigest(SignerInfo signerInfo) {
		SignedAttributes signedAttrs = signerInfo.getSignedAttrs();
		AttributeMessageDigest amd = signedAttrs.getMessageDigestAttribut();
		if (amd == null) {
			return null;
		}
		String algOID = signerInfo.getDigestAlgorithm().getAlgorithm();
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(algOID);
		if (algorithm == null) {
			algorithm = DigestAlgorithm.lookupAlgorithmCanonical(SignatureAlgorithm.getHashAlgorithmName(algOID));
		}
		return DigestTools.createDigest(algorithm.getName(), amd.getMessageDigest());
	}

	public RevocationInfos getRevocationInfos() {
		// Builds a new wrapper on each call over the signed data's revocation choices.
		RevocationInfoChoices choices = getCMS().getSignedData().getCrls();
		return new RevocationInfos(choices);
	}

	public String getSignatureAlgorithmOID(int signerInfoId) {
		SignerInfo signerInfo = getSignerInfo(signerInfoId);
		return signerInfo.getSignatureAlgorithm().getAlgorithm();
	}

	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec(int signerInfoId) {
		String algOID = getSignatureAlgorithmOID(signerInfoId);
		// Unlike the digest lookup there is no fallback, so an unknown signature OID yields null.
		SignatureAlgorithm algorithm = SignatureAlgorithm.lookupAlgorithm(algOID);
		if (algorithm == null) {
			return null;
		} else {
			return new AlgorithmSpec<>(algorithm);
		}
	}

	public byte[] getSignatureBytes(int signerInfoId) {
		SignerInfo signerInfo = getSignerInfo(signerInfoId);
		return signerInfo.getSignature().getBytes();
	}

	public SignedAttributes getSignedAttributes(int signerInfoId) {
		return getSignerInfo(signerInfoId).getSignedAttrs();
	}

	/**
	 * Chooses the digest computed over the signed attributes. For the PSS OID it uses the hash
	 * named in the PSS parameters rather than the signer's digest algorithm field; for every other
	 * OID it defers to getDigester. Missing PSS parameters raise NoSuchAlgorithmException.
	 */
	public IDigester getSignedAttributesDigester(int signerInfoId) throws GeneralSecurityException, IOException {
		SignerInfo signerInfo = getSignerInfo(signerInfoId);
		AlgorithmIdentifier signatureAlgId = signerInfo.getSignatureAlgorithm();
		// RSASSA-PSS: the digest is taken from the algorithm parameters
		if ("1.2.840.113549.1.1.10".equals(signatureAlgId.getAlgorithm())) {
			PSSParameterSpec pssParams = AlgorithmTools.toAlgorithmParameterSpec(signatureAlgId.getParametersEncoded(),"PSS" , PSSParameterSpec.class);
			if (pssParams == null) {
				throw new NoSuchAlgorithmException("RSASSA-PSS without algorithm parameters");
			}
			DigestAlgorithm hashAlgorithm  = DigestAlgorithm.lookupAlgorithm(pssParams.getDigestAlgorithm());
			return DigestTools.createDigester(hashAlgorithm.getCanonicalName());
		}
		return getDigester(signerInfoId);
	}

	public byte[] getSignedContent() {
		EncapsulatedContentInfo contentInfo = getCMS().getSignedData().getEncapContentInfo();
		return contentInfo.getContentBytes();
	}

	public IX509PublicKeyCertificate getSignerCertificate(int signerInfoId)
			throws CertificateException, IOException {

		// Looks first in the certificate set embedded in the CMS, then asks the global certificate
		// provider with a filter derived from the same identifier.
		SignerIdentifier sid = getSignerInfo(signerInfoId).getSid();

		CertificateSet certificateSet = getCMS().getSignedData()
				.getCertificates();
		if (certificateSet != null) {
			try {
				Certificate cert = certificateSet.getCertificate(sid);
				if (cert != null) {
					return toX509Cert(cert);
				}
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException raised while matching within the set is rethrown as
				// CertificateException, without the original cause attached.
				throw new CertificateException("error parsing certificate");
			}
		}

		IX509CertificateFilter signerSelector = createCertificateSelector(sid);
		if (signerSelector != null) {
			CertificateProvider certificateProvider = CertificateProvider.get();

			Iterator<IX509Certificate> iSignerCertificate = certificateProvider
					.lookupCertificates(signerSelector);

			// Only the first provider match is used; any further matches are ignored.
			if (iSignerCertificate.hasNext()) {
				return (IX509PublicKeyCertificate) iSignerCertificate.next();
			}
		}

		return null;
	}

	public SignerInfo getSignerInfo(int index) {
		// Every per-signer accessor goes through this method, indexing the signer infos directly;
		// valid indices run from zero to getSignerInfosSize() minus one.
		return getCMS().getSignedData().getSignerInfos().get(index);
	}

	public int getSignerInfosSize() {
		return getCMS().getSignedData().getSignerInfos().size();
	}

	public UnsignedAttributes getUnsignedAttributes(int signerInfoId) {
		return getSignerInfo(signerInfoId).getUnsignedAttrs();
	}

	public boolean hasSignedContent() {
		// Treats a null content byte array as no encapsulated content.
		return getSignedContent() != null;
	}

	private IX509PublicKeyCertificate toX509Cert(Certificate cert)
			throws IOException, CertificateException {
		// Converts by re-encoding the ASN.1 certificate to DER and parsing it with the shared
		// certificate factory.
		return X509CertificateFactory.get().createPublicKeyCertificate(cert.getDEREncoded());
	}
}
