package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The content of a PKCS#15 directory file (PrKDF, PuKDF, CDF, AODF, ...): the objects of one kind
 * as read from the card, in card order.
 */
public class ObjectDirectory<T extends Pkcs15Object> implements Iterable<T> {

	private final CardFileSelector path;

	private final List<T> objects;

	/**
	 * An empty directory for a directory file the card does not have.
	 */
	public ObjectDirectory() {
		// A null path marks a directory file that is absent.
		this(null, new ArrayList<T>());
	}

	/**
	 * An empty directory for the directory file at <code>path</code> (which could not be read).
	 */
	public ObjectDirectory(CardFileSelector path) {
		this(path, new ArrayList<T>());
	}

	public ObjectDirectory(CardFileSelector path, List<T> objects) {
		super();
		this.path = path;
		// The list is copied, so later changes to the caller's list and addObject never affect
		// each other. A null list gives an empty directory.
		this.objects = objects == null ? new ArrayList<T>() : new ArrayList<T>(objects);
	}

	public void addObject(T object) {
		objects.add(object);
	}

	/**
	 * true if an object with the identifier exists.
	 */
	public boolean contains(Identifier identifier) {
		return getObject(identifier) != null;
	}

	/**
	 * The first object with the identifier, or null.
	 */
	public T getObject(Identifier identifier) {
		if (identifier == null) {
			return null;
		}
		for (T object : objects) {
			// The match is by byte value, so INTEGER and OCTET STRING identifiers with equal bytes
			// match. The first match in card order wins.
			if (identifier.equals(object.getIdentifier())) {
				return object;
			}
		}
		return null;
	}

	/**
	 * The first object whose identifier has the bytes <code>identifier</code>, or null.
	 */
	public T getObject(byte[] identifier) {
		if (identifier == null) {
			return null;
		}
		for (T object : objects) {
			Identifier id = object.getIdentifier();
			// Objects without an identifier never match.
			if (id != null && Arrays.equals(identifier, id.getByteValue())) {
				return object;
			}
		}
		return null;
	}

	public T getObject(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0..size()-1.
		return objects.get(index);
	}

	/**
	 * The objects (unmodifiable).
	 */
	public List<T> getObjects() {
		// The returned view reflects later addObject and removeObject calls. Changing the
		// directory while iterating over it throws ConcurrentModificationException.
		return Collections.unmodifiableList(objects);
	}

	/**
	 * The path of the directory file, or null.
	 */
	public CardFileSelector getPath() {
		return path;
	}

	@Override
	public Iterator<T> iterator() {
		// The iterator comes from the unmodifiable view, so its remove() is unsupported.
		return getObjects().iterator();
	}

	public boolean removeObject(T object) {
		// Removes only the first element equal to the object.
		return objects.remove(object);
	}

	public int size() {
		return objects.size();
	}

	@Override
	public String toString() {
		return "directory " + path + " " + objects; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
