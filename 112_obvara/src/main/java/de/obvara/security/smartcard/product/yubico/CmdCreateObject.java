/*
 * Builds the APDU that creates a key object on the card. createKeyObject packs the key type, the
 * file id bytes and the access-condition element into a template. It wraps that template in a 0x62
 * element and returns it as a labelled request with this class's CLA and INS.
 */
package de.obvara.security.smartcard.product.yubico;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.dataobject.AccessConditions;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleElement;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

/**
 * The create object command is used to create a key on Yubikey cards.
 *
 */
public class CmdCreateObject extends AbstractCmd {

	/**
	 * The class operation code
	 */
	public static final int CLA = 0x80;

	public static final int INS = 0xe0;

	public static final byte KEY_TYPE_RSA = 0x51;

	public static final byte KEY_TYPE_ECDSA = 0x52;

	public static final byte KEY_TYPE_3DES = 0x53;

	@Override
	public int getCla() {
		return CLA;
	}

	@Override
	public Class<?> getCommandType() {
		return CmdCreateObject.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "yubico create object"; //$NON-NLS-1$
	}

	public RequestAPDU createKeyObject(byte keyType, CardFileId file,
			AccessConditions accessConditions) {
		TlvTemplate template = new TlvTemplate();
		// The elements are ordered key type (tag 0x82), file id (tag 0x83), then the access
		// conditions. The outer 0x62 element carries their concatenated encoding as its value.
		template.addElement(new Iso7816SimpleElement(0x82, keyType));
		template.addElement(new Iso7816SimpleElement(0x83, file.getBytes()));
		template.addElement(accessConditions.getElement());
		TlvElement elFcp = new Iso7816SimpleElement(0x62, template.getEncoded());
		// P1 is 0 and P2 is 7. The body is the whole encoded outer element, with its tag and
		// length.
		RequestAPDU request = new RequestAPDU(CLA, INS, 0, 7, //
				elFcp.getEncoded(), false);
		request.setLabel(getLabel());
		return request;
	}
}
