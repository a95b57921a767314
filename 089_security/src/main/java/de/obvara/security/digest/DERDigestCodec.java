package de.obvara.security.digest;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1ParsingException;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * An encoder/decoder to convert an {@link IDigest} to and from common DER
 * encoding.
 */
public class DERDigestCodec implements de.obvara.tools.digest.DigestTools.IDigestCodec {

	public DERDigestCodec() {
		super();
	}

	@Override
	public IDigest decode(byte[] derBytes) throws IOException {
		try {
			DigestInfo digestInfo = decodeDigestInfo(derBytes);
			String oid = digestInfo.getAlgorithmId().getAlgorithm().getId();
			DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(oid);
			String name = algorithm == null ? oid : algorithm.getName();
			byte[] bytes = digestInfo.getDigest();
			return de.obvara.tools.digest.DigestTools.createDigest(name, bytes);
		} catch (ASN1ParsingException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Decode the bytes from a DER stream and return the corresponding
	 * {@link DigestInfo}.
	 * 
	 * @param derDigestInfo
	 *            the bytes from the DER stream
	 * @return The corresponding {@link DigestInfo}
	 * @throws IOException
	 *             If a problem occurs during reading the stream.
	 */
	protected DigestInfo decodeDigestInfo(byte[] derDigestInfo) throws IOException {
		// Only a top-level SEQUENCE is accepted. Anything else is rejected before DigestInfo tries
		// to interpret it.
		ASN1Primitive object = ASN1Tools.create(derDigestInfo);
		if (object instanceof ASN1Sequence) {
			return new DigestInfo((ASN1Sequence) object);
		}
		throw new IOException("not a valid DigestInfo");
	}

	@Override
	public byte[] encode(IDigest digest) throws IOException {
		// If the name has no known OID, the AlgorithmIdentifier construction below fails and is
		// reported as an invalid OID.
		String oid = DigestAlgorithm.lookupOID(digest.getAlgorithmName());
		try {
			AlgorithmIdentifier aid = new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid));
			return encodeDigestInfo(aid, digest.getBytes());
		} catch (Exception e) {
			throw new IOException("invalid digest algorithm OID " + oid, e);
		}
	}

	/**
	 * Encode the digest into a DigestInfo structure.
	 * 
	 * @param algorithmId
	 *            The encoding {@link AlgorithmIdentifier}.
	 * @param digest
	 *            The digest bytes.
	 * @return The DER encoded digest
	 * @throws IOException
	 *             On parsing failure.
	 */
	protected byte[] encodeDigestInfo(AlgorithmIdentifier algorithmId, byte[] digest)
			throws IOException {
		// use explicit NULL parameters when none are given
		if (algorithmId.getParameters() == null) {
			// Without NULL parameters the encoding would differ byte-for-byte from the usual
			// DigestInfo form used in signatures.
			algorithmId = new AlgorithmIdentifier(algorithmId.getAlgorithm(), DERNull.INSTANCE);
		}
		return ASN1Tools.toByteArray(new ASN1Encodable[] { new DigestInfo(algorithmId, digest) });
	}

}
