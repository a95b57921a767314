package de.obvara.security.smartcard.card;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A card's answer to reset, parsed after ISO 7816-3: TS, T0, interface bytes (TAi, TBi, TCi,
 * TDi), historical bytes and the optional check byte TCK.
 */
public class ATR {

	private static String hex(byte[] bytes, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(String.format("%02X", bytes[i] & 0xFF)); //$NON-NLS-1$
		}
		return sb.toString();
	}

	private final byte[] bytes;

	private int ts;

	private int t0;

	private byte[] interfaceBytes = new byte[0];

	private byte[] historicalBytes = new byte[0];

	private int tck = -1;

	private final StringBuilder detail = new StringBuilder();

	public ATR(byte[] bytes) {
		// Copied, so later changes to the caller's array do not change this ATR; null is treated
		// as empty.
		this.bytes = bytes == null ? new byte[0] : bytes.clone();
		parse();
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	public byte[] getHistoricalBytes() {
		return historicalBytes.clone();
	}

	/**
	 * All interface bytes TA1, TB1, ... TDn in the order they appear.
	 */
	public byte[] getInterfaceBytes() {
		return interfaceBytes.clone();
	}

	/**
	 * The check byte, -1 if absent.
	 */
	public int getTck() {
		return tck;
	}

	public int getT0() {
		return t0;
	}

	public int getTs() {
		return ts;
	}

	protected void parse() {
		if (bytes.length < 2) {
			// With fewer than two bytes only TS is taken; T0 stays 0 and every other part stays
			// empty.
			ts = bytes.length > 0 ? bytes[0] & 0xFF : 0;
			return;
		}
		ts = bytes[0] & 0xFF;
		t0 = bytes[1] & 0xFF;
		detail.append("TS = ").append(String.format("%02X", ts)).append("<br>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		detail.append("T0 = ").append(String.format("%02X", t0)) //$NON-NLS-1$ //$NON-NLS-2$
				.append(" (historical bytes: ").append(t0 & 0x0F).append(")<br>"); //$NON-NLS-1$ //$NON-NLS-2$
		// The low nibble of T0 is the number of historical bytes, and the high nibble flags which
		// of TA1..TD1 follow. For example, T0 = 0x8F means 15 historical bytes and only TD1.
		int k = t0 & 0x0F;
		int y = t0 >> 4;
		int pos = 2;
		int i = 1;
		boolean protocolOtherThanT0 = false;
		ByteArrayOutputStream ifs = new ByteArrayOutputStream();
		while (true) {
			int td = -1;
			String[] names = { "TA", "TB", "TC", "TD" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			for (int bit = 0; bit < 4; bit++) {
				if ((y & (1 << bit)) != 0) {
					// A truncated ATR stops reading. Since TD is the last bit checked, td stays -1
					// and the outer loop ends.
					if (pos >= bytes.length) {
						break;
					}
					int b = bytes[pos++] & 0xFF;
					ifs.write(b);
					detail.append(names[bit]).append(i).append(" = ") //$NON-NLS-1$
							.append(String.format("%02X", b)).append("<br>"); //$NON-NLS-1$ //$NON-NLS-2$
					if (bit == 3) {
						td = b;
					}
				}
			}
			if (td < 0) {
				break;
			}
			// A TD that names any protocol other than T=0 means a TCK byte follows.
			if ((td & 0x0F) != 0) {
				protocolOtherThanT0 = true;
			}
			y = td >> 4;
			i++;
		}
		interfaceBytes = ifs.toByteArray();
		// Clipped at the end of the array, so a short ATR gives fewer historical bytes instead of
		// an exception.
		int end = Math.min(bytes.length, pos + k);
		historicalBytes = Arrays.copyOfRange(bytes, pos, end);
		detail.append("historical bytes = ").append(hex(historicalBytes, " ")).append("<br>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		pos = end;
		// TCK is read only if a protocol other than T=0 was announced; otherwise any trailing byte
		// is ignored.
		if (protocolOtherThanT0 && pos < bytes.length) {
			tck = bytes[pos] & 0xFF;
			detail.append("TCK = ").append(String.format("%02X", tck)).append("<br>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * The ATR as upper case hex without separators, e.g. "3B8F8001...".
	 */
	public String print() {
		return hex(bytes, ""); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ATR && Arrays.equals(bytes, ((ATR) obj).bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public String toString() {
		return hex(bytes, " "); //$NON-NLS-1$
	}

	/**
	 * The structure of the ATR as HTML lines.
	 */
	public String toStringDetail() {
		return "<html>ATR = " + toString() + "<br>" + detail + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
