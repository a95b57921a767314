/*
 * Wraps a BouncyCastle TSTInfo, the signed content of an RFC 3161 timestamp token, behind
 * ITimestampInfo. parse turns raw bytes into a TSTInfo and hands it to the constructor. The
 * constructor converts the generation time, the message imprint's hash algorithm with its encoded
 * parameters, and the TSA name into Java and project types once, and caches them in fields. Most
 * other getters read the wrapped TSTInfo on each call and return null for absent optional fields,
 * so callers must expect null from many of them.
 */
package de.obvara.security.timestamp.common;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.tools.exception.ExceptionTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.tsp.Accuracy;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.tsp.TSTInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

public class TimestampInfo implements ITimestampInfo {

	/**
	 * Parse the binary data as a TSTInfo structure.
	 */
	public static ITimestampInfo parse(byte[] bytes)
			throws GeneralSecurityException, IOException {
		// The bytes must hold the DER form of a TSTInfo itself; decoding failures surface as the
		// declared checked exceptions.
		ASN1Encodable derTsr = ASN1Tools.create(bytes);
		TSTInfo tstInfo = TSTInfo
				.getInstance(derTsr);
		return new TimestampInfo(tstInfo);
	}

	/**
	 * Set once in the constructor; it is the source for every getter that is not backed by a
	 * cached field.
	 */
	private TSTInfo info;

	private Date genTime;

	/**
	 * Holds the imprint hash algorithm in the project's own AlgorithmIdentifier type. It stays
	 * null when the imprint or its algorithm is absent, or when the factory yields null.
	 */
	private AlgorithmIdentifier imprintAlgorithm;

	/**
	 * Holds the DER encoding of the algorithm parameters and is only assigned when
	 * imprintAlgorithm is non-null.
	 */
	private byte[] imprintAlgorithmParams;

	/**
	 * Holds the TSA name taken from the optional GeneralName field, or null when the token names
	 * no TSA.
	 */
	private X500Principal tsa;

	public TimestampInfo(final TSTInfo tstInfo) throws GeneralSecurityException {
		super();
		info = tstInfo;
		try {
			ASN1GeneralizedTime derTime = info.getGenTime();
			if (derTime != null) {
				genTime = derTime.getDate();
			}
			MessageImprint imprint = info.getMessageImprint();
			if (imprint != null) {
				org.bouncycastle.asn1.x509.AlgorithmIdentifier bcAlg = imprint
						.getHashAlgorithm();
				if (bcAlg != null) {
					// The BouncyCastle identifier is re-encoded to DER so that the project's ASN.1
					// factory can build its own AlgorithmIdentifier from the bytes.
					byte[] alg = imprint.getHashAlgorithm().getEncoded("DER");
					imprintAlgorithm = ASN1BasedTools
							.create(AlgorithmIdentifier.FACTORY, alg);
					if (imprintAlgorithm != null) {
						imprintAlgorithmParams = imprintAlgorithm
								.getParametersEncoded();
					}
				}
			}
			if (info.getTsa() != null) {
				GeneralName gName = ASN1BasedTools.create(
						GeneralName.FACTORY, info.getTsa().getEncoded());
				tsa = CertificateTools.parsePrincipal(gName);
			}
		} catch (ParseException e) {
			// A ParseException from the project factories becomes a GeneralSecurityException
			// without a cause. An IOException becomes a CertificateException that keeps its cause,
			// and both reach callers as GeneralSecurityException.
			throw new GeneralSecurityException(
					"invalid data structure in timestamp!");
		} catch (IOException e) {
			throw new CertificateException("invalid data structure in timestamp!", e);
		}
	}

	@Override
	public BigInteger getAccuracyMicros() {
		// All three accuracy getters read the same optional Accuracy field, and each returns only
		// its own part. A token that states only seconds therefore yields null for millis and
		// micros, not zero.
		Accuracy acc = info.getAccuracy();
		if (acc == null) {
			return null;
		}
		ASN1Integer value = acc.getMicros();
		if (value == null) {
			return null;
		}
		// getPositiveValue reads the encoded integer as unsigned, so a value whose top bit is set
		// is not returned as negative.
		return value.getPositiveValue();
	}

	@Override
	public BigInteger getAccuracyMillis() {
		Accuracy acc = info.getAccuracy();
		if (acc == null) {
			return null;
		}
		ASN1Integer value = acc.getMillis();
		if (value == null) {
			return null;
		}
		return value.getPositiveValue();
	}

	@Override
	public BigInteger getAccuracySeconds() {
		Accuracy acc = info.getAccuracy();
		if (acc == null) {
			return null;
		}
		ASN1Integer value = acc.getSeconds();
		if (value == null) {
			return null;
		}
		return value.getPositiveValue();
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		// Builds a new set of dotted OID strings on each call, empty rather than null when there
		// are no extensions. getNonCriticalExtensionOIDs runs the same loop with the criticality
		// test inverted.
		Set result = new HashSet();
		Extensions extensions = info.getExtensions();
		if (extensions != null) {
			Enumeration e = extensions.oids();
			while (e.hasMoreElements()) {
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) e
						.nextElement();
				Extension ext = extensions.getExtension(oid);
				if (ext != null && ext.isCritical()) {
					result.add(oid.getId());
				}
			}
		}
		return result;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		return info.getEncoded("DER");
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		Extensions extensions = info.getExtensions();
		if (extensions == null) {
			return null;
		}
		// The argument must be a valid dotted OID or the ASN1ObjectIdentifier constructor throws.
		// The result is the DER encoding of the OCTET STRING that wraps the extension value, tag
		// included.
		Extension ext = extensions.getExtension(new ASN1ObjectIdentifier(oid));
		if (ext == null) {
			return null;
		}
		try {
			return ext.getExtnValue().getEncoded("DER");
		} catch (IOException e) {
			// The interface method declares no IOException, so the exception is passed to
			// ExceptionTools.wrap and its result is thrown.
			throw ExceptionTools.wrap(e);
		}
	}

	@Override
	public Date getGenTime() {
		return genTime;
	}

	public TSTInfo getInfo() {
		return info;
	}

	@Override
	public String getMessageImprintAlgorithmName() {
		// Maps the imprint OID to a hash algorithm name. When no name is known, the OID string
		// itself is returned unchanged.
		String algName = SignatureAlgorithm
				.getHashAlgorithmName(getMessageImprintAlgorithmOID());
		if (algName != null) {
			return algName;
		}
		return getMessageImprintAlgorithmOID();
	}

	@Override
	public String getMessageImprintAlgorithmOID() {
		if (imprintAlgorithm == null) {
			return null;
		}
		return imprintAlgorithm.getAlgorithm();
	}

	@Override
	public byte[] getMessageImprintAlgorithmParams() {
		return imprintAlgorithmParams;
	}

	@Override
	public byte[] getMessageImprintHash() {
		MessageImprint imprint = info.getMessageImprint();
		if (imprint == null) {
			return null;
		}
		return imprint.getHashedMessage();
	}

	@Override
	public BigInteger getNonce() {
		ASN1Integer value = info.getNonce();
		if (value == null) {
			return null;
		}
		// Unlike the serial number and the accuracy parts, the nonce uses the signed value of the
		// integer.
		return value.getValue();
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		Set result = new HashSet();
		Extensions extensions = info.getExtensions();
		if (extensions != null) {
			Enumeration e = extensions.oids();
			while (e.hasMoreElements()) {
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) e
						.nextElement();
				Extension ext = extensions.getExtension(oid);
				if (ext != null && !ext.isCritical()) {
					result.add(oid.getId());
				}
			}
		}
		return result;
	}

	@Override
	public Boolean getOrdering() {
		ASN1Boolean value = info.getOrdering();
		if (value == null) {
			return null;
		}
		// Returns null when the ordering field is missing, which callers can tell apart from an
		// explicit false.
		return value.isTrue();
	}

	@Override
	public String getPolicy() {
		ASN1ObjectIdentifier value = info.getPolicy();
		if (value == null) {
			return null;
		}
		return value.getId();
	}

	@Override
	public BigInteger getSerialNumber() {
		ASN1Integer value = info.getSerialNumber();
		if (value == null) {
			return null;
		}
		return value.getPositiveValue();
	}

	@Override
	public X500Principal getTsa() {
		return tsa;
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		Set extensions = getCriticalExtensionOIDs();
		// Every critical extension counts as unsupported here, so a single critical extension of
		// any kind makes this true.
		return extensions != null && !extensions.isEmpty();
	}
}
