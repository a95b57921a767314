package de.obvara.pdf.content;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSStream;

/**
 * A content stream as a list of {@link CSOperation}s. It is read from and written to the
 * content stream syntax of PDF.
 */
public class CSContent {

	/**
	 * Parse <code>bytes</code> in content stream syntax. Unreadable trailing data is dropped.
	 *
	 * @param bytes the content stream bytes
	 * @return the new content
	 */
	public static CSContent createFromBytes(byte[] bytes) {
		CSContent content = new CSContent();
		// A null array gives an empty content instead of an exception.
		if (bytes != null) {
			new CSContentParser(bytes).parse(content);
		}
		return content;
	}

	/**
	 * Parse the decoded bytes of <code>stream</code>.
	 *
	 * @param stream the content stream object
	 * @return the new content, empty for <code>null</code>
	 */
	public static CSContent createFromCos(COSStream stream) {
		if (stream == null) {
			return createNew();
		}
		return createFromBytes(stream.getDecodedBytes());
	}

	/**
	 * @return a new empty content
	 */
	public static CSContent createNew() {
		return new CSContent();
	}

	private final List<CSOperation> operations = new ArrayList<CSOperation>();

	protected CSContent() {
		super();
	}

	/**
	 * Append all operations of <code>content</code>.
	 *
	 * @param content the content to append
	 */
	public void addContent(CSContent content) {
		// The operation objects are shared, not copied, so changing one in place shows in both
		// contents.
		operations.addAll(content.operations);
	}

	/**
	 * Append <code>operation</code>.
	 *
	 * @param operation the operation
	 */
	public void addOperation(CSOperation operation) {
		operations.add(operation);
	}

	/**
	 * Insert <code>operation</code> at <code>index</code>.
	 */
	public void addOperation(int index, CSOperation operation) {
		operations.add(index, operation);
	}

	/**
	 * A new stream object holding this content.
	 *
	 * @return the stream
	 */
	public COSStream createStream() {
		COSStream stream = COSStream.create(COSDictionary.create());
		stream.setDecodedBytes(toByteArray());
		return stream;
	}

	/**
	 * @return the operation at <code>index</code>
	 */
	public CSOperation getOperation(int index) {
		return operations.get(index);
	}

	/**
	 * @return the operations in stream order
	 */
	public CSOperation[] getOperations() {
		// A snapshot: later adds or removes don't touch the returned array, so it can be iterated
		// while the content changes.
		return operations.toArray(new CSOperation[operations.size()]);
	}

	/**
	 * @return the operations as an unmodifiable list
	 */
	public List<CSOperation> getOperationList() {
		// A read-only view, so it follows later changes to this content.
		return Collections.unmodifiableList(operations);
	}

	/**
	 * Remove the operation at <code>index</code>.
	 */
	public void removeOperation(int index) {
		operations.remove(index);
	}

	/**
	 * @return the number of operations
	 */
	public int size() {
		return operations.size();
	}

	/**
	 * @return this content in content stream syntax
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CSContentWriter writer = new CSContentWriter(out);
		for (CSOperation operation : operations) {
			writer.write(operation);
		}
		return out.toByteArray();
	}

	@Override
	public String toString() {
		// ISO-8859-1 maps each byte to exactly one char, so binary inline image data comes through
		// without replacement characters.
		return new String(toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
