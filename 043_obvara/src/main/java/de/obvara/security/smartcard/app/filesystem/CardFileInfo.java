package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.tlv.common.TlvElement;

/**
 * Card side file system information for a file.
 */
public interface CardFileInfo {

	/**
	 * Null when the card returned no file id.
	 */
	CardFileId getCardFile();

	/**
	 * The encoded description of the file.
	 * 
	 * @return The encoded description of the file.
	 */
	TlvElement getElement();

	/**
	 * The length of the file. This length depends on the file type.
	 * <ul>
	 * <li>transparent file: The length of the content in bytes.
	 * <li>record oriented file: The length of the file in bytes.
	 * <li>DF: The length of the directory header structure.
	 * </ul>
	 * 
	 * @return The length of the file.
	 */
	int getLength();

	/**
	 * The number of records in a record oriented file.
	 * 
	 * @return The number of records in a record oriented file.
	 */
	int getNumberOfRecords();

	/**
	 * The record size of a record oriented file.
	 * 
	 * @return The record size of a record oriented file.
	 */
	int getRecordSize();

	/**
	 * True if this file is a cyclic, record oriented file.
	 * 
	 * @return True if this file is a cyclic, record oriented file.
	 */
	boolean isCyclic();

	/**
	 * True if this file is a directory file.
	 * 
	 * @return True if this file is a directory file.
	 */
	boolean isDirectory();

	/**
	 * True if this elementary file is a TLV object.
	 * 
	 * @return True if this elementary file is a TLV object.
	 */
	boolean isTlv();

	/**
	 * True if this file is a transparent file.
	 * 
	 * @return True if this file is a transparent file.
	 */
	boolean isTransparent();

	/**
	 * True if this file is a variable sized, record oriented file.
	 * 
	 * @return True if this file is a variable sized, record oriented file.
	 */
	boolean isVariable();
}
