/*
 * Holds an RFC3161 timestamp request given either as encoded bytes or as a parsed TimeStampReq,
 * and derives the other form only when it is first asked for. The derived value is stored in its
 * field and reused by later calls, so each form is computed once if it is not null.
 */
package de.obvara.security.tsa.rfc3161;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.rfc3161.TimeStampReq;

import java.io.IOException;

/**
 * 
 * A basic implementation of {@link IRFC3161TimestampRequest}
 * 
 */
public class RFC3161TimestampRequest implements IRFC3161TimestampRequest {

	public static final String FORMAT = "RFC3161";

	private byte[] data;

	private TimeStampReq timeStampReq;

	public RFC3161TimestampRequest(byte[] data) {
		this.data = data;
	}

	public RFC3161TimestampRequest(TimeStampReq timeStampReq) {
		this.timeStampReq = timeStampReq;
	}

	protected TimeStampReq decode() throws IOException {
		if (data == null) {
			return null;
		}
		// Reads the bytes into a generic ASN.1 object first, which the TimeStampReq factory then
		// turns into the typed request.
		return TimeStampReq.FACTORY.create(ASN1Tools.create(data));
	}

	protected byte[] encode() throws IOException {
		if (timeStampReq == null) {
			return null;
		}
		return timeStampReq.getDEREncoded();
	}

	public byte[] getEncoded() throws IOException {
		// If the request was built from null, encode also gives null, so every call tries again
		// and returns null.
		if (data == null) {
			data = encode();
		}
		return data;
	}

	public String getFormat() {
		return FORMAT;
	}

	public TimeStampReq getTimeStampReq() throws IOException {
		if (timeStampReq == null) {
			timeStampReq = decode();
		}
		return timeStampReq;
	}
}
