/*
 * Wraps a Bouncy Castle basic OCSP response behind the IOCSPResponse interface and turns its ASN.1
 * fields into plain Java values such as dotted OID strings, dates, hex strings and JCA-style
 * algorithm names. The constructor caches the single-response entries once. getSingleResult walks
 * those entries and uses match to find the one whose certificate ID fits a given certificate and
 * its issuer, then wraps it in a SingleResult. match recomputes the issuer name and key hashes
 * with the ID's own digest algorithm, taking the key bytes from getDigesterData. Some accessors
 * log decoding failures and return null instead of throwing.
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
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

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
import java.util.Set;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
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

/**
 * Wrapper class for {@link BasicOCSPResp}.
 */
public class OCSPResponse implements IOCSPResponse, IAdapterSupport {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Used by match to rebuild an issuer key hash: the key is re-parsed as SubjectPublicKeyInfo so
	 * that only the key data, without the algorithm identifier, is returned for hashing.
	 */
	public static byte[] getDigesterData(PublicKey publicKey)
			throws IOException {
		// the hash input is the public key bit string of the encoded key
		ASN1InputStream bin = new ASN1InputStream(publicKey.getEncoded());
		SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(bin
				.readObject());
		return info.getPublicKeyData().getBytes();
	}

	private final BasicOCSPResp resp;

	/**
	 * Entries cached at construction; getSingleResult and isAllCertificatesGood iterate this array
	 * in its original order.
	 */
	private final SingleResp[] responses;

	/**
	 * Create a {@link IOCSPResponse} from a specific {@link BasicOCSPResp}.
	 * 
	 * @param resp
	 *            The {@link BasicOCSPResp} to wrap.
	 */
	public OCSPResponse(BasicOCSPResp resp) {
		this.resp = resp;
		this.responses = resp.getResponses();
	}

	/**
	 * Equality and hashCode both delegate to the wrapped response, so two wrappers around equal
	 * responses are equal and hash alike.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof OCSPResponse)) {
			return false;
		}
		OCSPResponse other = (OCSPResponse) obj;
		return resp.equals(other.resp);
	}

	/**
	 * Only the exact class BasicOCSPResp is offered as an adapter; any other class, even a
	 * supertype such as Object, yields null because the check uses == rather than
	 * isAssignableFrom.
	 */
	public <T> T getAdapter(Class<T> adapter) {
		if (BasicOCSPResp.class == adapter) {
			return adapter.cast(getResp());
		}
		return null;
	}

	public Date getArchiveCutoff() {
		try {
			// The archive cutoff extension is decoded as a GeneralizedTime; an absent extension
			// gives null, and IOException or ParseException are logged at WARN and also give null.
			ASN1GeneralizedTime t = ASN1GeneralizedTime
					.getInstance(CertificateTools
							.getExtensionValue(
									this,
									"1.3.6.1.5.5.7.48.1.6"));
			if (t == null) {
				return null;
			}
			return t.getDate();
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		} catch (ParseException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return null;
	}

	public IX509PublicKeyCertificate[] getCertificates()
			throws CertificateException, IOException {
		return CertificateTools.wrapCertificateHolders(getResp().getCerts());
	}

	public Set<String> getCriticalExtensionOIDs() {
		// Copies the OIDs into a new set as dotted strings, so changes to the result do not touch
		// the response.
		Set<String> result = new HashSet<String>();
		@SuppressWarnings("unchecked")
		Set<ASN1ObjectIdentifier> objectIdentifiers = resp
				.getCriticalExtensionOIDs();
		for (ASN1ObjectIdentifier objectIdentifier : objectIdentifiers) {
			result.add(objectIdentifier.getId());
		}
		return result;
	}

	public byte[] getEncoded() throws IOException {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		return resp.getEncoded();
	}

	public byte[] getExtensionValue(String oidString) {
		try {
			// The result is the DER encoding of the OCTET STRING that holds the value, tag and
			// length included; an absent extension gives null and an encoding failure is rethrown
			// unchecked.
			Extension e = resp.getExtension(new ASN1ObjectIdentifier(oidString));
			if (e == null) {
				return null;
			}
			return e.getExtnValue().getEncoded("DER");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public Object getImpl() {
		return getResp();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		Set<String> result = new HashSet<String>();
		@SuppressWarnings("unchecked")
		Set<ASN1ObjectIdentifier> objectIdentifiers = resp
				.getNonCriticalExtensionOIDs();
		for (ASN1ObjectIdentifier objectIdentifier : objectIdentifiers) {
			result.add(objectIdentifier.getId());
		}
		return result;
	}

	public Date getProducedAt() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		return resp.getProducedAt();
	}

	public String getReponderId() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		RespID rid = resp.getResponderId();
		if (rid == null) {
			return null;
		}
		ResponderID id = rid.toASN1Primitive();
		if (id == null) {
			return null;
		}
		// The responder ID is a tagged choice, and the tag number decides the rendering below.
		ASN1TaggedObject obj = ASN1TaggedObject.getInstance(id
				.toASN1Primitive());
		if (obj == null) {
			return null;
		}
		// Tag 1 holds a name and is returned in X509Name string form; tag 2 holds a key hash and
		// is returned as a hex string; any other tag gives null.
		switch (obj.getTagNo()) {
		case 1:
			X509Name name = X509Name.getInstance(obj.getObject());
			return name.toString();
		case 2:
			DEROctetString octets = (DEROctetString) DEROctetString
					.getInstance(obj.getObject());
			try {
				return HexTools
						.bytesToHexString(ASN1Tools.getASN1OctetStringOctets(octets
								.getEncoded()));
			} catch (IOException e) {
				// An encoding failure of the key hash yields the literal text ??? rather than null
				// or an exception.
				return "???";
			}
		default:
			return null;
		}
	}

	public BasicOCSPResp getResp() {
		return resp;
	}

	public byte[] getSignature() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		return resp.getSignature();
	}

	public String getSignatureAlgorithm() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			return null;
		}
		// The OID is mapped to a name through the provider alias property
		// Alg.Alias.Signature.<oid>: the BC provider is asked first, then every installed provider
		// in order, and if none has an alias the dotted OID string itself is returned.
		String oidString = resp.getSignatureAlgOID().getId();
		// FIXME: we need a better way to obtain "jca"-style names
		String name = Security.getProvider("BC").getProperty(
				"Alg.Alias.Signature." + oidString);
		if (name != null) {
			return name;
		}

		Provider[] p = Security.getProviders();
		for (int i = 0; i != p.length; i++) {
			name = p[i].getProperty("Alg.Alias.Signature." + oidString);
			if (name != null) {
				return name;
			}
		}
		return oidString;
	}

	/**
	 * Return the {@link IOCSPSingleResult} for this certificate or null if the
	 * OCSP response isn't for this certificate
	 */
	public IOCSPSingleResult getSingleResult(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate) {
		// Returns the first entry, in response order, whose certificate ID matches. An entry whose
		// match throws is logged at WARN and skipped, so later entries are still tried.
		if (responses == null) {
			return null;
		}
		for (int i = 0; i < responses.length; i++) {
			SingleResp response = responses[i];
			CertificateID certificateID = response.getCertID();
			try {
				if ((certificateID != null)
						&& match(certificateID, certificate, issuerCertificate)) {
					return new SingleResult(response, certificate);
				}
			} catch (IOException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			} catch (NoSuchAlgorithmException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
		}
		return null;
	}

	public int getVersion() {
		BasicOCSPResp resp = getResp();
		if (resp == null) {
			// When no response is wrapped, version 1 is reported rather than failing.
			return 1;
		}
		return resp.getVersion();
	}

	@Override
	public int hashCode() {
		return resp.hashCode();
	}

	/**
	 * Return <code>true</code> if the OCSP response contains an {@link SingleResp} entry for the given
	 * certificate.
	 */
	public boolean hasStatusOfCertificate(
			IX509Certificate certificate, IX509PublicKeyCertificate issuerCertificate) {
		IOCSPSingleResult singleResult = getSingleResult(certificate, issuerCertificate);
		return singleResult != null;
	}

	public boolean hasUnsupportedCriticalExtension() {
		@SuppressWarnings("unchecked")
		Set<ASN1ObjectIdentifier> critical = resp.getCriticalExtensionOIDs();
		// Every critical extension counts as unsupported here: one or more critical OIDs gives
		// true, while an empty or null set gives false.
		if (critical != null && !critical.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Whether no certificate in the response has an unknown or revoked status.
	 */
	public boolean isAllCertificatesGood() {
		// An absent entry list counts as all good. Any status other than unknown or revoked,
		// including a good status, does not fail the check.
		if (responses == null) {
			return true;
		}
		for (int i = 0; i < responses.length; i++) {
			SingleResp singleResp = responses[i];
			if (singleResp.getCertStatus() instanceof UnknownStatus) {
				return false;
			}
			if (singleResp.getCertStatus() instanceof RevokedStatus) {
				return false;
			}
		}
		return true;
	}
	
	public boolean match(CertificateID certificateID,
			IX509Certificate certificate, IX509PublicKeyCertificate issuerCertificate)
			throws IOException, NoSuchAlgorithmException {
		//
		// Note: we use the passed in certificate for the comparison and not
		// the one included in the response.
		//

		{
			// A serial number missing from the ID skips this check; otherwise it must equal the
			// serial of the certificate passed in.
			BigInteger serialNumber = certificateID.getSerialNumber();
			if (serialNumber != null
					&& !serialNumber.equals(certificate.getSerialNumber())) {
				return false;
			}
		}
		{
			byte[] issuerKeyHash = certificateID.getIssuerKeyHash();
			byte[] issuerNameHash = certificateID.getIssuerNameHash();
			String algorithmOid = certificateID.getHashAlgOID().getId();
			// Hashes without a hash algorithm cannot be recomputed, so the ID is rejected. An OID
			// with no known DigestAlgorithm raises NoSuchAlgorithmException, which getSingleResult
			// logs before moving to the next entry.
			if ((issuerNameHash != null || issuerKeyHash != null)
					&& algorithmOid == null) {
				return false;
			}
			DigestAlgorithm algorithm = DigestAlgorithm
					.lookupAlgorithm(algorithmOid);
			if (algorithm == null) {
				throw new NoSuchAlgorithmException(algorithmOid);
			}
			IDigester digester = DigestTools.createDigester(algorithm
					.getCanonicalName());
			// Each hash present in the ID is compared with a digest computed over the issuer
			// certificate using the same algorithm. An absent hash is not checked, so an ID
			// carrying neither hash matches on serial alone once its algorithm is found.
			if (issuerNameHash != null) {
				IDigest digest = DigestTools.createDigest(
						algorithm.getCanonicalName(), issuerNameHash);
				// The name hash is recomputed over the encoded subject name of the issuer
				// certificate, which must equal the checked certificate's issuer name for the
				// hashes to agree.
				IDigest digest2 = digester.digest(issuerCertificate
						.getSubjectX500Principal().getEncoded());
				if (!digest.equals(digest2)) {
					return false;
				}
			}
			if (issuerKeyHash != null) {
				IDigest digest = DigestTools.createDigest(
						algorithm.getCanonicalName(), issuerKeyHash);
				IDigest digest2 = digester
						.digest(getDigesterData(issuerCertificate.getPublicKey()));
				if (!digest.equals(digest2)) {
					return false;
				}
			}
		}
		return true;
	}

}
