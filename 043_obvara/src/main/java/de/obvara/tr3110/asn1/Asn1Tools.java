package de.obvara.tr3110.asn1;

import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;
import java.util.Calendar;

import org.bouncycastle.asn1.ASN1Encodable;

public class Asn1Tools {

	/**
	 * Return the contents of a ASN value as raw bytes without the enclosing
	 * tag/length information
	 * 
	 * @param value
	 *            The ASN value to be processed
	 * @return The contents of a ASN.1 value
	 * @throws IOException
	 *             In case of a system IO error.
	 */
	public static byte[] getElementContent(ASN1Encodable value)
			throws IOException {
		// Re-encodes the value so the BER parser can strip tag and length; an IOException from
		// encoding is passed on.
		byte[] bytes = value.toASN1Primitive().getEncoded();
		TlvElement temp = Iso7816BerElement.parseElement(bytes, 0, bytes.length);
		return temp.getValue();
	}

    /**
     * Each byte holds one decimal digit, YYMMDD, with the year taken as 20YY. For example digits
     * 2,4,0,3,1,5 give 15 March 2024, stored as month index 2 because Calendar months start at 0.
     * At least six bytes are needed, otherwise an index exception is thrown. Time of day keeps the
     * current clock value.
     */
    public static Calendar parseDate(byte[] dateData) {
        Calendar cal = Calendar.getInstance();
        cal.set(
            Calendar.YEAR,
            2000 + (10 * dateData[0]) + dateData[1]);
        cal.set(
            Calendar.MONTH,
            (10 * dateData[2]) + dateData[3] - 1);
        cal.set(
            Calendar.DATE,
            (10 * dateData[4]) + dateData[5]);
        return cal;
    }
    
	private Asn1Tools() {
	}
}
