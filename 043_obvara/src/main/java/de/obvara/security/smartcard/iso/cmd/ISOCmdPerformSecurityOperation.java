package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;

/**
 * default ISO/IEC 7816-8 PERFORM SECURITY OPERATION command (INS 2A); P1 is
 * the tag of the response data, P2 the tag of the command data:
 * <ul>
 * <li>COMPUTE DIGITAL SIGNATURE: 9E 9A</li>
 * <li>DECIPHER: 80 86, data the padding indicator followed by the
 * cryptogram</li>
 * <li>HASH: 90 A0, data the hash code as data object 0x90</li>
 * <li>VERIFY CERTIFICATE: 00 BE</li>
 * </ul>
 */
public class ISOCmdPerformSecurityOperation extends AbstractCmd implements
		ICmdPerformSecurityOperation {

	public static final int PSO_VERIFY_CERTIFICATE = 0xbe;

	public ISOCmdPerformSecurityOperation() {
		super();
	}

	@Override
	public RequestAPDU createComputeDigitalSignature(byte[] signatureObject) {
		return createComputeDigitalSignature(signatureObject, 0);
	}

	/**
	 * @param data
	 *            The data to sign (digest or DigestInfo)
	 * @param responseLength
	 *            The expected signature length, 0 for "as much as available"
	 */
	@Override
	public RequestAPDU createComputeDigitalSignature(byte[] data,
			int responseLength) {
		int le = normalizeLe(data, responseLength);
		RequestAPDU request = new RequestAPDU(getCla(), INS, PSO_CDS,
				PSO_CDS_DATA, data, le, ISOCmdTools.isExtended(data, le));
		request.setLabel(getLabel() + " compute digital signature"); //$NON-NLS-1$
		return request;
	}

	/**
	 * @param data
	 *            The cryptogram
	 * @param paddingIndicator
	 *            The padding indicator byte prefixed to the cryptogram (00
	 *            no further indication)
	 * @param responseLength
	 *            The expected plain text length, 0 for "as much as
	 *            available"
	 */
	@Override
	public RequestAPDU createDecipher(byte[] data, int paddingIndicator,
			int responseLength) {
		// The padding indicator is added in front of the whole cryptogram, so the data is one byte
		// longer. A 256 byte RSA 2048 cryptogram becomes 257 bytes and needs an extended APDU.
		byte[] cryptogram = decipherAddPaddingIndicator(data, 0, data.length,
				paddingIndicator);
		// Le is normalized against the prefixed cryptogram, so the 256 to 0 mapping applies only
		// when the final data still fits a short APDU.
		int le = normalizeLe(cryptogram, responseLength);
		RequestAPDU request = new RequestAPDU(getCla(), INS, PSO_DEC,
				PSO_DEC_P2, cryptogram, le, ISOCmdTools.isExtended(cryptogram,
						le));
		request.setLabel(getLabel() + " decipher"); //$NON-NLS-1$
		return request;
	}

	@Override
	public RequestAPDU createHashUpload(byte[] data) {
		// The hash is wrapped as data object 0x90. For example, a 32 byte hash gives 90 20
		// followed by 32 bytes, 34 bytes in all.
		byte[] dataObject = ISOCmdTools.tlv(PSO_HASH, data);
		// Hash upload is always sent as a short APDU.
		RequestAPDU request = new RequestAPDU(getCla(), INS, PSO_HASH,
				PSO_HASH_UPLOAD, dataObject, false);
		request.setLabel(getLabel() + " hash upload"); //$NON-NLS-1$
		return request;
	}

	@Override
	public RequestAPDU createVerifyCertificate(byte[] certificate) {
		// P1 0 asks for no response data object; the certificate goes in with the
		// verify-certificate tag in P2.
		RequestAPDU request = new RequestAPDU(getCla(), INS, 0,
				PSO_VERIFY_CERTIFICATE, certificate, ISOCmdTools.isExtended(
						certificate, -1));
		request.setLabel(getLabel() + " verify certificate"); //$NON-NLS-1$
		return request;
	}

	/**
	 * The padding indicator followed by {@code length} bytes of {@code data}
	 * from {@code offset}.
	 */
	protected byte[] decipherAddPaddingIndicator(byte[] data, int offset,
			int length, int paddingIndicator) {
		// There is one extra byte at index 0 for the indicator. A null data argument fails with a
		// NullPointerException.
		byte[] result = new byte[length + 1];
		result[0] = (byte) paddingIndicator;
		System.arraycopy(data, offset, result, 1, length);
		return result;
	}

	@Override
	public Class getCommandType() {
		return ICmdPerformSecurityOperation.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "perform security operation"; //$NON-NLS-1$
	}

	/**
	 * Le for an expected response length: 0 (maximum) for none, and 256 in a
	 * short APDU is encoded as 0 as well.
	 */
	protected int normalizeLe(byte[] data, int responseLength) {
		if (responseLength <= 0) {
			return 0;
		}
		// A short Le has one byte, so 256 expected bytes are written as 0. A length above 256
		// stays as it is and makes the APDU extended.
		if (responseLength == 0x100 && !ISOCmdTools.isExtended(data, -1)) {
			return 0;
		}
		return responseLength;
	}
}
