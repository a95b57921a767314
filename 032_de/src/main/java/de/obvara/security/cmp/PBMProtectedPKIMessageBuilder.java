/*
 * Protects CMP messages with a password-based MAC. createPKIMessage draws a random 8-byte salt for
 * each message. It records the salt, the hash algorithm, 1024 iterations and the MAC algorithm in
 * the header's protection algorithm. It then builds the header and computes the MAC over the
 * header and body bytes, keyed by the shared secret.
 */
package de.obvara.security.cmp;

import java.io.IOException;
import java.security.SecureRandom;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.PBMParameter;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class PBMProtectedPKIMessageBuilder extends CommonPKIMessageBuilder {

	private String senderKeyId;

	private String sharedSecret;

	public PBMProtectedPKIMessageBuilder() {
		super();
	}

	public PBMProtectedPKIMessageBuilder(String senderKeyId, String sharedSecret) {
		super();
		this.senderKeyId = senderKeyId;
		this.sharedSecret = sharedSecret;
	}

	@Override
	public PKIMessage createPKIMessage(PKIHeaderBuilder headerBuilder,
			PKIBody body) throws CMPException {
		String hashOid = "1.3.14.3.2.26"; //$NON-NLS-1$
		String pbmOid = "1.2.840.113549.2.7"; //$NON-NLS-1$
		int iterationCount = 1024;
		byte[] salt = new byte[8];
		// A new salt per message gives a different MAC each time for the same secret and body; the
		// salt travels in the header's parameters.
		new SecureRandom().nextBytes(salt);

		PBMParameter pbmParameter = new PBMParameter(salt,
				new AlgorithmIdentifier(new ASN1ObjectIdentifier(hashOid)),
				iterationCount, new AlgorithmIdentifier(new ASN1ObjectIdentifier(
						pbmOid)));

		headerBuilder.setProtectionAlg(new AlgorithmIdentifier(
				CMPObjectIdentifiers.passwordBasedMac, pbmParameter));

		// The sender key id is optional and is sent as the bytes of the string.
		if (getSenderKeyId() != null) {
			headerBuilder.setSenderKID(new DEROctetString(getSenderKeyId()
					.getBytes()));
		}

		// The header is built only after the protection algorithm and key id are set, because the
		// MAC covers the header bytes.
		PKIHeader header = headerBuilder.build();

		byte[] protectedBytes;
		try {
			protectedBytes = getProtectedBytes(header, body);
		} catch (IOException e) {
			throw new CMPException(e);
		}

		// The shared secret must be set before building, as its bytes are the MAC key.
		byte[] pmacValue = CMPClient.calculateMac(protectedBytes, pbmParameter,
				getSharedSecret().getBytes());

		DERBitString bitStrPmacValue = new DERBitString(pmacValue);

		return new PKIMessage(header, body, bitStrPmacValue);
	}

	public String getSenderKeyId() {
		return senderKeyId;
	}

	public String getSharedSecret() {
		return sharedSecret;
	}

	public void setSenderKeyId(String senderKeyId) {
		this.senderKeyId = senderKeyId;
	}

	public void setSharedSecret(String sharedSecret) {
		this.sharedSecret = sharedSecret;
	}

}
