/*
 * Reads a file named by its file system id and finds the gzip data through big-endian two-byte
 * slots at the file's start. It then unpacks the data and decodes it as ISO-8859-1. Callers set
 * the id and the slots first, then call readContent.
 */
package de.obvara.security.smartcard.product.gematik.ehc.common;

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

public class ReadXMLData extends CardApplicationAdapter implements
	IReadXMLData {

	private String fileSystemId;

	/**
	 * A negative start slot selects length mode, where the data starts at byte 2.
	 */
	private int offsetStartSlot = -1;

	private int offsetEndSlot = -1;

	/**
	 * Slot n is the word at bytes 2n and 2n+1, so the default 0 reads the first two bytes.
	 */
	private int lengthSlot = 0;

	protected IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IReadXMLData.class;
	}

	public String getFileSystemId() {
		return fileSystemId;
	}

	public int getLengthSlot() {
		return lengthSlot;
	}

	protected String getMsgPromptCodePrefix() {
		return ClassTools.getUnqualifiedName(getClass());
	}

	public int getOffsetEndSlot() {
		return offsetEndSlot;
	}

	public int getOffsetStartSlot() {
		return offsetStartSlot;
	}

	@Override
	public String readContent() throws CardApplicationException {
		CardFileSelector selector = getCardInfo().lookupFileSelector(
			getFileSystemId());
		byte[] bytes = getFileSystem().readBinary(selector);
		int offset = 0;
		int length = 0;
		// Range mode: the end word is inclusive, so a start of 0x0010 and an end of 0x001F give
		// offset 16 and length 16.
		if (getOffsetStartSlot() >= 0) {
			offset = ((bytes[getOffsetStartSlot() * 2] & 0xFF) << 8)
				+ (bytes[getOffsetStartSlot() * 2 + 1] & 0xFF);
			length = ((bytes[getOffsetEndSlot() * 2] & 0xFF) << 8)
				+ (bytes[getOffsetEndSlot() * 2 + 1] & 0xFF) - offset + 1;
		} else {
			// Length mode: the data follows the first word, and its length is read from the length
			// slot.
			offset = 2;
			length = ((bytes[getLengthSlot() * 2] & 0xFF) << 8)
				+ (bytes[getLengthSlot() * 2 + 1] & 0xFF);
		}
		// This offset marks the data as absent, giving an empty string instead of a decode
		// attempt.
		if (offset == 0xFFF) {
			// data missing or shall be ignored
			return "";
		}
		byte[] zippedData = ByteArrayTools.copy(bytes, offset, length);
		ByteArrayInputStream is = new ByteArrayInputStream(zippedData);
		try {
			GZIPInputStream zis = new GZIPInputStream(is);
			byte[] data = StreamTools.getBytes(zis);
			// A stream that is not valid gzip surfaces as IOException and is wrapped.
			return new String(data, StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			throw CardApplicationException.create("can not read data", e);
		}
	}

	@Override
	public void setFileSystemId(String fileSystemId) {
		this.fileSystemId = fileSystemId;
	}

	@Override
	public void setLengthSlot(int lengthSlot) {
		this.lengthSlot = lengthSlot;
	}

	@Override
	public void setOffsetEndSlot(int offsetEndSlot) {
		this.offsetEndSlot = offsetEndSlot;
	}

	@Override
	public void setOffsetStartSlot(int offsetStartSlot) {
		this.offsetStartSlot = offsetStartSlot;
	}

}
