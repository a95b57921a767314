/*
 * Runs chip authentication as two ISO 7816 commands. A MANAGE SECURITY ENVIRONMENT selects the
 * CA_ECDH_AES_CBC_CMAC_128 identifier, then a GENERAL AUTHENTICATE carries the given public key.
 * The card's reply is split into a nonce and an authentication token, which stay in fields for the
 * getters. Both are null until generalAuthenticate completes, and no PIN is involved, so the PIN
 * info is null.
 */
package de.obvara.tr3110.eac;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tr3110.asn1.Asn1Tools;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipAuthenticationApplication extends CardApplicationAdapter {

	private static final Logger Log = LoggerFactory
			.getLogger(ChipAuthenticationApplication.class);

	private byte[] nonce;
	private byte[] authenticationToken;

	public ChipAuthenticationApplication() {
		super();
	}

	public void generalAuthenticate(byte[] key) throws CardApplicationException {
		Log.trace("general authenticate");
		// This is Set AT: INS 0x22, P1 0x41, P2 0xA4, with the OID content bytes under tag 0x80.
		// It must come before the GENERAL AUTHENTICATE below, and any failure here, including OID
		// encoding, is wrapped as CardApplicationException.
		try {
			// manage security environment
			byte[] oidBytes = Asn1Tools.getElementContent(new ASN1ObjectIdentifier(
					CaOid.CA_ECDH_AES_CBC_CMAC_128));
			TlvTemplate data = new TlvTemplate();
			data.addElement(new Iso7816BerElement(0x80, oidBytes));
			cmd("general authenticate", 0, 0x22, 0x41, 0xa4, data.getEncoded(), -1);
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}

		//general authenticate
		TlvElement tlvKey = new Iso7816BerElement(0x80,
				EcTools.sanitizeECPointX9Uncompressed(key));
		TlvElement tlvData = new Iso7816BerElement(0x7C, tlvKey.getEncoded());
		ResponseAPDU resp = cmd(null, 0x00, 0x86, 0x00, 0x00, tlvData.getEncoded(), 0);

		byte[] respData = resp.getData();
		try {
			// The outer response tag is not checked. Inside its template, element 0x81 becomes the
			// nonce and element 0x82 the token, and an IOException while parsing is wrapped as
			// CardApplicationException.
			TlvElement respTlv = Iso7816BerElement.parseElement(respData, 0,
					respData.length);
			TlvTemplate dadTlv = respTlv.getTemplate();
			nonce = dadTlv.getElementTagged(0x81).getValue();
			authenticationToken = dadTlv.getElementTagged(0x82).getValue();
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	public byte[] getAuthenticationToken() {
		return authenticationToken;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return ChipAuthenticationApplication.class;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "ChipAuthenticationApp";
	}

	public byte[] getNonce() {
		return nonce;
	}

}
