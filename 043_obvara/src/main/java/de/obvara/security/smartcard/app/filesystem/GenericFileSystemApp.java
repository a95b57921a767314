/*
 * File system application that turns path based reads, writes and selections into card commands
 * obtained with getCommand and sent with sendRequest. It tracks the currently selected DF and EF,
 * so selectEf sends SELECT commands only for the part of a path that differs from the current
 * state; most operations start with selectEf, which first moves to the parent DF. Caches for whole
 * files and for records are stored as attributes on the card object, so every instance whose
 * connection returns the same card shares them. Records are numbered from 1; status 6A83 ends
 * record loops, and 6B00 on a binary read is treated as end of data.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.model.cmd.ICmdAppendRecord;
import de.obvara.security.smartcard.model.cmd.ICmdReadBinary;
import de.obvara.security.smartcard.model.cmd.ICmdReadRecord;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;
import de.obvara.security.smartcard.model.cmd.ICmdUpdateBinary;
import de.obvara.security.smartcard.model.cmd.ICmdUpdateRecord;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GenericFileSystemApp extends AbstractFileSystemApp {

	/**
	 * Card attribute key for the map from absolute file selector to the file's bytes.
	 */
	static final private Attribute ATTR_FILES = new Attribute("files");

	/**
	 * Card attribute key for the map from absolute file selector to a map from record number to
	 * record bytes.
	 */
	static final private Attribute ATTR_RECORDS = new Attribute("records");

	private boolean supportsSelectParent = true;

	@Override
	public void appendRecord(CardFileSelector file, byte[] data)
			throws CardApplicationException {
		// The append command carries only the data, so it relies on the EF having been made
		// current by this select.
		selectEf(file, false);
		ICmdAppendRecord cmd = getCommand(ICmdAppendRecord.class);
		RequestAPDU req = cmd.create(data);
		sendRequest(cmd, req);
	}

	private byte[] getCachedFile(CardFileSelector absolutePath) {
		return getCachedFiles().get(absolutePath);
	}

	/**
	 * The map is created on first use and stored on the card, so later calls reuse the same
	 * instance.
	 */
	private Map<CardFileSelector, byte[]> getCachedFiles() {
		@SuppressWarnings("unchecked")
		Map<CardFileSelector, byte[]> tempMap = (Map<CardFileSelector, byte[]>) getCardConnection()
				.getCard().getAttribute(ATTR_FILES);
		if (tempMap == null) {
			tempMap = new HashMap<CardFileSelector, byte[]>();
			getCardConnection().getCard().setAttribute(ATTR_FILES, tempMap);
		}
		return tempMap;
	}

	private byte[] getCachedRecord(CardFileSelector absolutePath, int index) {
		return getCachedRecords(absolutePath).get(index);
	}

	private Map<Integer, byte[]> getCachedRecords(CardFileSelector absolutePath) {
		@SuppressWarnings("unchecked")
		Map<CardFileSelector, Map<Integer, byte[]>> tempMap = (Map<CardFileSelector, Map<Integer, byte[]>>) getCardConnection()
				.getCard().getAttribute(ATTR_RECORDS);
		if (tempMap == null) {
			tempMap = new HashMap<CardFileSelector, Map<Integer, byte[]>>();
			getCardConnection().getCard().setAttribute(ATTR_RECORDS, tempMap);
		}
		// computeIfAbsent creates an empty inner map even on a pure lookup, so getCachedRecord
		// returns null for an unknown path or record instead of failing.
		return tempMap.computeIfAbsent(absolutePath,
				(key) -> new HashMap<Integer, byte[]>());

	}

	@Override
	public boolean isSelected(CardFileSelector path) {
		if (path.equals(getCurrentDf())) {
			return true;
		} else {
			return path.equals(getCurrentEf());
		}
	}

	public boolean isSupportsSelectParent() {
		return supportsSelectParent;
	}

	@Override
	public byte[] readBinary(CardFileSelector file)
			throws CardApplicationException {
		CardFileInfo info = selectEf(file, true);
		if (info != null) {
			// With file info the buffer is sized from the reported length, and a short read is
			// trimmed to the bytes actually received.
			byte[] result = new byte[info.getLength()];
			int count = readBinaryAll(file, result);
			if (count == result.length) {
				return result;
			}
			return ByteArrayTools.copy(result, 0, count);
		} else {
			// Without file info, for example for a short file id, a single READ BINARY at offset 0
			// with length 0 is sent and whatever comes back in that one response is returned.
			ICmdReadBinary cmdRead = getCommand(ICmdReadBinary.class);
			RequestAPDU req = cmdRead.create(file.getFileId(), 0, 0);
			ResponseAPDU resp = sendRequest(cmdRead, req);
			return resp.getData();
		}
	}

	@Override
	public int readBinary(CardFileSelector file, int offset, byte[] data,
			int dataOffset, int length) throws CardApplicationException {
		selectEf(file, false);
		// Lengths above 0xff are sent as 0, which in a short APDU's Le field asks for up to 256
		// bytes; a 600 byte read therefore asks with Le 0 and receives at most 256 bytes per
		// response.
		int tmpLength = (length > 0xff) ? 0 : length;
		ICmdReadBinary cmdRead = getCommand(ICmdReadBinary.class);
		RequestAPDU req = cmdRead.create(file.getFileId(), offset, tmpLength);
		int read = 0;
		try {
			ResponseAPDU resp = sendRequest(cmdRead, req);
			read = resp.getData(data, dataOffset, length);
		} catch (CardStatusCodeException e) {
			// 6B00 (offset outside the file) leaves read at 0, which makes readBinaryAll stop.
			if ((e.getSw1() == 0x6b) && (e.getSw2() == 0x00)) {
				// assume end of file or card
			} else {
				throw e;
			}
		}
		return read;
	}

	@Override
	public byte[] readBinary(CardFileSelector file, int offset, int length)
			throws CardApplicationException {
		selectEf(file, false);
		int tmpLength = (length > 0xff) ? 0 : length;
		ICmdReadBinary cmdRead = getCommand(ICmdReadBinary.class);
		RequestAPDU req = cmdRead.create(file.getFileId(), offset, tmpLength);
		try {
			ResponseAPDU resp = sendRequest(cmdRead, req);
			return resp.getData();
		} catch (CardStatusCodeException e) {
			// Unlike the buffer variant, this one signals 6B00 by returning null instead of a
			// count of 0.
			if ((e.getSw1() == 0x6b) && (e.getSw2() == 0x00)) {
				// assume end of file or card
				return null;
			} else {
				throw e;
			}
		}
	}

	/**
	 * Reads in successive chunks, each starting where the last ended, until the buffer is full or
	 * a read returns 0. For a 600 byte file with 256 byte responses the offsets are 0, 256 and
	 * 512, the last asking for 88 bytes. Returns the total, which can be less than data.length.
	 */
	protected int readBinaryAll(CardFileSelector file, byte[] data)
			throws CardApplicationException {
		int read = 0;
		while (read < data.length) {
			int count = readBinary(file, read, data, read, data.length - read);
			if (count == 0) {
				break;
			} else {
				read += count;
			}
		}
		return read;
	}

	@Override
	public byte[] readBinaryCached(CardFileSelector file)
			throws CardApplicationException {
		// The cache key is the selector resolved against the current DF before reading, so a
		// relative path means different files under different DFs.
		CardFileSelector absolutePath = getCurrentDf().resolve(file);
		byte[] result = getCachedFile(absolutePath);
		// Once a file has been read, later calls for the same absolute path return the stored
		// array without contacting the card.
		if (result == null) {
			result = readBinary(file);
			setCachedFile(absolutePath, result);
		}
		return result;
	}

	@Override
	public byte[] readRecord(CardFileSelector file, int recId)
			throws CardApplicationException {
		CardFileInfo fileInfo;
		// The record size stays 0 when selectEf returns no file info, as it does for short file
		// ids.
		int recordSize = 0;
		fileInfo = selectEf(file, true);
		if (fileInfo != null) {
			recordSize = fileInfo.getRecordSize();
		}
		ICmdReadRecord cmdRead = getCommand(ICmdReadRecord.class);
		RequestAPDU req = cmdRead.create(file.getFileId(), recId, recordSize);
		ResponseAPDU resp = sendRequest(cmdRead, req);
		byte[] data = resp.getData();
		// Data is unwrapped as one simple TLV element when there is no file info or the info marks
		// the file as TLV; a null parse result keeps the raw bytes.
		if ((fileInfo == null) || (fileInfo.isTlv())) {
			try {
				TlvElement element = Iso7816SimpleElement.parseElement(data, 0,
						data.length);
				if (element != null) {
					data = element.getValue();
				}
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
		}
		return data;
	}

	@Override
	public byte[] readRecordCached(CardFileSelector file, int recId)
			throws CardApplicationException {
		CardFileSelector absolutePath = getCurrentDf().resolve(file);
		byte[] result = getCachedRecord(absolutePath, recId);
		if (result == null) {
			result = readRecord(file, recId);
			setCachedRecord(absolutePath, recId, result);
		}
		return result;
	}

	@Override
	public byte[][] readRecords(CardFileSelector file, int limit)
			throws CardApplicationException {
		int record = 0;
		CardFileInfo fileInfo = selectEf(file, true);
		// selectEf returns null for short file ids, so this method rejects them.
		if (fileInfo == null) {
			throw new CardApplicationException("cannot read file '" + file
					+ "' due to missing file info");
		}
		int numRec = fileInfo.getNumberOfRecords();
		int recSize = fileInfo.getRecordSize();
		// When the info gives no record count, it is derived for fixed size records, e.g. length
		// 200 with record size 20 gives 10.
		if (numRec <= 0) {
			if ((recSize != 0) && !fileInfo.isVariable()) {
				if (fileInfo.getLength() > 0) {
					numRec = fileInfo.getLength() / recSize;
				}
			}
		}
		// A negative limit, or one at or above a positive record count, is replaced by the count:
		// with 10 records a limit of -1 or 20 reads 10 and a limit of 5 reads 5; with no known
		// count a non-negative limit is kept.
		if (limit < 0 || ((limit >= numRec) && numRec > 0)) {
			limit = numRec;
		}
		List<byte[]> records = new ArrayList<byte[]>(limit);
		while (record < limit) {
			ICmdReadRecord cmdRead = getCommand(ICmdReadRecord.class);
			// Record numbers sent to the card start at 1, so the loop's record + 1 is passed.
			RequestAPDU req = cmdRead.create(file.getFileId(), record + 1,
					recSize);
			try {
				ResponseAPDU resp = sendRequest(cmdRead, req);
				byte[] data = resp.getData();
				if (fileInfo.isTlv()) {
					try {
						TlvElement element = Iso7816SimpleElement.parseElement(
								data, 0, data.length);
						if (element != null) {
							data = element.getValue();
						}
					} catch (IOException e) {
						throw CardApplicationException.create(e);
					}
				}
				records.add(data);
				record += 1;
			} catch (CardStatusCodeException e) {
				// 6a83 = record not found
				if (e.getSw() == 0x6a83) {
					break;
				}
				throw e;
			}
		}
		return records.toArray(new byte[records.size()][]);
	}

	@Override
	public byte[][] readRecordsCached(CardFileSelector file, int numRecords)
			throws CardApplicationException {
		int effectiveLimit = numRecords;
		int limit;
		CardFileInfo fileInfo = selectEf(file, true);
		if (fileInfo != null) {
			limit = fileInfo.getNumberOfRecords();
			// The file info's record count is used unless numRecords lies strictly between 0 and
			// it, e.g. with 8 records numRecords 3 gives 3 and numRecords 0 or 12 gives 8.
			if ((effectiveLimit <= 0) || (effectiveLimit >= limit)) {
				// keep the number of records from the file info
			} else {
				// use the supplied limit
				limit = effectiveLimit;
			}
		} else {
			limit = effectiveLimit;
		}
		List<byte[]> records = new ArrayList<byte[]>();
		try {
			// Each record goes through readRecordCached, so only cache misses reach the card.
			for (int i = 0; i < limit; i++) {
				records.add(readRecordCached(file, i + 1));
			}
		} catch (CardStatusCodeException e) {
			// ignore 6a83 - record not found
			if (e.getSw() == 0x6a83) {
			} else {
				throw e;
			}
		}
		return records.toArray(new byte[records.size()][]);
	}

	protected CardFileInfo selectChildDf(CardFileId targetFile,
			boolean readFileInfo) throws CardApplicationException {
		ICmdSelect cmdSelect = getCommand(ICmdSelect.class);
		RequestAPDU req = cmdSelect.createSelectChildDf(targetFile,
				cmdSelect.getResultType(readFileInfo));
		ResponseAPDU resp = sendRequest(cmdSelect, req);
		// File info is parsed from the response only when requested; otherwise null is recorded as
		// the DF's info.
		CardFileInfo info = readFileInfo ? cmdSelect.createCardFileInfo(resp)
				: null;
		CardFileSelector currentPath = getCurrentDf();
		currentPath = currentPath.resolve(targetFile);
		setCurrentDf(currentPath, info);
		// Selecting a DF leaves no EF selected, so the tracked EF is cleared.
		setCurrentEf(null, null);
		return info;
	}

	protected CardFileInfo selectChildEf(CardFileId id, boolean readFileInfo)
			throws CardApplicationException {
		ICmdSelect cmdSelect = getCommand(ICmdSelect.class);
		RequestAPDU req = cmdSelect.createSelectChildEf(id,
				cmdSelect.getResultType(readFileInfo));
		ResponseAPDU resp = sendRequest(cmdSelect, req);
		CardFileInfo info = readFileInfo ? cmdSelect.createCardFileInfo(resp)
				: null;
		CardFileSelector currentPath = getCurrentDf();
		currentPath = currentPath.resolve(id);
		// Only the tracked EF changes; the current DF stays as it was.
		setCurrentEf(currentPath, info);
		return info;
	}

	@Override
	public CardFileInfo selectDf(CardFileSelector path, boolean readFileInfo)
			throws CardApplicationException {
		// An application name is selected first, then the root for an absolute path, then the
		// path's components, so the path is walked inside the named application.
		CardFileName filename = path.getFileName();
		if (filename != null) {
			selectRootName(filename, readFileInfo);
		}
		if (path.getFilePath().isAbsolute()) {
			selectRootMf(readFileInfo);
		}
		return selectDfPath(path.getFilePath(), path.isAbsolute(), readFileInfo);
	}

	protected CardFileInfo selectDfName(CardFileName appId, boolean readFileInfo)
			throws CardApplicationException {
		// The card transmitter is cleared before selecting by name; selectParent and selectRoot do
		// the same.
		setCardTransmitter(null);
		ICmdSelect cmdSelect = getCommand(ICmdSelect.class);
		RequestAPDU req = cmdSelect.createSelectDfName(appId,
				cmdSelect.getResultType(readFileInfo));
		ResponseAPDU resp = sendRequest(cmdSelect, req);
		CardFileInfo info = readFileInfo ? cmdSelect.createCardFileInfo(resp)
				: null;
		// The tracked DF becomes the name itself, replacing any earlier path.
		setCurrentDf(appId, info);
		setCurrentEf(null, null);
		return info;
	}

	protected CardFileInfo selectDfPath(CardFilePath dirPath,
			boolean absolute, boolean readFileInfo)
			throws CardApplicationException {
		CardFilePath currentPath = getCurrentDf().getFilePath();
		if (absolute) {
			// Nothing is sent when the target is already the current DF, unless file info is
			// requested and none is stored for it.
			if (dirPath.equals(currentPath)
					&& ((getCurrentDfFileInfo() != null) || !readFileInfo)) {
				return getCurrentDfFileInfo();
			} else {
				return selectDfPathAbsolute(dirPath, readFileInfo);
			}
		} else {
			return selectDfPathRelative(dirPath, readFileInfo);
		}
	}

	/**
	 * Climbs with selectParent to the common prefix of the current and target paths, then selects
	 * each remaining target component as a child. For current 3F00/DF01/DF02 and target
	 * 3F00/DF01/DF05 the prefix is 3F00/DF01, giving one parent select and then a select of DF05.
	 * Returns the info of the last command sent, or null when none was needed.
	 */
	protected CardFileInfo selectDfPathAbsolute(CardFilePath dirPath,
			boolean readFileInfo) throws CardApplicationException {
		CardFileInfo info = null;
		CardFilePath currentPath = getCurrentDf().getFilePath();
		CardFilePath common = CardFileTools.commonPrefix(currentPath, dirPath);

		while (common.size() < currentPath.size()) {
			CardFilePath parent = currentPath.getParent();
			info = selectParent(readFileInfo);
			currentPath = parent;
		}

		// now selection is on common ancestor

		Iterator<CardFileId> current = currentPath.iterator();
		Iterator<CardFileId> target = dirPath.iterator();
		// These loops skip the components shared with the common ancestor, leaving target at the
		// first component still to select.
		while (current.hasNext() && target.hasNext()) {
			current.next();
			target.next();
		}
		while (target.hasNext()) {
			CardFileId targetFile = target.next();
			info = selectChildDf(targetFile, readFileInfo);
		}
		return info;
	}

	protected CardFileInfo selectDfPathRelative(CardFilePath dirPath,
			boolean readFileInfo) throws CardApplicationException {
		CardFileInfo info = null;
		// Each component of a relative path is selected as a child of the DF selected before it.
		Iterator<CardFileId> target = dirPath.iterator();
		while (target.hasNext()) {
			CardFileId targetFile = target.next();
			info = selectChildDf(targetFile, readFileInfo);
		}
		return info;
	}

	@Override
	public CardFileInfo selectEf(CardFileSelector path, boolean readFileInfo)
			throws CardApplicationException {
		// first make sure the correct df is selected
		CardFileSelector absolutePath = getCurrentDf().resolve(path);
		selectDf(absolutePath.getParent(), false);
		// A short file id is not selected; its id is given in the read or update command instead,
		// so null is returned.
		if (path.getFileId().isShort()) {
			return null;
		} else {
			if (absolutePath.equals(getCurrentEf())) {
				// When the EF is already selected, no command is sent if no info is wanted, and
				// info already stored is returned as is.
				if (!readFileInfo) {
					return null;
				}
				if (getCurrentEfFileInfo() != null) {
					return getCurrentEfFileInfo();
				}
				// the select command returns no file info, so there is
				// nothing more to get
				if (getCommand(ICmdSelect.class).getResultType(readFileInfo) == 0x0c) {
					return null;
				}
			}
			return selectChildEf(path.getFileId(), readFileInfo);
		}
	}

	@Override
	public CardFileInfo selectParent(boolean readFileInfo)
			throws CardApplicationException {
		setCardTransmitter(null);
		ICmdSelect cmdSelect = getCommand(ICmdSelect.class);
		RequestAPDU req = cmdSelect.createSelectParent(cmdSelect
				.getResultType(readFileInfo));
		CardFileSelector parent = getCurrentDf().getParent();
		// When the command set has no select parent command, the parent is selected by its own
		// file id instead.
		if (req == null) {
			req = cmdSelect.createSelectAny(parent.getFileId(),
					cmdSelect.getResultType(readFileInfo));
		}
		ResponseAPDU resp = sendRequest(cmdSelect, req);
		CardFileInfo info = readFileInfo ? cmdSelect.createCardFileInfo(resp)
				: null;
		// The tracked DF becomes the parent of the previous DF, and the EF is cleared.
		setCurrentDf(parent, info);
		setCurrentEf(null, null);
		return info;
	}

	@Override
	public CardFileInfo selectRoot(boolean readFileInfo)
			throws CardApplicationException {
		setCardTransmitter(null);
		ICmdSelect cmdSelect = getCommand(ICmdSelect.class);
		RequestAPDU req = cmdSelect.createSelectMf(cmdSelect
				.getResultType(readFileInfo));
		ResponseAPDU resp = sendRequest(cmdSelect, req);
		CardFileInfo info = readFileInfo ? cmdSelect.createCardFileInfo(resp)
				: null;
		// After selecting the MF, the tracked DF is CardFilePath.ROOT, which drops any application
		// name.
		setCurrentDf(CardFilePath.ROOT, info);
		setCurrentEf(null, null);
		return info;
	}

	protected CardFileInfo selectRootMf(boolean readFileInfo)
			throws CardApplicationException {
		CardFileSelector currentPath = getCurrentDf();
		// Only checks that the current DF has an absolute path, not that it is the root;
		// selectDfPath then climbs from there.
		if (currentPath.getFilePath().isAbsolute()) {
			return null;
		} else {
			return selectRoot(readFileInfo);
		}
	}

	protected CardFileInfo selectRootName(CardFileName appId,
			boolean readFileInfo) throws CardApplicationException {
		CardFileSelector currentPath = getCurrentDf();
		// Sends nothing when the current DF already carries the same application name.
		if (currentPath != null && appId.equals(currentPath.getFileName())) {
			return null;
		} else {
			return selectDfName(appId, readFileInfo);
		}
	}

	private void setCachedFile(CardFileSelector file, byte[] result) {
		// The key is resolved against the current DF in the same way as on the lookup side.
		CardFileSelector absolutePath = getCurrentDf().resolve(file);
		getCachedFiles().put(absolutePath, result);
	}

	private void setCachedRecord(CardFileSelector file, int recId,
			byte[] result) {
		CardFileSelector absolutePath = getCurrentDf().resolve(file);
		getCachedRecords(absolutePath).put(recId, result);
	}

	public void setSupportsSelectParent(boolean supportsSelectParent) {
		this.supportsSelectParent = supportsSelectParent;
	}

	@Override
	public void updateBinary(CardFileSelector file, int offset, byte[] data,
			int dataOffset, int length) throws CardApplicationException {
		selectEf(file, false);
		int written = 0;
		ICmdUpdateBinary cmdRead = getCommand(ICmdUpdateBinary.class);
		// Data is sent in chunks of at most 255 bytes at increasing offsets: 600 bytes go as 255,
		// 255 and 90 at offset, offset+255 and offset+510; a length of 0 sends nothing.
		while (written < length) {
			int partialLength = length - written;
			partialLength = (partialLength > 0xff) ? 0xff : partialLength;
			byte[] bytes = Arrays.copyOfRange(data, dataOffset + written,
					dataOffset + written + partialLength);
			RequestAPDU req = cmdRead.create(file.getFileId(), offset + written,
					bytes);
			sendRequest(cmdRead, req);
			written += partialLength;
		}
	}

	@Override
	public void updateRecord(CardFileSelector path, int index, byte[] content)
			throws CardApplicationException {
		// The record is selected by index within the EF made current here.
		selectEf(path, false);
		ICmdUpdateRecord cmd = getCommand(ICmdUpdateRecord.class);
		RequestAPDU req = cmd.create(path.getFileId(), index, content);
		sendRequest(cmd, req);
	}

}
