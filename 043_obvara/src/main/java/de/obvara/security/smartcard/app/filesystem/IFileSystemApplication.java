package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A card application giving access to the ISO 7816-4 file system of a card: selection of
 * dedicated and elementary files and reading/writing of transparent and record based files.
 * <p>
 * {@link GenericFileSystemApp} is the standard implementation.
 */
public interface IFileSystemApplication extends ICardApplication {

	/** Append a record to a record based elementary file. */
	void appendRecord(CardFileSelector file, byte[] data) throws CardApplicationException;

	/** true if the given path is the currently selected file. */
	boolean isSelected(CardFileSelector path);

	/** true if the card supports "select parent". */
	boolean isSupportsSelectParent();

	/** Read the complete content of a transparent file. */
	byte[] readBinary(CardFileSelector file) throws CardApplicationException;

	/** Read length bytes from offset of a transparent file into data at dataOffset; returns the count read. */
	int readBinary(CardFileSelector file, int offset, byte[] data, int dataOffset, int length)
			throws CardApplicationException;

	/** Read length bytes from offset of a transparent file. */
	byte[] readBinary(CardFileSelector file, int offset, int length) throws CardApplicationException;

	/** Like {@link #readBinary(CardFileSelector)}, the result is cached with the card. */
	byte[] readBinaryCached(CardFileSelector file) throws CardApplicationException;

	/** Read the record recId (1 based) of a record based file. */
	byte[] readRecord(CardFileSelector file, int recId) throws CardApplicationException;

	/** Like {@link #readRecord(CardFileSelector, int)}, the result is cached with the card. */
	byte[] readRecordCached(CardFileSelector file, int recId) throws CardApplicationException;

	/** Read up to limit records of a record based file. */
	byte[][] readRecords(CardFileSelector file, int limit) throws CardApplicationException;

	/** Like {@link #readRecords(CardFileSelector, int)}, the result is cached with the card. */
	byte[][] readRecordsCached(CardFileSelector file, int numRecords) throws CardApplicationException;

	/** Select a dedicated file; returns its file info when readFileInfo is set (else maybe null). */
	CardFileInfo selectDf(CardFileSelector path, boolean readFileInfo) throws CardApplicationException;

	/** Select an elementary file; returns its file info when readFileInfo is set (else maybe null). */
	CardFileInfo selectEf(CardFileSelector path, boolean readFileInfo) throws CardApplicationException;

	/** Select the parent of the current dedicated file. */
	CardFileInfo selectParent(boolean readFileInfo) throws CardApplicationException;

	/** Select the root (master file) of the card. */
	CardFileInfo selectRoot(boolean readFileInfo) throws CardApplicationException;

	/**
	 * Records whether the card supports "select parent", as later reported by
	 * isSupportsSelectParent().
	 */
	void setSupportsSelectParent(boolean supportsSelectParent);

	/** Write length bytes of data (from dataOffset) into a transparent file at offset. */
	void updateBinary(CardFileSelector file, int offset, byte[] data, int dataOffset, int length)
			throws CardApplicationException;

	/** Replace the record index of a record based file. */
	void updateRecord(CardFileSelector path, int index, byte[] content) throws CardApplicationException;
}
