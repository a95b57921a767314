package de.obvara.pdf.cos;

import java.io.IOException;

import de.obvara.pdf.writer.COSWriter;
import de.obvara.tools.randomaccess.IRandomAccess;

/**
 * A placeholder for an object whose value is only known after the document
 * is written (e.g. a signature and its byte range). The writer reserves
 * {@link #getLength()} bytes for it; when writing ended, the object is made
 * from the written data and put into the reserved space.
 */
public abstract class COSObjectProxy extends COSObject {

	private COSObject object;

	private long position = -1;

	private int length;

	protected COSObjectProxy() {
	}

	@Override
	protected COSObject copyBasic() {
		// All copies return this proxy, so every holder sees one placeholder and later its final
		// object.
		return this;
	}

	@Override
	public COSObject copyShallow() {
		return this;
	}

	@Override
	public COSObject copyDeep() {
		return this;
	}

	@Override
	public COSObject copyDeep(
			java.util.Map copied) {
		return this;
	}

	/**
	 * The final object once it is made (so readers see the value written),
	 * this proxy before.
	 */
	@Override
	public COSObject dereference() {
		return object == null ? this : object;
	}

	/**
	 * Make the final object from the written data.
	 *
	 * @param randomAccess the written document
	 * @return the object to put into the reserved space
	 */
	protected abstract COSObject createCOSObject(IRandomAccess randomAccess)
			throws IOException;

	/**
	 * Called when writer finished the document: the object is made and
	 * written into the reserved space (padded with spaces).
	 */
	public void ended(COSWriter writer) throws IOException {
		IRandomAccess randomAccess = writer.getRandomAccess();
		COSObject newObject = createCOSObject(randomAccess);
		// Set before the position check, so the object is available even when no space was
		// reserved.
		setObject(newObject);
		if (position < 0) {
			return;
		}
		// The current offset is restored in finally, so the writer continues at its end even if
		// writing fails.
		long offset = randomAccess.getOffset();
		try {
			randomAccess.seek(position);
			// A missing object is written as null so the reserved space still holds a valid
			// object.
			writer.writeObject(newObject == null ? COSNull.NULL : newObject);
			long end = position + length;
			long written = randomAccess.getOffset();
			if (written > end) {
				throw new IOException("reserved space of " + length //$NON-NLS-1$
						+ " bytes exceeded"); //$NON-NLS-1$
			}
			if (written < end) {
				// With length 100 and an object of 80 bytes, 20 spaces fill the rest.
				byte[] padding = new byte[(int) (end - written)];
				java.util.Arrays.fill(padding, (byte) ' ');
				randomAccess.write(padding);
			}
		} finally {
			randomAccess.seek(offset);
		}
	}

	/**
	 * The reserved length in bytes.
	 */
	public int getLength() {
		return length;
	}

	/**
	 * The current object (null until made).
	 */
	public COSObject getObject() {
		return object;
	}

	/**
	 * The position of the reserved space in the written file (-1 before
	 * writing).
	 */
	public long getPosition() {
		return position;
	}

	/**
	 * Reserve length bytes for the object.
	 */
	public void reserveData(int newLength) {
		// This must be set before the writer reserves space; the default is 0.
		length = newLength;
	}

	public void setObject(COSObject newObject) {
		object = newObject;
	}

	/**
	 * Set by the writer when it reserved the space.
	 */
	public void setPosition(long newPosition) {
		position = newPosition;
	}

	@Override
	public String stringValue() {
		return object == null ? null : object.stringValue();
	}

	@Override
	public Object toJava() {
		return object == null ? null : object.toJava();
	}

	@Override
	protected void basicRestoreState(COSObject state) {
	}
}
