/*
 * Holds an RFC3161 timestamp response given either as encoded bytes or as a parsed TimeStampResp,
 * and derives the other form lazily the same way. getTimestamp goes through getTimeStampResp, so a
 * response built from bytes is decoded there. Its CMS token is then wrapped as an ITimestampToken.
 */
package de.obvara.security.tsa.rfc3161;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.rfc3161.TimeStampResp;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.timestamp.ITimestampToken;

import java.io.IOException;

/**
 * A basic implementation for {@link IRFC3161TimestampResponse}
 * 
 */
public class RFC3161TimestampResponse implements IRFC3161TimestampResponse {

	private byte[] data;

	private TimeStampResp timeStampResp;

	public RFC3161TimestampResponse(byte[] data) {
		this.data = data;
	}

	public RFC3161TimestampResponse(TimeStampResp timeStampResp) {
		this.timeStampResp = timeStampResp;
	}

	protected TimeStampResp decode() throws IOException {
		if (data == null) {
			return null;
		}
		return TimeStampResp.FACTORY.create(ASN1Tools.create(data));
	}

	protected byte[] encode() throws IOException {
		if (timeStampResp == null) {
			return null;
		}
		return timeStampResp.getDEREncoded();
	}

	public byte[] getEncoded() throws IOException {
		if (data == null) {
			data = encode();
		}
		return data;
	}

	public ITimestampToken getTimestamp() throws IOException {
		// This needs the response to have been built from non-null input, because getTimeStampResp
		// returns null when neither bytes nor a TimeStampResp was given.
		CMS cms = getTimeStampResp().getTimeStampToken();
		// A new token wrapper is created on each call, while the response it wraps stays cached.
		return TimestampToken.create(cms);
	}

	public TimeStampResp getTimeStampResp() throws IOException {
		if (timeStampResp == null) {
			timeStampResp = decode();
		}
		return timeStampResp;
	}
}
