package de.obvara.security.method.cms.timestamp;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.timestamp.common.TimestampInfo;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Wraps a CMS signature container as a timestamp token; the timestamp info is parsed from the
 * signed content on first request and then cached.
 */
public class TimestampToken implements ITimestampToken {

	/**
	 * Create a new timestamp token instance from the given CMS data.
	 *
	 * @param cms
	 *            the CMS input data
	 * @return a new timestamp token
	 */
	public static ITimestampToken create(CMS cms) {
		return new TimestampToken(cms);
	}

	/**
	 * Create a new timestamp token instance from the given CMS signature.
	 *
	 * @param signature
	 *            the CMS signature details
	 * @return a new timestamp token
	 */
	public static ITimestampToken create(CMSSignature signature) {
		return new TimestampToken(signature);
	}

	private ITimestampInfo timestampInfo;

	private CMSSignatureContainer signatureContainer;

	/**
	 * Create a new timestamp token from the given CMS input data
	 *
	 * @param cms
	 *            the CMS input data
	 */
	protected TimestampToken(CMS cms) {
		this(new CMSSignatureContainer(cms));
	}

	/**
	 * Create a new timestamp token from the given CMS signature details
	 *
	 * @param signature
	 *            the CMS signature
	 */
	protected TimestampToken(CMSSignature signature) {
		this(new CMSSignatureContainer(signature));
	}

	/**
	 * Create a new timestamp token from the given CMS signature container
	 *
	 * @param container
	 *            the CMS signature container
	 */
	protected TimestampToken(CMSSignatureContainer container) {
		// The container is kept exactly as given, so null is not rejected here and only fails
		// later when it is used.
		super();
		this.signatureContainer = container;
	}

	public byte[] getEncoded() throws IOException {
		return getSignatureContainer().getBytes();
	}

	@Override
	public CMSSignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	@Override
	public ITimestampInfo getTimestampInfo() throws IOException {
		// The parse runs only while the cached value is still null, so a failed parse is tried
		// again on the next call.
		if (timestampInfo == null) {
			try {
				timestampInfo = TimestampInfo.parse(signatureContainer.getSignedContent());
			} catch (GeneralSecurityException e) {
				// Security failures from parsing are rethrown as IOException with the cause
				// attached, so callers only have to handle the one checked type that the interface
				// declares.
				IOException ioe = new IOException();
				ioe.initCause(e);
				throw ioe;
			}
		}
		return timestampInfo;
	}

}
