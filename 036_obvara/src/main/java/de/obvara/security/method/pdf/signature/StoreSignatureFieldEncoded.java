/*
 * Writes a finished signature into the space reserved for it in a PDF file. The value is padded
 * with zero bytes to the reserved size and written as hex at the content position. The same hex
 * string is then recorded as the replacement content. Subclasses supply the reserved size.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.writer.COSWriter;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.util.Arrays;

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
		// Example: a reserved size of 8 with 3 content bytes gives those 3 bytes followed by 5
		// zeros; null content gives 8 zeros.
		int contentSize = getContentSize();
		byte[] data = new byte[contentSize];
		Arrays.fill(data, (byte) 0);
		if (content != null) {
			if (content.length > contentSize) {
				throw new IOException(
						getObjectLabel() + " too large. Reserved byte range exceeded.");
			}
			System.arraycopy(content, 0, data, 0, content.length);
		}
		return data;
	}

	protected abstract int getApproximatedContentSize();

	@Override
	protected int getContentSize() {
		return getApproximatedContentSize();
	}

	protected String getObjectLabel() {
		return "Signature";
	}

	public void store(byte[] signature, IRandomAccess randomAccess)
			throws IOException {
		byte[] data = encodeContent(signature);
		randomAccess.seek(getContentPosition());
		COSWriter.basicWriteStringHex(randomAccess, data);

		// store closes the random-access source after writing, so the caller cannot reuse it.
		randomAccess.close();
		COSString replacement = COSString.createHex(data);
		setReplacementContent(replacement);
	}
}
