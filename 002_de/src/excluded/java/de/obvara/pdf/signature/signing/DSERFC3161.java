/*
 * Builds a PDF document timestamp. The nested field store digests the signed byte range with the
 * encoder's digester, asks the timestamp service for a token over that digest, and returns the
 * token's signature container for embedding. The outer encoder only holds the digester and the
 * timestamp service, and it hands out a fresh store for each signature field.
 */
package de.obvara.pdf.signature.signing;

import de.obvara.pdf.cos.COSName;
import de.obvara.security.method.pdf.signature.PDSignatureByteRange;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

public class DSERFC3161 extends CommonPDDocumentSignatureEncoder {

	private class StoreSignatureField extends StoreSignatureFieldEncoded {

		private COSName CN_ETSI_RFC3161 = COSName.constant("ETSI.RFC3161");

		/**
		 * Reserved token space is 8 * 1024 * 2 = 16384 bytes.
		 */
		private final static int CONTENT_SIZE = 8 * 1024 * 2;

		public StoreSignatureField() {
			super();
		}

		@Override
		protected int getApproximatedContentSize() {
			return CONTENT_SIZE;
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
		protected ISignatureContainer signByteRange(PDSignatureByteRange br)
				throws SecurityApplicationException, IOException {
			// The whole byte range is read into memory before digesting, so memory use grows with
			// the signed part of the document.
			byte[] content = StreamTools.toByteArray(br);
			IDigest digestValue = getDigester().digest(content);
			return getTimestampService()
					.createTimestamp(new PlainTimestampRequest(digestValue))
					.getTimestamp().getSignatureContainer();
		}

	}

	private IDigester digester;

	private final ITimestampCreator timestampService;

	public DSERFC3161(final IDigester digester,
			final ITimestampCreator timestampService) {
		super();
		this.digester = digester;
		this.timestampService = timestampService;
	}

	@Override
	protected IStoreSignatureField createStoreSignatureField() {
		return new StoreSignatureField();
	}

	public IDigester getDigester() {
		return digester;
	}

	public ITimestampCreator getTimestampService() {
		return timestampService;
	}

}
