/*
 * Drives terminal authentication on a card. The setters store certificates, an authority
 * reference, optional auxiliary data and an ephemeral key, and perform reads them all. perform
 * builds a chain from the authority reference and has the card verify each certificate in chain
 * order. It then sends Set AT built from the last certificate and the X coordinate of the
 * ephemeral key. getChallenge and externalAuthenticate each send their own command separately.
 */
package de.obvara.tr3110.eac;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tr3110.asn1.Asn1Tools;
import de.obvara.tr3110.asn1.CardVerifiableCertificate;
import de.obvara.tr3110.asn1.CertificateReference;
import de.obvara.tr3110.common.CommonTools;

import java.io.IOException;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.util.Arrays;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalAuthenticationApplication extends CardApplicationAdapter {

	private static final Logger Log = LoggerFactory
			.getLogger(TerminalAuthenticationApplication.class);

	/**
	 * These are handed with certificationAuthority to buildCertificateChain, so perform needs both
	 * set first.
	 */
	private List<CardVerifiableCertificate> cvCertificates;
	private CertificateReference certificationAuthority;

	/**
	 * When this is non-null, perform parses it as one TLV element and inserts it between the 0x83
	 * and 0x91 elements. A parse failure surfaces as CardApplicationException.
	 */
	private byte[] auxiliaryData;
	private byte[] ephemeralPublicKey;
	private byte[] challenge;

	public TerminalAuthenticationApplication() {
		super();
	}

	/**
	 * This is Set DST: P1 0x81, P2 0xB6, with the authority reference under tag 0x83, so the PSO
	 * verify that follows uses that reference.
	 */
	protected ResponseAPDU cmdMseVerifyDst(CertificateReference ref)
			throws CardApplicationException {
		Iso7816BerElement element = new Iso7816BerElement(0x83, ref.getEncoded());
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		RequestAPDU req = cmd.createRaw(0x81, 0xb6, element.getEncoded());
		return sendRequest(cmd, req);
	}

	protected ResponseAPDU cmdPsoVerifyCertificate(byte[] data)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		RequestAPDU req = cmd.createVerifyCertificate(data);
		return sendRequest(cmd, req);
	}

	/**
	 * Takes an uncompressed point (prefix byte, X, Y of equal length) and returns X alone. For a
	 * 65-byte point, numLength is (65 - 1) / 2 = 32, and bytes 1 to 32 are copied. The prefix
	 * value is not checked.
	 */
	protected byte[] compress(byte[] encoded) throws IOException {
		int offset = 1; // yes, for us the prefix byte.

		int numLength = (encoded.length - offset) / 2;

		byte[] xEnc = new byte[numLength];
		System.arraycopy(encoded, offset, xEnc, 0, xEnc.length);
		return xEnc;
	}

	public void externalAuthenticate(byte[] signature)
			throws CardApplicationException {
		Log.trace("external authenticate");
		// The signature goes out unchanged as the data of INS 0x82. This method does not read the
		// cached challenge.
		cmd("external authenticate", 0, 0x82, 0, 0, signature, -1);
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	public byte[] getAuxiliaryData() {
		return auxiliaryData;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return TerminalAuthenticationApplication.class;
	}

	public CertificateReference getCertificationAuthority() {
		return certificationAuthority;
	}

	public byte[] getChallenge() throws CardApplicationException {
		// GET CHALLENGE (INS 0x84, 8 bytes expected) is sent only once, and later calls return the
		// cached array. Arrays.copyOf fixes the length at 8, truncating longer data and
		// zero-padding shorter data.
		if (challenge == null) {
			ResponseAPDU resp = cmd("get challenge", 0, 0x84, 0, 0, null, 8);
			challenge = Arrays.copyOf(resp.getData(), 8);
		}
		return challenge;
	}

	public List<CardVerifiableCertificate> getCvCertificates() {
		return cvCertificates;
	}

	public byte[] getEphemeralPublicKey() {
		return ephemeralPublicKey;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "TerminalAuthenticationApp";
	}

	public void perform() throws CardApplicationException {
		List<CardVerifiableCertificate> chain = CommonTools.buildCertificateChain(
				cvCertificates, getCertificationAuthority());

		// Each step selects the issuing authority's reference with Set DST, then submits the
		// certificate right after.
		for (CardVerifiableCertificate cvcert : chain) {
			CertificateReference ref = cvcert.getCertificateBody()
					.getCertificationAuthorityReference();
			Log.debug("TA verify using " + ref);

			cmdMseVerifyDst(ref);

			byte[] body;
			try {
				body = cvcert.getCertificateBody().getDEREncoded();
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
			byte[] signature = cvcert.getSignatureEncoded();
			// For example, a 200-byte body and a 70-byte signature give 270 bytes, with the
			// signature starting at index 200.
			byte[] data = new byte[body.length + signature.length];
			System.arraycopy(body, 0, data, 0, body.length);
			System.arraycopy(signature, 0, data, body.length, signature.length);
			cmdPsoVerifyCertificate(data);
		}

		// The last chain element is taken as the terminal certificate, so the chain must not be
		// empty.
		CardVerifiableCertificate terminalCertificate = chain.get(chain.size() - 1);
		try {
			ASN1ObjectIdentifier oid = terminalCertificate.getCertificateBody()
					.getPublicKey().getIdentifierOID();
			byte[] oidBytes = Asn1Tools.getElementContent(oid);
			CertificateReference chr = terminalCertificate.getCertificateBody()
					.getCertificateHolderReference();

			// The ephemeral key must be set before perform, because compress reads its length.
			byte[] cpk = compress(getEphemeralPublicKey());
			TlvTemplate data = new TlvTemplate();
			// The Set AT data goes in the order 0x80 key OID content, 0x83 holder reference,
			// optional auxiliary element, then 0x91 X coordinate, and is sent with INS 0x22, P1
			// 0x81, P2 0xA4.
			data.addElement(new Iso7816BerElement(0x80, oidBytes));
			data.addElement(new Iso7816BerElement(0x83, chr.getEncoded()));

			if (getAuxiliaryData() != null) {
				data.addElement(Iso7816BerElement.parseElement(getAuxiliaryData(), 0,
						getAuxiliaryData().length));
			}
			data.addElement(new Iso7816BerElement(0x91, cpk));

			cmd("manage security environment, set AT", 0, 0x22, 0x81, 0xa4,
					data.getEncoded(), -1);
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	public void setAuxiliaryData(byte[] auxiliaryData) {
		this.auxiliaryData = auxiliaryData;
	}

	public void setCertificationAuthority(
			CertificateReference certificationAuthorityReference) {
		certificationAuthority = certificationAuthorityReference;
	}

	public void setCvCertificates(List<CardVerifiableCertificate> certificates) {
		cvCertificates = certificates;
	}

	public void setEphemeralPublicKey(byte[] ephemeralPublicKey) {
		// The key is converted once here, so compress in perform receives the form produced by
		// sanitizeECPointX9Uncompressed.
		this.ephemeralPublicKey = EcTools.sanitizeECPointX9Uncompressed(ephemeralPublicKey);
	}

}
