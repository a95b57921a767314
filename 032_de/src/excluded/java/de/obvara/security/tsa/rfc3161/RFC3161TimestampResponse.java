/*
 * Holds an RFC 3161 time-stamp response either as DER bytes or as a decoded TimeStampResp, and
 * builds the other form on first request. getEncoded and getTimeStampResp each cache their
 * converted result, so conversion happens at most once. getTimestamp wraps the response's token in
 * a TimestampToken.
 */
package de.obvara.security.tsa.rfc3161;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.rfc3161.TimeStampResp;
import de.obvara.security.method.pkcs7.timestamp.TimestampToken;
import de.obvara.security.timestamp.ITimestamp;

import java.io.IOException;

@SuppressWarnings("all")
public class RFC3161TimestampResponse implements IRFC3161TimestampResponse {
	private byte[] data;

	private TimeStampResp timeStampResp;

	public RFC3161TimestampResponse(byte[] data) {
		super();
		this.data = data;
	}

	public RFC3161TimestampResponse(TimeStampResp timeStampResp) {
		super();
		this.timeStampResp = timeStampResp;
	}

	/**
	 * Returns null when the response was built from a decoded object.
	 */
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

	/**
	 * When built from bytes, the same array passed to the constructor is returned.
	 */
	public byte[] getEncoded() throws IOException {
		if (data == null) {
			data = encode();
		}
		return data;
	}

	public ITimestamp getTimestamp() throws IOException {
		CMS cms = getTimeStampResp().getTimeStampToken();
		return new TimestampToken(cms);
	}

	public TimeStampResp getTimeStampResp() throws IOException {
		if (timeStampResp == null) {
			timeStampResp = decode();
		}
		return timeStampResp;
	}

}
