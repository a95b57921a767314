package de.obvara.pdf.st;

/**
 * How a document is written: all objects anew, or only the changes appended
 * to the original file.
 */
public enum EnumWriteMode {

	/** Write the whole file anew. */
	FULL,

	/** Append the changed objects to the original file. */
	INCREMENTAL,

	/** Let the document decide. */
	UNDEFINED;

	public boolean isFull() {
		return this == FULL;
	}

	public boolean isIncremental() {
		return this == INCREMENTAL;
	}

	/**
	 * With UNDEFINED, save still appends when it can, since only FULL forces a full write.
	 */
	public boolean isUndefined() {
		return this == UNDEFINED;
	}
}
