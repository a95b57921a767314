package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.ContentType;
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
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509AttributeCertificate;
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
import de.obvara.tools.yalf.api.ILogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The public api for an abstract cms signer information.
 */
public class PKCS7Signature implements IExtendedValidationDataSupport {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Filled lazily on the first getCertificates call and returned as the same array afterwards.
	 */
	private IX509PublicKeyCertificate[] certificates;

	private final CMS cms;

	private byte[] pkcs7Bytes;

	/**
	 * Never throws: any failure while reading certificates, CRLs or OCSP responses is logged and
	 * answered with an empty array, so validation data may silently be incomplete.
	 */
	private IExtendedValidationData extendedValidationData = new IExtendedValidationData() {

		@Override
		public IX509PublicKeyCertificate[] getCertificates() {
			try {
				return PKCS7Signature.this.getCertificates();
			} catch (CertificateException | IOException e) {
				Log.warn(e.getMessage(), e);
				return new IX509PublicKeyCertificate[0];
			}
		}

		@Override
		public IX509CRL[] getCRLs() {
			try {
				return getRevocationInfos().getCRLs();
			} catch (IOException e) {
				Log.warn(e.getMessage(), e);
				return new IX509CRL[0];
			}
		}

		@Override
		public IOCSPResponse[] getOCSPResponses() {
			try {
				return getRevocationInfos().getOCSPResponses();
			} catch (IOException e) {
				Log.warn(e.getMessage(), e);
				return new IOCSPResponse[0];
			}
		}
	};

	/**
	 * @param pkcs7Bytes
	 *            A byte array representation of a cms structure.
	 * @throws IOException
	 *             in case the parsing of the data fails
	 * 
	 */
	public PKCS7Signature(byte[] pkcs7Bytes) throws IOException {
		super();
		assert pkcs7Bytes != null;
		this.pkcs7Bytes = pkcs7Bytes;
		// Parsing happens eagerly here, so malformed input fails at construction as an
		// IOException.
		this.cms = (CMS) ASN1BasedTools.create(CMS.FACTORY, pkcs7Bytes);
	}

	/**
	 * Built from an already parsed structure, pkcs7Bytes stays null and getBytes re-encodes the
	 * CMS on demand.
	 */
	public PKCS7Signature(CMS cms) {
		super();
		assert cms != null;
		this.cms = cms;
	}

	/**
	 * Create a certificate selector matching <code>sid</code>.
	 * 
	 * @param sid
	 * @return A filter for selecting the signing certificate.
	 */
	protected IX509CertificateFilter createCertificateSelector(SignerIdentifier sid) throws IOException {
		// Issuer and serial number take precedence; the subject key identifier is only consulted
		// when that form is absent.
		IssuerAndSerialNumber issuerAndSerialNumber = sid.getIssuerAndSerialNumber();
		if (issuerAndSerialNumber != null) {
			X509CertificateSelector result = new X509CertificateSelector();
			Name issuer = issuerAndSerialNumber.getIssuer();
			CertificateSerialNumber serialNumber = issuerAndSerialNumber.getSerialNumber();
			// An issuer/serial identifier missing either part yields no selector at all rather
			// than a partial one, even if a subject key identifier is also present.
			if (issuer == null || serialNumber == null) {
				return null;
			}
			result.setIssuer(issuerAndSerialNumber.getIssuer().getDEREncoded());
			result.setSerialNumber(issuerAndSerialNumber.getSerialNumber().getValue());
			return result;
		}
		SubjectKeyIdentifier ski = sid.getSubjectKeyIdentifier();
		if (ski != null) {
			X509CertificateSelector result = new X509CertificateSelector();
			result.setSubjectKeyIdentifier(ski.getDEREncoded());
			return result;
		}

		// Null means the signer cannot be looked up outside the CMS certificate set.
		return null;
	}

	/**
	 * @param index
	 *            The index of the signature to access
	 * 
	 *            The precalculated digest of the content.
	 * @return The precalculated digest of the content.
	 */
	public IDigest getAttrMessageDigest(int index) {
		SignedAttributes signedAttrs = getSignerInfo(index).getSignedAttrs();
		if (signedAttrs != null) {
			AttributeMessageDigest attribute = signedAttrs.getMessageDigestAttribut();
			if (attribute != null) {
				// If the digest OID is not known, getHashAlgorithm returns null and the following
				// line throws a NullPointerException.
				DigestAlgorithm algorithm = getHashAlgorithm(index);
				return DigestTools.createDigest(algorithm.getCanonicalName(), attribute.getMessageDigest());
			}
		}
		return null;
	}

	public byte[] getBytes() {
		// Re-encoding may not reproduce the exact input bytes, which is why the original bytes are
		// kept when available.
		if (pkcs7Bytes == null) {
			try {
				return getCMS().getDEREncoded();
			} catch (IOException e) {
				// An encoding failure is reported as null, not as an exception.
				return null;
			}
		}
		return pkcs7Bytes;
	}

	/**
	 * Before accessing this property make sure that the signature contains
	 * certificates!
	 * 
	 * @return An array of certificates in this signer information object.
	 * @throws IOException
	 *             in case of an error
	 * @throws CertificateException
	 *             in case of an error
	 */
	public IX509PublicKeyCertificate[] getCertificates() throws CertificateException, IOException {
		if (certificates != null) {
			return certificates;
		}
		List<IX509PublicKeyCertificate> certs = new ArrayList<>();
		CertificateSet certificateSet = getCMS().getSignedData().getCertificates();
		// Missing certificate set and empty set both give an empty array, which is cached like any
		// other result.
		if (certificateSet == null) {
			certificates = new IX509PublicKeyCertificate[0];
		} else {
			for (int i = 0; i < certificateSet.size(); i++) {
				Certificate certificate = certificateSet.get(i);
				// Null entries are skipped, so the array can be shorter than the set.
				if (certificate != null) {
					certs.add(toX509Cert(certificate));
				}
			}
			certificates = certs.toArray(new IX509PublicKeyCertificate[certs.size()]);
		}
		return certificates;
	}

	public CMS getCMS() {
		return cms;
	}

	/**
	 * The contentType of the this signer information.
	 * 
	 * @param index
	 *            The index of the signature to access
	 * 
	 * @return the contentType of the CMS bytes.
	 */
	public String getContentType(int index) {
		// Each null along the path means the attribute is absent and results in null, never an
		// exception.
		SignedAttributes signedAttrs = getSignerInfo(index).getSignedAttrs();
		if (signedAttrs == null) {
			return null;
		}
		AttributeContentType attribute = signedAttrs.getContentType();
		if (attribute == null) {
			return null;
		}
		ContentType contentType = attribute.getContentType();
		if (contentType == null) {
			return null;
		}
		return contentType.getIdentifier();
	}

	/**
	 * The digester needed to calculate the <code>digest</code> value of the
	 * content data.
	 * 
	 * @param index
	 *            The index of the signature to access
	 * @return the digester for verifcation.
	 * @throws NoSuchAlgorithmException
	 *             if the digester calculation is not defined.
	 */
	public IDigester getDigester(int index) throws NoSuchAlgorithmException {
		DigestAlgorithm algorithm = getHashAlgorithm(index);
		if (algorithm == null) {
			// The OID is put in the message so the unsupported algorithm can be identified.
			throw new NoSuchAlgorithmException(getHashAlgorithmOID(index));
		}
		return DigestTools.createDigester(algorithm.getCanonicalName());
	}

	@Override
	public IExtendedValidationData getExtendedValidationData() {
		return extendedValidationData;
	}

	/**
	 * @param index
	 *            The index of the signature to access
	 * 
	 *            Answers an instance of HashAlgorithm.
	 * @return The used hash algorithm.
	 */
	public DigestAlgorithm getHashAlgorithm(int index) {
		String oid = getHashAlgorithmOID(index);
		// The OID may name a digest directly or a combined signature algorithm; in the latter case
		// the digest part is derived from the signature algorithm name. Null if neither lookup
		// succeeds.
		DigestAlgorithm result = DigestAlgorithm.lookupAlgorithm(oid);
		if (result == null) {
			result = DigestAlgorithm.lookupAlgorithm(SignatureAlgorithm.getHashAlgorithmName(oid));
		}
		return result;
	}

	/**
	 * @param index
	 *            The index of the signature to access
	 * 
	 * @return The OID of the used hash algorithm.
	 */
	public String getHashAlgorithmOID(int index) {
		return getSignerInfo(index).getDigestAlgorithm().getAlgorithm();
	}

	/**
	 * @param signerInfo
	 *            The signer instance to check against.
	 * @return The messageDigest value of the signed attributes. null if not
	 *         present.
	 */
	public IDigest getMessageDigest(SignerInfo signerInfo) {
		SignedAttributes signedAttrs = signerInfo.getSignedAttrs();
		if (signedAttrs == null) {
			return null;
		}
		AttributeMessageDigest attribute = signedAttrs.getMessageDigestAttribut();
		if (attribute == null) {
			return null;
		}
		// As in getHashAlgorithm, a signature OID falls back to the digest part of the signature
		// algorithm name.
		String oid = signerInfo.getDigestAlgorithm().getAlgorithm();
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(oid);
		if (algorithm == null) {
			algorithm = DigestAlgorithm.lookupAlgorithm(SignatureAlgorithm.getHashAlgorithmName(oid));
		}
		return DigestTools.createDigest(algorithm.getCanonicalName(), attribute.getMessageDigest());
	}

	/**
	 * @return The collection of revocation infos for this instance.
	 */
	public RevocationInfos getRevocationInfos() {
		RevocationInfoChoices revocationInfoChoices = getCMS().getSignedData().getCrls();
		// A new wrapper per call; a null choices value is valid and yields empty results.
		return new RevocationInfos(revocationInfoChoices);
	}

	/**
	 * The signatureAlgorithm used to verfify the authAttrs.
	 * 
	 * @param index
	 *            The index of the signature to access
	 * 
	 * @return The signatureAlgorithm of the instance.
	 */
	public String getSignatureAlgorithm(int index) {
		return getSignerInfo(index).getSignatureAlgorithm().getAlgorithm();
	}

	/**
	 * The PKCS1 <code>signature</code> data of the authAttr structure.
	 * 
	 * @param index
	 *            The index of the signature to access
	 * @return The signed({authAttrs}) digest.
	 */
	public byte[] getSignatureBytes(int index) {
		return getSignerInfo(index).getSignature().getBytes();
	}

	/**
	 * The signed attributes.
	 * 
	 * @param index
	 *            The index of the signature to access
	 * @return signed attributes.
	 */
	public SignedAttributes getSignedAttributes(int index) {
		SignedAttributes signedAttrs = getSignerInfo(index).getSignedAttrs();
		return signedAttrs;
	}

	/**
	 * The digester needed to calculate the <code>digest</code> value of the
	 * signedAttribute data.
	 * 
	 * @param index
	 *            The index of the signature to access
	 * @return the digester for verifcation.
	 * @throws IOException
	 *             if the digester calculation is not defined.
	 * @throws GeneralSecurityException
	 */
	public IDigester getSignedAttributesDigester(int index) throws GeneralSecurityException, IOException {
		// The signed attributes are hashed with the signature's digest, which for most algorithms
		// equals the signer info digest algorithm.
		AlgorithmIdentifier algorithm = getSignerInfo(index).getSignatureAlgorithm();
		// RSASSA-PSS carries its digest algorithm in the signature parameters
		if ("1.2.840.113549.1.1.10".equals(algorithm.getAlgorithm())) {
			PSSParameterSpec params = (PSSParameterSpec) AlgorithmTools.toAlgorithmParameterSpec(
					algorithm.getParametersEncoded(), "PSS", PSSParameterSpec.class);
			if (params == null) {
				throw new NoSuchAlgorithmException("RSASSA-PSS without algorithm parameters");
			}
			// The PSS parameters name the digest, which may differ from the signer info digest
			// algorithm.
			DigestAlgorithm digestAlgorithm = DigestAlgorithm.lookupAlgorithm(params.getDigestAlgorithm());
			return DigestTools.createDigester(digestAlgorithm.getCanonicalName());
		}
		return getDigester(index);

	}

	/**
	 * The signed content represented by this cms signature. This is not the
	 * digest that is signed with the private key.
	 * 
	 * @return The signed content.
	 */
	public byte[] getSignedContent() {
		// Null when the content is detached, which hasSignedContent relies on.
		return getCMS().getSignedData().getEncapContentInfo().getContentBytes();
	}

	/**
	 * The signer certificate represented by this signerinfo.
	 * 
	 * @param index
	 *            The index of the signature to access
	 * 
	 * @return The signer certificate belonging to this signerinfo.
	 * @throws CertificateException
	 *             in case of an error
	 * @throws IOException
	 *             in case of an error
	 */
	public IX509PublicKeyCertificate getSignerCertificate(int index) throws CertificateException, IOException {
		CMS cms = getCMS();
		SignerIdentifier sid = getSignerInfo(index).getSid();
		CertificateSet certificateSet = cms.getSignedData().getCertificates();
		if (certificateSet != null) {
			try {
				// The embedded certificates are searched first; external lookup happens only when
				// none matches.
				Certificate certificate = certificateSet.getCertificate(sid);
				if (certificate != null) {
					return toX509Cert(certificate);
				}
			} catch (IllegalArgumentException e) {
				// A parse error while matching is reported as a certificate error; the original
				// cause is not attached.
				throw new CertificateException("error parsing certificate");
			}
		}
		IX509CertificateFilter certificateSelector = createCertificateSelector(sid);
		if (certificateSelector != null) {
			// Falls back to the globally configured certificate provider; only the first match is
			// used.
			Iterator it = CertificateProvider.get()
					.lookupCertificates(certificateSelector);
			if (it.hasNext()) {
				return (IX509PublicKeyCertificate) it.next();
			}
		}

		// Null when the signer certificate cannot be found anywhere.
		return null;
	}

	public SignerInfo getSignerInfo(int index) {
		// No bounds check here: the index must be below getSignerInfosSize.
		return getCMS().getSignedData().getSignerInfos().get(index);
	}

	public int getSignerInfosSize() {
		return getCMS().getSignedData().getSignerInfos().size();
	}

	/**
	 * The unsigned attributes.
	 * 
	 * @param index
	 *            The index of the signature to access
	 * @return unsigned attributes.
	 */
	public UnsignedAttributes getUnsignedAttributes(int index) {
		return getSignerInfo(index).getUnsignedAttrs();
	}

	/**
	 * @return true if this instance has signed content.
	 */
	public boolean hasSignedContent() {
		return getSignedContent() != null;
	}

	private IX509AttributeCertificate toX509Cert(AttributeCertificate certificate) throws IOException,
			CertificateException {
		ByteArrayInputStream source = new ByteArrayInputStream(certificate.getDEREncoded());
		return X509CertificateFactory.get().createAttributeCertificate(source);
	}

	private IX509PublicKeyCertificate toX509Cert(Certificate certificate) throws IOException, CertificateException {
		ByteArrayInputStream source = new ByteArrayInputStream(certificate.getDEREncoded());
		return X509CertificateFactory.get().createPublicKeyCertificate(source);
	}

}
