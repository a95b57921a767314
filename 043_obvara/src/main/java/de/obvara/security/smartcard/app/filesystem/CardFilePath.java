package de.obvara.security.smartcard.app.filesystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A common path implementation for file like objects on the card.
 * <p>
 * {@link CardFilePath}s are file objects that demand more than one level of an
 * hierarchy for references. To model this we aggregate from this class.
 * <p>
 */
public class CardFilePath extends CardFileSelector implements Iterable<CardFileId> {

	/**
	 * The absolute root; isAbsolute means a path starts with this single MF element.
	 */
	final public static CardFilePath ROOT = new CardFilePath(CardFileId.MF);

	/**
	 * Each match is one 4 hex digit id; any separator and any shorter digit run are skipped, e.g.
	 * "3F00:2F1" yields only 3F00.
	 */
	private final static Pattern SplitPattern = Pattern.compile("([0-9a-fA-F]{4})");

	private final List<CardFileId> path;

	/**
	 * Create an empty path. This does not make sense in a meaningful context.
	 * 
	 */
	public CardFilePath() {
		super();
		path = new ArrayList<>(1);
	}

	/**
	 * Create a path from a given byte[] array.
	 * 
	 * @param bytes
	 *            The bytes of the objects.
	 * 
	 * @throws IllegalArgumentException
	 */
	public CardFilePath(byte[] bytes) {
		super();
		Objects.requireNonNull(bytes);
		// Two bytes per id, rounding up for a trailing odd byte, e.g. 5 bytes give 3 ids.
		path = new ArrayList<>((bytes.length + 1) / 2);
		// An empty array gives the MF path, not an empty path.
		if (bytes.length == 0) {
			path.add(CardFileId.MF);
		}
		for (int i = 0; i < bytes.length; i += 2) {
			// A trailing odd byte becomes a one byte short id.
			if (bytes.length - i == 1) {
				path.add(new CardFileId(bytes[i]));
			} else {
				path.add(new CardFileId(bytes[i], bytes[i + 1]));
			}
		}
	}

	/**
	 * Create an relative one element file path.
	 * 
	 * @param pathItem
	 */
	public CardFilePath(CardFileId pathItem) {
		super();
		path = new ArrayList<>(1);
		path.add(pathItem);
	}

	/**
	 * Create an relative two element file path.
	 * 
	 * @param id1
	 * @param id2
	 */
	public CardFilePath(CardFileId id1, CardFileId id2) {
		super();
		path = new ArrayList<>(2);
		path.add(id1);
		path.add(id2);
	}

	/**
	 * Create a path from a given list.
	 * <p>
	 * This is a protected method without sanity checks as this is an internal
	 * API. The list is not cloned in any way.
	 * <p>
	 * 
	 * @param path
	 */
	protected CardFilePath(List<CardFileId> path) {
		super();
		// The list is shared with the caller, so later changes to it show through this path.
		this.path = path;
	}

	/**
	 * Create a path from a given symbolic path. The path is of the form
	 * "3F00:2F11"
	 * 
	 * @param symbolicPath
	 * 
	 * @throws IllegalArgumentException
	 */
	public CardFilePath(String symbolicPath) {
		super();
		Matcher m = SplitPattern.matcher(symbolicPath);
		path = new ArrayList<>(4);
		while (m.find()) {
			path.add(new CardFileId(m.group()));
		}
		// A string without any 4 digit hex group is rejected.
		if (path.isEmpty()) {
			throw new IllegalArgumentException("illegal path item count");
		}
	}

	/**
	 * Append an item to the path.
	 * <p>
	 * 
	 * @param pathItem
	 * @return A new Path with the given appended path.
	 */
	public CardFilePath append(CardFileId pathItem) {
		List<CardFileId> clone = getFileIds();
		// Null items are dropped, so the result then just repeats this path.
		if (pathItem != null) {
			clone.add(pathItem);
		}
		return new CardFilePath(clone);
	}

	/**
	 * Append path to the path object.
	 * <p>
	 * <p>
	 * 
	 * @param path
	 * @return A new Path with the given appended path.
	 */
	public CardFilePath append(CardFilePath path) {
		List<CardFileId> clone = getFileIds();
		clone.addAll(path.getFileIds());
		return new CardFilePath(clone);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CardFilePath) {
			CardFilePath otherPath = (CardFilePath) obj;
			if (otherPath.size() != size()) {
				return false;
			}
			List<CardFileId> other = otherPath.getFileIds();
			for (int i = 0; i < size(); i++) {
				if (!path.get(i).equals(other.get(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * The binary coded form of this path.
	 * 
	 * @return The binary coded form of this path.
	 */
	public byte[] getBytes() {
		// Assumes two byte ids; a one byte id in the path makes temp[1] throw.
		byte[] bytes = new byte[size() * 2];
		for (int i = 0; i < path.size(); i++) {
			byte[] temp = path.get(i).getBytes();
			bytes[i * 2] = temp[0];
			bytes[i * 2 + 1] = temp[1];
		}
		return bytes;
	}

	/**
	 * The final file id this file path points to. This is the last pathItem of
	 * the path.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public CardFileId getFileId() {
		// Throws on an empty path.
		return path.get(size() - 1);
	}

	/**
	 * The path items. Changing the list or items in the list does not make any
	 * sense as the path is immutable.
	 * 
	 * @return The path items. Changing the list or items in the list does not
	 *         make any sense as the path is immutable.
	 */
	public List<CardFileId> getFileIds() {
		return new ArrayList<>(path);
	}

	/**
	 * No filename is contained in fileIds.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public CardFileName getFileName() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CardFilePath getFilePath() {
		return this;
	}

	/**
	 * The path without the final path item.
	 * <p>
	 * 
	 * @return The path without the final path item.
	 * 
	 */
	@Override
	public CardFilePath getParent() {
		List<CardFileId> clone = getFileIds();
		// Throws on an empty path; a single element path yields an empty one.
		clone.remove(clone.size() - 1);
		return new CardFilePath(clone);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Hash code built from the text form, which agrees with equals as that compares ids one by
		// one.
		return toString().hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAbsolute() {
		// True only if the first item is MF.
		return startsWith(ROOT);
	}

	@Override
	public Iterator<CardFileId> iterator() {
		return path.iterator();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CardFileSelector resolve(CardFileSelector other) {
		if (other == null) {
			return null;
		}
		if (other.isAbsolute()) {
			return other;
		}
		// Relative other is appended; an absolute other replaces this path altogether.
		List<CardFileId> clone = getFileIds();
		clone.addAll(other.getFilePath().getFileIds());
		return new CardFilePath(clone);
	}

	/**
	 * Return the number of path items in the path.
	 * 
	 * @return The number of path items in the path.
	 */
	public int size() {
		return path.size();
	}

	/**
	 * True if this path contains a path given by a FilePath.
	 * 
	 * @param otherPath
	 * @return True if this path contains a path given by a FilePath.
	 */
	public boolean startsWith(CardFilePath otherPath) {
		// A longer prefix never matches; an empty prefix always does.
		if (otherPath.size() > size()) {
			return false;
		}
		List<CardFileId> other = otherPath.getFileIds();
		for (int i = 0; i < other.size(); i++) {
			if (!path.get(i).equals(other.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The textual representation of this object. All elements of the path are
	 * using hex digits and separated by ':', e.g. "3F00:2F02"
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (CardFileId file : path) {
			// ":" only between items, e.g. "3F00:2F02"; an empty path prints "".
			if (sb.length() != 0) {
				sb.append(":");
			}
			sb.append(file);
		}
		return sb.toString();
	}

}
