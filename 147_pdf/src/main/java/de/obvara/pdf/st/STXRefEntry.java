package de.obvara.pdf.st;

import de.obvara.pdf.cos.COSObjectKey;

/**
 * One entry of a cross reference section: where an object of a revision is
 * (file offset, or object stream and index), or that its number is free.
 */
public class STXRefEntry {

	/** Type of a free entry. */
	public static final int TYPE_FREE = 0;

	/** Type of an entry with a file offset. */
	public static final int TYPE_OFFSET = 1;

	/** Type of an entry in an object stream. */
	public static final int TYPE_COMPRESSED = 2;

	private final int objectNumber;

	private final int generationNumber;

	private final int type;

	private final long offset;

	private final int index;

	/**
	 * What offset holds depends on type: the file offset, the next free number, or the object
	 * stream number. Index is only used for compressed entries.
	 */
	public STXRefEntry(int objectNumber, int generationNumber, int type,
			long offset, int index) {
		this.objectNumber = objectNumber;
		this.generationNumber = generationNumber;
		this.type = type;
		this.offset = offset;
		this.index = index;
	}

	public int getGenerationNumber() {
		return generationNumber;
	}

	/**
	 * The index in the object stream (compressed entries).
	 */
	public int getIndex() {
		return index;
	}

	public COSObjectKey getKey() {
		return new COSObjectKey(objectNumber, generationNumber);
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	/**
	 * The number of the object stream holding the object (compressed
	 * entries).
	 */
	public int getObjectStreamNumber() {
		// Compressed entries keep the object stream number in the offset field; every other type
		// gives 0.
		return type == TYPE_COMPRESSED ? (int) offset : 0;
	}

	/**
	 * The file offset (offset entries), the next free number (free entries).
	 */
	public long getOffset() {
		return offset;
	}

	public int getType() {
		return type;
	}

	public boolean isCompressed() {
		return type == TYPE_COMPRESSED;
	}

	public boolean isFree() {
		return type == TYPE_FREE;
	}

	/**
	 * True when the entry stands for an object in use.
	 */
	public boolean isOccupied() {
		// Every type other than TYPE_FREE counts as in use, both offset and compressed entries.
		return type != TYPE_FREE;
	}

	@Override
	public String toString() {
		// Gives, for example, "12 0 n 345", "7 0 c 3" (stream number) or "3 1 f".
		return objectNumber + " " + generationNumber //$NON-NLS-1$
				+ (isFree() ? " f" : (isCompressed() ? " c " : " n ") + offset); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
