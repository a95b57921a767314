/*
 * Card application that reads a whole elementary file and gunzips one region of it into ISO-8859-1
 * text. Callers set the file id and either a start/end offset slot pair or a length slot before
 * calling readContent. Slot n names the big-endian 16-bit word at bytes 2n and 2n+1 of the file.
 * While offsetStartSlot keeps its default of -1, length mode applies and the data starts at byte
 * 2.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class ReadXMLData extends CardApplicationAdapter {

	private String fileSystemId;

	/**
	 * A negative value selects length mode in readContent, and in that mode offsetEndSlot is
	 * ignored.
	 */
	private int offsetStartSlot = -1;

	private int offsetEndSlot = -1;

	private int lengthSlot = 0;

	@Override
	protected IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return (Class<? extends ICardApplication>) ReadXMLData.class;
	}

	public String getFileSystemId() {
		return fileSystemId;
	}

	public int getLengthSlot() {
		return lengthSlot;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return ClassTools.getUnqualifiedName(getClass());
	}

	public int getOffsetEndSlot() {
		return offsetEndSlot;
	}

	public int getOffsetStartSlot() {
		return offsetStartSlot;
	}

	public String readContent() throws CardApplicationException {
		CardFileSelector cfsVD = getCardInfo().lookupFileSelector(
				getFileSystemId());
		byte[] data = getFileSystem().readBinary(cfsVD);
		int offset = 0;
		int length = 0;
		if (getOffsetStartSlot() >= 0) {
			// Example: if the start and end slots hold 0x0008 and 0x0107, then offset is 8 and
			// length is 0x107 - 8 + 1 = 256, so the end offset is inclusive.
			offset = ((data[getOffsetStartSlot() * 2] & 0xff) << 8)
					+ (data[getOffsetStartSlot() * 2 + 1] & 0xff);
			length = ((data[getOffsetEndSlot() * 2] & 0xff) << 8)
					+ (data[getOffsetEndSlot() * 2 + 1] & 0xff) - offset + 1;
		} else {
			offset = 2;
			length = ((data[getLengthSlot() * 2] & 0xff) << 8)
					+ (data[getLengthSlot() * 2 + 1] & 0xff);
		}
		// When the offset equals 0xfff, the result is empty text and no bytes are copied or
		// decompressed.
		if (offset == 0xfff) {
			return "";
		}
		byte[] zippedData = ByteArrayTools.copy(data, offset, length);
		ByteArrayInputStream is = new ByteArrayInputStream(zippedData);
		try {
			// The gzip header is read here, so a region that is not gzip data raises IOException,
			// which is rethrown as CardApplicationException.
			GZIPInputStream zis = new GZIPInputStream(is);
			byte[] rawData = StreamTools.getBytes(zis);
			return new String(rawData, StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			throw CardApplicationException.create("can not read data", e);
		}
	}

	public void setFileSystemId(String fileId) {
		fileSystemId = fileId;
	}

	public void setLengthSlot(int lengthSlot) {
		this.lengthSlot = lengthSlot;
	}

	public void setOffsetEndSlot(int lengthSlot) {
		offsetEndSlot = lengthSlot;
	}

	public void setOffsetStartSlot(int offsetSlot) {
		offsetStartSlot = offsetSlot;
	}

}
