package de.obvara.security.smartcard.card;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * An ISO 7816-4 command APDU (header, optional data, optional Le), short or extended.
 * <p>
 * The le value is the raw expected length: -1 means "no Le field", 0 means the maximum (256, or
 * 65536 for extended APDUs).
 */
public class RequestAPDU {

	private final int cla;

	private final int ins;

	private final int p1;

	private final int p2;

	private final byte[] data;

	private final int le;

	private boolean extendedApdu;

	private boolean chainedRequest;

	private boolean sensitiveContent;

	private String label;

	private byte[] bytes;

	/**
	 * Parses a complete encoded APDU.
	 */
	public RequestAPDU(byte[] apdu) {
		// Fewer than 4 bytes cannot hold CLA INS P1 P2.
		if (apdu == null || apdu.length < 4) {
			throw new IllegalArgumentException("APDU must hold at least 4 bytes"); //$NON-NLS-1$
		}
		this.cla = apdu[0] & 0xFF;
		this.ins = apdu[1] & 0xFF;
		this.p1 = apdu[2] & 0xFF;
		this.p2 = apdu[3] & 0xFF;
		int len = apdu.length;
		byte[] tempData = null;
		int tempLe = -1;
		boolean ext = false;
		// Short case 2: the single trailing byte is Le, and 00 means 256.
		if (len == 5) {
			tempLe = apdu[4] & 0xFF;
		} else if (len > 5) {
			int b = apdu[4] & 0xFF;
			// A non-zero fifth byte is a short Lc. For example, 00 A4 04 00 02 3F 00 gives two
			// data bytes and no Le; one more byte would be Le.
			if (b != 0) {
				// short Lc
				tempData = Arrays.copyOfRange(apdu, 5, 5 + b);
				if (len == 6 + b) {
					tempLe = apdu[5 + b] & 0xFF;
				}
			} else {
				// A zero fifth byte with more bytes following starts the extended form: 00 and
				// then two length bytes.
				ext = true;
				// Exactly seven bytes is extended case 2: the two bytes are Le, e.g. 00 01 00
				// gives 256.
				if (len == 7) {
					tempLe = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
				} else {
					int lc = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
					tempData = Arrays.copyOfRange(apdu, 7, 7 + lc);
					// Two bytes after the data are the extended Le.
					if (len >= 9 + lc) {
						tempLe = ((apdu[7 + lc] & 0xFF) << 8) | (apdu[8 + lc] & 0xFF);
					}
				}
			}
		}
		this.data = tempData;
		this.le = tempLe;
		this.extendedApdu = ext;
		// The given encoding is kept as is, so getBytes returns exactly these bytes until a setter
		// clears them.
		this.bytes = apdu.clone();
	}

	/**
	 * Case 1: header only.
	 */
	public RequestAPDU(int cla, int ins, int p1, int p2) {
		this(cla, ins, p1, p2, null, -1, false);
	}

	/**
	 * Case 3: header and data.
	 */
	public RequestAPDU(int cla, int ins, int p1, int p2, byte[] data,
			boolean extended) {
		this(cla, ins, p1, p2, data, -1, extended);
	}

	/**
	 * Case 4: header, data and le (-1 for none).
	 */
	public RequestAPDU(int cla, int ins, int p1, int p2, byte[] data, int le,
			boolean extended) {
		this.cla = cla & 0xFF;
		this.ins = ins & 0xFF;
		this.p1 = p1 & 0xFF;
		this.p2 = p2 & 0xFF;
		// An empty array counts as no data, so no Lc is written.
		this.data = (data == null || data.length == 0) ? null : data.clone();
		// -1 means no Le field; any other value is written as given.
		this.le = le;
		// data longer than 255 bytes or le beyond 256 require the extended form
		this.extendedApdu = extended || (this.data != null && this.data.length > 255)
				|| le > 256;
	}

	/**
	 * Case 2: header and le.
	 */
	public RequestAPDU(int cla, int ins, int p1, int p2, int le,
			boolean extended) {
		this(cla, ins, p1, p2, null, le, extended);
	}

	/**
	 * The encoded APDU.
	 */
	public synchronized byte[] getBytes() {
		// The encoding is built lazily and cached; setChainedRequest and setExtendedApdu clear the
		// cache.
		if (bytes == null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Chaining sets bit 5 (0x10) of CLA only in the encoding; getCla still returns the
			// plain value.
			os.write(chainedRequest ? cla | 0x10 : cla);
			os.write(ins);
			os.write(p1);
			os.write(p2);
			if (extendedApdu) {
				if (data != null) {
					// The extended Lc is 00 followed by two length bytes, e.g. 300 data bytes give
					// 00 01 2C.
					os.write(0);
					os.write(data.length >> 8);
					os.write(data.length);
					os.write(data, 0, data.length);
					if (le >= 0) {
						// The extended Le follows as two bytes with no further 00, since Lc
						// already carried it. Only the low bytes are written, so 65536 and 0 both
						// become 00 00.
						os.write(le >> 8);
						os.write(le);
					}
				} else if (le >= 0) {
					// Without data, the extended Le takes three bytes: 00, then the high byte,
					// then the low byte.
					os.write(0);
					os.write(le >> 8);
					os.write(le);
				}
			} else {
				if (data != null) {
					os.write(data.length);
					os.write(data, 0, data.length);
				}
				if (le >= 0) {
					// Only the low byte is written, so le 256 becomes 00, the short form of 256.
					os.write(le);
				}
			}
			bytes = os.toByteArray();
		}
		// Callers get a copy, so the cached encoding cannot be changed from outside.
		return bytes.clone();
	}

	public int getCla() {
		return cla;
	}

	/**
	 * The command data, an empty array if there is none.
	 */
	public byte[] getData() {
		return data == null ? new byte[0] : data.clone();
	}

	public int getIns() {
		return ins;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The raw le value, -1 if there is no Le field.
	 */
	public int getLe() {
		return le;
	}

	/**
	 * The length of the encoded APDU.
	 */
	public int getLength() {
		// Encodes the APDU first if it is not yet cached.
		return getBytes().length;
	}

	public int getP1() {
		return p1;
	}

	public int getP2() {
		return p2;
	}

	public boolean hasData() {
		return data != null;
	}

	public boolean isChainedRequest() {
		return chainedRequest;
	}

	public boolean isExtendedApdu() {
		return extendedApdu;
	}

	public boolean isSensitiveContent() {
		return sensitiveContent;
	}

	/**
	 * Marks this request as one part of a command chain (sets bit 5 of CLA when encoded).
	 */
	public synchronized void setChainedRequest(boolean chainedRequest) {
		this.chainedRequest = chainedRequest;
		this.bytes = null;
	}

	public synchronized void setExtendedApdu(boolean extendedApdu) {
		// Clearing the cache makes even a parsed APDU re-encode from its fields.
		this.extendedApdu = extendedApdu;
		this.bytes = null;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Sensitive requests (e.g. holding a PIN) are not printed with their data.
	 */
	public void setSensitiveContent(boolean sensitiveContent) {
		// This does not touch the cached bytes; only toString reads it.
		this.sensitiveContent = sensitiveContent;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (label != null) {
			sb.append(label).append(' ');
		}
		// Only the header is printed, so neither the data nor Le reaches the logs.
		if (sensitiveContent) {
			sb.append(String.format("%02X %02X %02X %02X ***", cla, ins, p1, p2)); //$NON-NLS-1$
		} else {
			byte[] b = getBytes();
			for (int i = 0; i < b.length; i++) {
				if (i > 0) {
					sb.append(' ');
				}
				sb.append(String.format("%02X", b[i] & 0xFF)); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}
}
