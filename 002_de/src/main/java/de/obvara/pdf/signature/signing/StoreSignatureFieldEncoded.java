package de.obvara.pdf.signature.signing;

import de.obvara.pdf.cos.COSName;

import java.io.IOException;
import java.util.Arrays;

/**
 * A store strategy that writes the signature container into a /Contents slot of fixed,
 * approximated size, padded with zeros.
 */
public abstract class StoreSignatureFieldEncoded extends
		AbstractStoreSignatureField {

	public StoreSignatureFieldEncoded() {
		this(CN_ADOBE_PPKLITE);
	}

	public StoreSignatureFieldEncoded(COSName filterName) {
		super(filterName);
	}

	@Override
	protected byte[] encodeContent(byte[] content) throws IOException {
		// the slot has exactly the reserved size
		int contentSize = getContentSize();
		byte[] data = new byte[contentSize];
		Arrays.fill(data, (byte) 0);
		if (content != null) {
			if (content.length > contentSize) {
				throw new IOException(getObjectLabel()
						+ " too large. Reserved byte range exceeded.");
			}
			System.arraycopy(content, 0, data, 0, content.length);
		}
		return data;
	}

	/**
	 * @return The number of bytes to reserve for the signature container.
	 */
	protected abstract int getApproximatedContentSize();

	@Override
	protected int getContentSize() {
		return getApproximatedContentSize();
	}

	/**
	 * @return The label of the stored object in error messages.
	 */
	protected String getObjectLabel() {
		return "Signature";
	}

}
