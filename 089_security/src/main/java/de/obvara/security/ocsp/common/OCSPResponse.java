/*
 * Wraps a Bouncy Castle BasicOCSPResp and exposes it as an IOCSPResponse, reading times,
 * signature, responder id and extensions straight from the wrapped object. The per-certificate
 * entries are fetched once in the constructor and cached, and getSingleResult,
 * hasStatusOfCertificate and isAllCertificatesGood all scan that cached array. Finding a
 * certificate's entry goes through match, which compares the entry's serial number, issuer name
 * hash and issuer key hash. The key hash is computed over the bytes that getDigesterData extracts
 * from the issuer's public key.
 */
package de.obvara.security.ocsp.common;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.hex.HexTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OCSPResponse implements IOCSPResponse, IAdapterSupport {

	private static final Logger Log = LoggerFactory
			.getLogger(OCSPResponse.class);

	/**
	 * Parses the key's encoding as a SubjectPublicKeyInfo and returns only the public key bits,
	 * without the algorithm identifier. These bits are what match hashes to compare against an
	 * entry's issuer key hash.
	 */
	public static byte[] getDigesterData(PublicKey key) throws IOException {
		ASN1Encodable obj = ASN1Tools.create(key.getEncoded());
		SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(obj);
		ASN1BitString bitString = info.getPublicKeyData();
		return bitString.getBytes();
	}

	private final BasicOCSPResp resp;

	/**
	 * Holds the entries of resp cached at construction; the scanning methods read this array and
	 * do not query resp again.
	 */
	private final SingleResp[] responses;

	/**
	 * resp must be non-null, because its entries are read right away.
	 */
	public OCSPResponse(BasicOCSPResp resp) {
		this.resp = resp;
		this.responses = resp.getResponses();
	}

	/**
	 * Equality and hashCode both delegate to the wrapped response, so two wrappers of equal
	 * responses are equal and hash alike.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof OCSPResponse)) {
			return false;
		}
		OCSPResponse otherResponse = (OCSPResponse) other;
		return resp.equals(otherResponse.resp);
	}

	/**
	 * Only BasicOCSPResp is supported as an adapter type; any other class yields null.
	 */
	public <T> T getAdapter(Class<T> clazz) {
		if (BasicOCSPResp.class == clazz) {
			return (T) getResp();
		}
		return null;
	}

	/**
	 * Decodes the extension under the given OID as a GeneralizedTime. A null extension value makes
	 * getInstance return null, and so does this method. IO or parse failures are logged and also
	 * give null.
	 */
	@Override
	public Date getArchiveCutoff() {
		try {
			ASN1Primitive derCutoff = CertificateTools.getExtensionValue(this, "1.3.6.1.5.5.7.48.1.6");
			ASN1GeneralizedTime cutoff = ASN1GeneralizedTime
					.getInstance(derCutoff);
			if (cutoff == null) {
				return null;
			}
			return cutoff.getDate();
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
		} catch (ParseException e) {
			Log.warn(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificates()
			throws CertificateException, IOException {
		return CertificateTools.wrapCertificateHolders(getResp().getCerts());
	}

	/**
	 * Converts each OID to its dotted string form in a new set on every call;
	 * getNonCriticalExtensionOIDs does the same for non-critical ones.
	 */
	@Override
	public Set<String> getCriticalExtensionOIDs() {
		Set<String> result = new HashSet<String>();
		for (Iterator<ASN1ObjectIdentifier> i = resp.getCriticalExtensionOIDs()
				.iterator(); i.hasNext();) {
			ASN1ObjectIdentifier oid = i.next();
			result.add(oid.getId());
		}
		return result;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		return resp.getEncoded();
	}

	/**
	 * Returns the DER encoding of the extension's OCTET STRING value, still wrapped as the
	 * X509Extension contract expects, or null when the extension is absent. IO failures are
	 * rethrown as whatever ExceptionTools.wrap returns.
	 */
	@Override
	public byte[] getExtensionValue(String oid) {
		try {
			Extension extension = resp.getExtension(new ASN1ObjectIdentifier(
					oid));
			if (extension == null) {
				return null;
			}
			return extension.getExtnValue().getEncoded("DER");
		} catch (IOException e) {
			throw ExceptionTools.wrap(e);
		}
	}

	public Object getImpl() {
		return getResp();
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		Set<String> result = new HashSet<String>();
		for (Iterator<ASN1ObjectIdentifier> i = resp
				.getNonCriticalExtensionOIDs().iterator(); i.hasNext();) {
			ASN1ObjectIdentifier oid = i.next();
			result.add(oid.getId());
		}
		return result;
	}

	@Override
	public Date getProducedAt() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		return resp.getProducedAt();
	}

	/**
	 * Renders the responder id by its tag. Tag 1 holds a name, returned in X.500 string form; tag
	 * 2 holds a key hash. Any other tag, or a missing id at any step, gives null.
	 */
	@Override
	public String getReponderId() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		RespID respID = resp.getResponderId();
		if (respID == null) {
			return null;
		}
		ResponderID responderID = respID.toASN1Primitive();
		if (responderID == null) {
			return null;
		}

		ASN1TaggedObject tagged = ASN1TaggedObject
				.getInstance(responderID.toASN1Primitive());
		if (tagged == null) {
			return null;
		}
		switch (tagged.getTagNo()) {
		case 1:
			X509Name name = X509Name.getInstance(tagged.getBaseObject());
			return name.toString();
		case 2:
			DEROctetString octets = (DEROctetString) DEROctetString
					.getInstance(tagged.getBaseObject());
			byte[] keyHash = octets.getOctets();
			// Key-hash responder ids are rendered as hex.
			return HexTools.bytesToHexString(keyHash);
		default:
			return null;
		}
	}

	public BasicOCSPResp getResp() {
		return resp;
	}

	@Override
	public byte[] getSignature() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		return resp.getSignature();
	}

	/**
	 * Maps the signature algorithm OID to a name through the providers' alias properties. It asks
	 * the BC provider first and then every installed provider in order. If no provider has an
	 * alias, the dotted OID string itself is returned.
	 */
	@Override
	public String getSignatureAlgorithm() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		String oid = resp.getSignatureAlgOID().getId();

		Provider prov = Security.getProvider("BC");
		// The BC provider may not be installed, in which case the search falls through to the full
		// provider list.
		String algName = prov == null ? null : prov.getProperty("Alg.Alias.Signature." + oid);

		if (algName != null) {
			return algName;
		}
		Provider[] provs = Security.getProviders();

		for (int i = 0; i != provs.length; i++) {
			algName = provs[i].getProperty("Alg.Alias.Signature." + oid);
			if (algName != null) {
				return algName;
			}
		}

		return oid;
	}

	/**
	 * Returns a result for the first entry whose CertificateID matches. An entry whose check
	 * throws is logged and skipped, so a later entry can still match. Null means no entry matched
	 * or there are no entries.
	 */
	@Override
	public IOCSPSingleResult getSingleResult(IX509Certificate certificate,
			IX509PublicKeyCertificate issuer) {
		if (responses == null) {
			return null;
		}
		for (int i = 0; i < responses.length; i++) {
			SingleResp resp = responses[i];
			CertificateID id = resp.getCertID();
			try {
				if (id != null && match(id, certificate, issuer)) {
					// The result keeps the queried certificate, because the entry itself carries
					// only hashes and a serial number.
					return new SingleResult(resp, certificate);
				}
			} catch (IOException e) {
				Log.warn(e.getMessage(), e);
			} catch (NoSuchAlgorithmException e) {
				Log.warn(e.getMessage(), e);
			}
		}
		return null;
	}

	@Override
	public int getVersion() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return 1;
		}
		return resp.getVersion();
	}

	@Override
	public int hashCode() {
		return resp.hashCode();
	}

	/**
	 * True exactly when getSingleResult finds a matching entry for this certificate and issuer.
	 */
	public boolean hasStatusOfCertificate(IX509Certificate certificate,
			IX509PublicKeyCertificate issuer) {
		return getSingleResult(certificate, issuer) != null;
	}

	/**
	 * Every critical extension counts as unsupported, so this is true whenever the response marks
	 * any extension critical.
	 */
	@Override
	public boolean hasUnsupportedCriticalExtension() {
		Set extns = resp.getCriticalExtensionOIDs();
		if (extns != null && !extns.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * True when there are no entries at all. Returns false at the first entry whose status is
	 * unknown or revoked, so only responses whose entries are all good pass.
	 */
	public boolean isAllCertificatesGood() {
		if (responses == null) {
			return true;
		}
		for (int i = 0; i < responses.length; i++) {
			SingleResp resp = responses[i];
			if (resp.getCertStatus() instanceof UnknownStatus
					|| resp.getCertStatus() instanceof RevokedStatus) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks each identifying part that the CertificateID carries, and skips any part that is
	 * absent instead of failing the match. A hash algorithm that DigestAlgorithm cannot resolve
	 * throws NoSuchAlgorithmException, which getSingleResult logs.
	 */
	public boolean match(CertificateID id, IX509Certificate certificate,
			IX509PublicKeyCertificate issuer) throws IOException,
			NoSuchAlgorithmException {
		BigInteger serial = id.getSerialNumber();

		// Die CertID ist immer optional, also kann null matchen
		if (serial != null
				&& !serial.equals(certificate.getSerialNumber())) {
			return false;
		}
		byte[] issuerKeyHash = id.getIssuerKeyHash();
		byte[] issuerNameHash = id.getIssuerNameHash();
		String hashAlgOID = id.getHashAlgOID().getId();
		// Hash-Daten ohne Hash-Algorithmus koennen nicht geprueft werden
		if ((issuerNameHash != null || issuerKeyHash != null)
				&& hashAlgOID == null) {
			return false;
		}
		// Resolves the OID to a canonical algorithm; its name drives both the reference digests
		// built from the stored hashes and the digester that recomputes them.
		DigestAlgorithm algorithm = DigestAlgorithm
				.lookupAlgorithmCanonical(hashAlgOID);
		if (algorithm == null) {
			throw new NoSuchAlgorithmException(hashAlgOID);
		}
		IDigester digester = DigestTools.createDigester(algorithm.getName());
		// The stored name hash must equal a digest of the issuer's DER-encoded subject name, which
		// ties the entry to that issuer by name.
		if (issuerNameHash != null) {
			IDigest refDigest = DigestTools.createDigest(algorithm.getName(),
					issuerNameHash);
			IDigest providedDigest = digester.digest(issuer
					.getSubjectX500Principal().getEncoded());
			if (!refDigest.equals(providedDigest)) {
				return false;
			}
		}
		// The stored key hash must equal a digest of the issuer's public key bits. For a SHA-1
		// CertificateID, for example, both sides are 20-byte digests.
		if (issuerKeyHash != null) {
			IDigest refDigest = DigestTools.createDigest(algorithm.getName(),
					issuerKeyHash);
			byte[] key = getDigesterData(issuer.getPublicKey());
			IDigest providedDigest = digester.digest(key);
			if (!refDigest.equals(providedDigest)) {
				return false;
			}
		}
		return true;
	}
}
