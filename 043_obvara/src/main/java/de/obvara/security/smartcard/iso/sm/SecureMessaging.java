package de.obvara.security.smartcard.iso.sm;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerInputStream;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Secure messaging according to ISO/IEC 7816-4 clause 6 in the profile of
 * BSI TR-03110 / ICAO Doc 9303 (encrypt-then-MAC with a send sequence
 * counter).
 * <p>
 * Command: the class byte gets bits 0x0C; the command data is padded
 * (ISO/IEC 9797-1 method 2), enciphered and sent as data object 0x87
 * (padding content indicator 01; 0x85 without indicator for odd INS); Le is
 * sent as data object 0x97; data object 0x8E holds the MAC over SSC, the
 * padded header and the padded data objects. The new Le is 00.
 * <p>
 * Response: data objects 0x87 (enciphered data), 0x99 (status word) and 0x8E
 * (MAC over SSC and the padded data objects 0x87/0x99).
 * <p>
 * The send sequence counter (SSC) has the cipher block length and starts with
 * zero; it is incremented before every command and every response. The keys
 * and algorithms come from an {@link IAlgorithmFactory}.
 */
public class SecureMessaging {

	/**
	 * Creates the ciphers and MACs for secure messaging.
	 */
	public interface IAlgorithmFactory {

		/**
		 * A cipher initialized for {@code mode} ({@link Cipher#ENCRYPT_MODE} or
		 * {@link Cipher#DECRYPT_MODE}) with the encryption key and the IV for
		 * the send sequence counter {@code ssc} (e.g. E(K, SSC) for AES, zero
		 * for 3DES), without padding.
		 */
		Cipher createCipher(int mode, byte[] ssc)
				throws GeneralSecurityException;

		/**
		 * A MAC initialized with the MAC key. The send sequence counter is
		 * given for information; {@link SecureMessaging} feeds it as first
		 * block of the MAC input itself.
		 */
		Mac createMac(byte[] ssc) throws GeneralSecurityException;

		/**
		 * The block length of the cipher in bytes (also the length of the
		 * SSC).
		 */
		int getCipherBlockLength();

		/**
		 * The block length of the MAC in bytes (used for padding the MAC
		 * input).
		 */
		int getMacBlockLength();
	}

	public static final int TAG_CRYPTOGRAM_PI = 0x87;

	public static final int TAG_CRYPTOGRAM = 0x85;

	public static final int TAG_PLAIN = 0x81;

	public static final int TAG_LE = 0x97;

	public static final int TAG_STATUS = 0x99;

	public static final int TAG_MAC = 0x8E;

	/**
	 * ISO/IEC 9797-1 padding method 2: 0x80 followed by zero bytes up to a
	 * multiple of {@code blockLength}.
	 */
	public static byte[] pad(byte[] data, int offset, int length,
			int blockLength) {
		// Padding always adds at least one byte: 5 bytes with block 8 give 8, and 8 bytes give 16.
		int padded = ((length / blockLength) + 1) * blockLength;
		byte[] result = new byte[padded];
		System.arraycopy(data, offset, result, 0, length);
		result[length] = (byte) 0x80;
		return result;
	}

	/**
	 * Remove ISO/IEC 9797-1 padding method 2.
	 * 
	 * @throws IOException
	 *             If the padding is wrong
	 */
	public static byte[] unpad(byte[] data) throws IOException {
		int i = data.length - 1;
		// Trailing zeros are stripped, then a 0x80 must follow; empty or all-zero data is
		// rejected.
		while (i >= 0 && data[i] == 0) {
			i--;
		}
		if (i < 0 || (data[i] & 0xff) != 0x80) {
			throw new IOException("invalid secure messaging padding"); //$NON-NLS-1$
		}
		return Arrays.copyOf(data, i);
	}

	private IAlgorithmFactory algorithmFactory;

	/**
	 * MACs are cut to this many leading bytes, or kept whole when shorter.
	 */
	private int checksumLength = 8;

	private byte[] ssc;

	public SecureMessaging() {
		super();
	}

	public SecureMessaging(IAlgorithmFactory algorithmFactory) {
		super();
		setAlgorithmFactory(algorithmFactory);
	}

	protected byte[] computeMac(byte[] input) throws GeneralSecurityException {
		Mac mac = getAlgorithmFactory().createMac(ssc.clone());
		// The MAC input is SSC followed by the input, padded as one piece to the MAC block length.
		byte[] padded = pad(concat(ssc, input), 0, ssc.length + input.length,
				getAlgorithmFactory().getMacBlockLength());
		byte[] full = mac.doFinal(padded);
		return Arrays.copyOf(full, Math.min(getChecksumLength(), full.length));
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	public IAlgorithmFactory getAlgorithmFactory() {
		return algorithmFactory;
	}

	/**
	 * The length of the cryptographic checksum (MAC) in bytes (default 8).
	 */
	public int getChecksumLength() {
		return checksumLength;
	}

	/**
	 * A copy of the current send sequence counter.
	 */
	public byte[] getSendSequenceCounter() {
		if (ssc == null) {
			initSsc();
		}
		return ssc.clone();
	}

	protected void incrementSsc() {
		if (ssc == null) {
			initSsc();
		}
		// Big-endian increment with carry: ... 00 FF becomes ... 01 00; all FF wraps to zero.
		for (int i = ssc.length - 1; i >= 0; i--) {
			ssc[i]++;
			if (ssc[i] != 0) {
				break;
			}
		}
	}

	protected void initSsc() {
		// Needs the factory to be set; the counter starts at zero with the cipher block length.
		ssc = new byte[getAlgorithmFactory().getCipherBlockLength()];
	}

	/**
	 * Reset the send sequence counter to zero.
	 */
	public void reset() {
		// Reinitialized lazily, so the first wrap after this uses SSC 1.
		ssc = null;
	}

	public void setAlgorithmFactory(IAlgorithmFactory algorithmFactory) {
		this.algorithmFactory = algorithmFactory;
		this.ssc = null;
	}

	public void setChecksumLength(int checksumLength) {
		this.checksumLength = checksumLength;
	}

	/**
	 * Unwrap a secure messaging response: check the MAC, decipher the data and
	 * take the status word from data object 0x99 if present.
	 * 
	 * @param response
	 *            The response of the card
	 * @return The plain response
	 * @throws GeneralSecurityException
	 *             If the MAC is wrong or the cryptographic operations fail
	 * @throws IOException
	 *             If the response is no valid secure messaging response
	 */
	public ResponseAPDU unwrap(ResponseAPDU response)
			throws GeneralSecurityException, IOException {
		// Counted before anything is checked, so the counter advances once per response even when
		// the response is returned unchanged.
		incrementSsc();
		byte[] data = response.getData();
		if (data == null || data.length == 0) {
			// error status without secure messaging data objects (e.g. 6987,
			// 6988)
			return response;
		}
		ByteArrayOutputStream macInput = new ByteArrayOutputStream();
		TlvElement cryptogram = null;
		TlvElement plain = null;
		TlvElement status = null;
		TlvElement mac = null;
		Iso7816BerInputStream is = new Iso7816BerInputStream(data, 0,
				data.length);
		TlvElement element;
		// The MAC input keeps the objects in the order received; 0x8E itself and unknown even tags
		// are left out.
		while ((element = is.readElement()) != null) {
			switch (element.getIdentifier()) {
			case TAG_CRYPTOGRAM_PI:
			case TAG_CRYPTOGRAM:
				// If several cryptograms come, the last one is deciphered, but all of them enter
				// the MAC input.
				cryptogram = element;
				macInput.writeBytes(element.getEncoded());
				break;
			case TAG_PLAIN:
				plain = element;
				macInput.writeBytes(element.getEncoded());
				break;
			case TAG_STATUS:
				status = element;
				macInput.writeBytes(element.getEncoded());
				break;
			case TAG_MAC:
				mac = element;
				break;
			default:
				// other data objects (with odd tag) are part of the MAC input
				if ((element.getIdentifier() & 0x01) != 0) {
					macInput.writeBytes(element.getEncoded());
				}
				break;
			}
		}
		// A response with data but no MAC is rejected before anything is deciphered.
		if (mac == null) {
			throw new GeneralSecurityException(
					"secure messaging response without checksum"); //$NON-NLS-1$
		}
		byte[] expected = computeMac(macInput.toByteArray());
		// Unequal lengths also fail, so the card's MAC must have the truncated length.
		if (!MessageDigest.isEqual(expected, mac.getValue())) {
			throw new GeneralSecurityException(
					"secure messaging checksum wrong"); //$NON-NLS-1$
		}
		byte[] plainData = new byte[0];
		if (cryptogram != null) {
			byte[] value = cryptogram.getValue();
			int offset = 0;
			if (cryptogram.getIdentifier() == TAG_CRYPTOGRAM_PI) {
				// Only padding content indicator 01 is accepted.
				if (value.length == 0 || value[0] != 0x01) {
					throw new IOException(
							"unsupported padding content indicator"); //$NON-NLS-1$
				}
				offset = 1;
			}
			// The IV comes from the counter as incremented for this response.
			Cipher cipher = getAlgorithmFactory().createCipher(
					Cipher.DECRYPT_MODE, ssc.clone());
			byte[] deciphered = cipher.doFinal(value, offset, value.length
					- offset);
			plainData = unpad(deciphered);
		} else if (plain != null) {
			plainData = plain.getValue();
		}
		int sw1 = response.getSw1();
		int sw2 = response.getSw2();
		// The status in 0x99 replaces the outer status word only when it is exactly two bytes.
		if (status != null && status.getLength() == 2) {
			sw1 = status.getValueAt(0) & 0xff;
			sw2 = status.getValueAt(1) & 0xff;
		}
		return new ResponseAPDU(plainData, sw1, sw2);
	}

	/**
	 * Wrap a plain command into a secure messaging command.
	 * 
	 * @param request
	 *            The plain command
	 * @return The protected command
	 * @throws GeneralSecurityException
	 *             If the cryptographic operations fail
	 */
	public RequestAPDU wrap(RequestAPDU request)
			throws GeneralSecurityException {
		// After reset, commands use odd counter values 1, 3, ... and responses even ones, provided
		// every wrap is followed by one unwrap.
		incrementSsc();
		// the MAC covers the class byte as sent, with the command chaining bit
		int cla = (request.getCla() & 0xf0) | 0x0c | (request.isChainedRequest() ? 0x10 : 0);
		int ins = request.getIns();
		int p1 = request.getP1();
		int p2 = request.getP2();
		byte[] data = request.getData();
		int le = request.getLe();
		boolean extended = request.isExtendedApdu();

		ByteArrayOutputStream dataObjects = new ByteArrayOutputStream();
		if (data != null && data.length > 0) {
			int blockLength = getAlgorithmFactory().getCipherBlockLength();
			byte[] padded = pad(data, 0, data.length, blockLength);
			Cipher cipher = getAlgorithmFactory().createCipher(
					Cipher.ENCRYPT_MODE, ssc.clone());
			byte[] enciphered = cipher.doFinal(padded);
			// Even INS puts indicator 01 before the cryptogram in 0x87; odd INS uses 0x85 without
			// it.
			if ((ins & 0x01) == 0) {
				byte[] value = new byte[enciphered.length + 1];
				value[0] = 0x01;
				System.arraycopy(enciphered, 0, value, 1, enciphered.length);
				dataObjects.writeBytes(new Iso7816BerElement(TAG_CRYPTOGRAM_PI,
						value).getEncoded());
			} else {
				dataObjects.writeBytes(new Iso7816BerElement(TAG_CRYPTOGRAM,
						enciphered).getEncoded());
			}
		}
		if (le >= 0) {
			byte[] leBytes;
			// One byte for short Le, so 256 is sent as 00; two bytes when extended or above 256.
			if (extended || le > 0x100) {
				leBytes = new byte[] { (byte) (le >> 8), (byte) le };
			} else {
				leBytes = new byte[] { (byte) le };
			}
			dataObjects.writeBytes(new Iso7816BerElement(TAG_LE, leBytes)
					.getEncoded());
		}
		// The header is padded on its own, e.g. CLA INS P1 P2 80 00 00 00 for an 8-byte MAC block.
		byte[] header = pad(new byte[] { (byte) cla, (byte) ins, (byte) p1,
				(byte) p2 }, 0, 4, getAlgorithmFactory().getMacBlockLength());
		byte[] dos = dataObjects.toByteArray();
		// Without data objects the MAC covers the padded header alone.
		byte[] macInput = dos.length == 0 ? header : concat(header, dos);
		byte[] mac = computeMac(macInput);
		dataObjects.writeBytes(new Iso7816BerElement(TAG_MAC, mac).getEncoded());
		byte[] protectedData = dataObjects.toByteArray();
		// More than 255 bytes of protected data need extended length.
		boolean protectedExtended = extended || protectedData.length > 0xff;
		// The new Le is 0; the requested length travels in 0x97.
		RequestAPDU result = new RequestAPDU(cla, ins, p1, p2, protectedData,
				0, protectedExtended);
		result.setLabel(request.getLabel() + " (SM)"); //$NON-NLS-1$
		result.setSensitiveContent(request.isSensitiveContent());
		result.setChainedRequest(request.isChainedRequest());
		return result;
	}
}
