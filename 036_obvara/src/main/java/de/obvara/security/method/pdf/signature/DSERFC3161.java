package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.device.IDevice;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

/**
 * Implements the PDF DSEncoding for document time stamp signatures using the
 * "/ETSI.RFC3161" sub filter encoding.
 * 
 * 
 */
public class DSERFC3161 extends CommonPDDocumentSignatureEncoder {

	/**
	 * Store strategy for document timestamps: the Contents value is an RFC 3161 timestamp token
	 * over the document digest.
	 */
	private class StoreSignatureField extends StoreSignatureFieldEncoded {
		/** "ETSI.RFC3161" */
		private COSName CN_ETSI_RFC3161 = COSName.constant("ETSI.RFC3161");

		/** Fixed size reserved for the timestamp token. */
		private static final int CONTENT_SIZE = 16 * 1024;

		public StoreSignatureField() {
		}

		@Override
		protected int getApproximatedContentSize() {
			return CONTENT_SIZE;
		}

		@Override
		protected IDevice getDevice() {
			return getTimestampService().getDevice();
		}

		@Override
		protected String getObjectLabel() {
			return "Timestamp";
		}

		@Override
		public COSName getSubFilterName() {
			return CN_ETSI_RFC3161;
		}

		@Override
		protected ISignatureData signByteRange(PDSignatureByteRange byteRange)
				throws SecurityApplicationException, IOException {
			//
			// 7. digest over the document stream, according to the ByteRange,
			// then prepare and initialise the timestamp request
			//
			byte[] documentBytes = StreamTools.getBytes(byteRange);
			// The timestamp covers the digest of the byte range, using the digester passed in at
			// construction.
			IDigest digest = getDigester().digest(documentBytes);
			// create the request
			ITimestampResponse timestampResponse = getTimestampService()
					.createTimestamp(new PlainTimestampRequest(digest));
			ITimestampToken timestamp = timestampResponse.getTimestamp();
			return SignatureData.create(timestamp.getEncoded());
		}
	}

	private IDigester digester;

	private final ITimestampCreator timestampService;

	public DSERFC3161(IDigester digester, ITimestampCreator timestampService) {
		super();
		this.digester = digester;
		this.timestampService = timestampService;
	}

	@Override
	protected IStoreSignatureField createStoreSignatureField() {
		return new StoreSignatureField();
	}

	/**
	 * Return the configured message digester
	 * 
	 * @return The {@link IDigester} instance.
	 */
	public IDigester getDigester() {
		return digester;
	}

	/**
	 * The configured ITimestampCreator
	 * 
	 * @return The {@link ITimestampCreator} instance.
	 */
	public ITimestampCreator getTimestampService() {
		return timestampService;
	}
}
