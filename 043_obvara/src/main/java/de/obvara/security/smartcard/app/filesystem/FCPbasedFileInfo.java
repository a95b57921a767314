/*
 * Adapts a parsed FCP to CardFileInfo by querying its data objects on every call rather than
 * caching them. When a data object is absent, the accessors return neutral defaults (null, 0 or
 * false) instead of throwing.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.iso.dataobject.FCP;
import de.obvara.security.smartcard.iso.dataobject.FileDescriptor;
import de.obvara.security.smartcard.iso.dataobject.FileID;
import de.obvara.security.smartcard.iso.dataobject.SizeExcludingStructure;
import de.obvara.security.smartcard.iso.dataobject.SizeIncludingStructure;
import de.obvara.tools.tlv.common.TlvElement;

/**
 * A {@link CardFileInfo} that is based on an File Control Parameter (FCP)
 * object.
 */
public class FCPbasedFileInfo implements CardFileInfo {

	/**
	 * Assigned once in the constructor without a null check. Every accessor dereferences it, so it
	 * must be non-null.
	 */
	private FCP fcp;

	public FCPbasedFileInfo(FCP fcp) {
		super();
		this.fcp = fcp;
	}

	@Override
	public CardFileId getCardFile() {
		FileID fileID = fcp.getFileID();
		if (fileID != null) {
			return fileID.asCardFile();
		}
		return null;
	}

	@Override
	public TlvElement getElement() {
		return fcp.getElement();
	}

	public FCP getFCP() {
		return fcp;
	}

	/**
	 * Returns 0 when the FCP holds no file ID, the same case in which getCardFile returns null.
	 */
	public int getFileID() {
		FileID id = fcp.getFileID();
		if (id != null) {
			return id.asInt();
		}
		return 0;
	}

	/**
	 * The size excluding structure wins over the size including structure. For example, with both
	 * 100 and 120 present, the result is 100. If neither is present, the result is 0.
	 */
	@Override
	public int getLength() {
		SizeExcludingStructure ex = fcp.getSizeExcludingStructure();
		if (ex != null) {
			return ex.getSize();
		}
		SizeIncludingStructure inc = fcp.getSizeIncludingStructure();
		if (inc != null) {
			return inc.getSize();
		}
		return 0;
	}

	@Override
	public int getNumberOfRecords() {
		FileDescriptor fd = fcp.getFileDescriptor();
		if (fd != null) {
			return fd.getNumberOfRecords();
		}
		return 0;
	}

	/**
	 * Reports the descriptor's maximum record size, and 0 without a descriptor.
	 */
	@Override
	public int getRecordSize() {
		FileDescriptor fd = fcp.getFileDescriptor();
		if (fd != null) {
			return fd.getMaximumRecordSize();
		}
		return 0;
	}

	/**
	 * Only the descriptor's cyclic-fixed flag counts as cyclic.
	 */
	@Override
	public boolean isCyclic() {
		FileDescriptor fd = fcp.getFileDescriptor();
		if (fd != null) {
			return fd.isCyclicFixed();
		}
		return false;
	}

	@Override
	public boolean isDirectory() {
		FileDescriptor fd = fcp.getFileDescriptor();
		if (fd != null) {
			return fd.isDirectory();
		}
		return false;
	}

	@Override
	public boolean isTlv() {
		FileDescriptor fd = fcp.getFileDescriptor();
		if (fd != null) {
			return fd.isTlv();
		}
		return false;
	}

	@Override
	public boolean isTransparent() {
		FileDescriptor fd = fcp.getFileDescriptor();
		if (fd != null) {
			return fd.isTransparent();
		}
		return false;
	}

	/**
	 * Only the descriptor's linear-variable flag counts as variable.
	 */
	@Override
	public boolean isVariable() {
		FileDescriptor fd = fcp.getFileDescriptor();
		if (fd != null) {
			return fd.isLinearVariable();
		}
		return false;
	}

}
