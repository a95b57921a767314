package de.obvara.pdf.cos;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An indirect object of a document: the object number and generation with
 * the object it stands for. Containers hold an indirect object through its
 * reference; the object is loaded on first use.
 */
public class COSIndirectObject extends COSDocumentElement {

	/**
	 * Make object indirect (not yet in a document).
	 */
	public static COSIndirectObject create(COSObject object) {
		// Calling this again answers the existing indirect object, so an object never gets two.
		COSIndirectObject existing = object.getIndirectObject();
		if (existing != null) {
			return existing;
		}
		// There is no document and no key yet, so getObjectNumber answers 0 until the object is
		// numbered.
		COSIndirectObject result = new COSIndirectObject(null, null);
		result.basicSetObject(object);
		return result;
	}

	/**
	 * A reference to the object with key in doc (loaded on first use).
	 */
	public static COSIndirectObject create(COSDocument doc, COSObjectKey key) {
		return new COSIndirectObject(doc, key);
	}

	/**
	 * An unnumbered holder that ties object (e.g. the trailer) to doc, so
	 * that indirect objects put into it join doc and changes mark doc dirty.
	 */
	public static COSIndirectObject createAnchor(COSDocument doc,
			COSObject object) {
		// An anchor has no key and is never numbered, so it prints as "0 0 R".
		COSIndirectObject result = new COSIndirectObject(doc, null);
		result.basicSetObject(object);
		return result;
	}

	/**
	 * Put all indirect objects reachable from object that are in no document
	 * into doc.
	 */
	public static void attachReachable(COSObject object, COSDocument doc) {
		attachChildren(object, doc);
	}

	/**
	 * Put all indirect objects reachable from object that are in no document
	 * into doc.
	 */
	static void attachChildren(COSObject object, COSDocument doc) {
		// done stops cycles by identity, and imports keeps one local copy for each foreign object
		// over the whole walk.
		attachChildren(object, doc, new IdentityHashMap<Object, Object>(),
				new IdentityHashMap<Object, Object>());
	}

	private static void attachChildren(COSObject object, COSDocument doc,
			Map<Object, Object> done, Map<Object, Object> imports) {
		// Map.put answers the previous value, so an object that was already visited is skipped.
		if (object == null || done.put(object, object) != null) {
			return;
		}
		// A stream's entries live in its dictionary.
		COSObject holder = object instanceof COSStream ? ((COSStream) object)
				.getDict() : object;
		Iterator<COSDocumentElement> it = holder.basicIterator();
		while (it.hasNext()) {
			COSDocumentElement e = it.next();
			if (e instanceof COSIndirectObject) {
				COSIndirectObject io = (COSIndirectObject) e;
				if (io.getDoc() != null && io.getDoc() != doc) {
					// an object of another document is copied into this one
					COSIndirectObject local = importForeign(io, imports);
					// The holder now refers to the local copy, which has no document yet and so is
					// attached by the step below.
					replaceElement(holder, io, local);
					io = local;
				}
				// Only objects without a document are attached and walked; objects already in a
				// document end the recursion there.
				if (io.getDoc() == null) {
					io.basicAttach(doc);
					// The field is read directly instead of calling dereference(), so no load is
					// started.
					attachChildren(io.object, doc, done, imports);
				}
			} else if (e instanceof COSObject) {
				attachChildren((COSObject) e, doc, done, imports);
			}
		}
	}

	private static COSIndirectObject importForeign(COSIndirectObject io,
			Map<Object, Object> imports) {
		COSIndirectObject local = (COSIndirectObject) imports.get(io);
		if (local == null) {
			// copyDeep records each indirect object it copies in the same map, so a foreign object
			// met again, here or nested, reuses a single copy.
			COSObject copy = io.dereference().copyDeep(imports);
			local = copy.getIndirectObject();
			// A copied object that is not a container is not made indirect by copyDeep, so it is
			// wrapped here.
			if (local == null) {
				local = create(copy);
			}
			imports.put(io, local);
		}
		return local;
	}

	private static void replaceElement(COSObject holder,
			COSDocumentElement old, COSDocumentElement element) {
		if (holder instanceof COSDictionary) {
			((COSDictionary) holder).basicReplace(old, element);
		} else if (holder instanceof COSArray) {
			((COSArray) holder).basicReplace(old, element);
		}
	}

	private COSDocument doc;

	private COSObjectKey key;

	private COSObject object;

	private boolean dirty;

	private volatile boolean loaded;

	/** The number of containers holding a reference to this. */
	private int containerCount;

	protected COSIndirectObject(COSDocument doc, COSObjectKey key) {
		this.doc = doc;
		this.key = key;
	}

	/**
	 * Put this (and the indirect objects it reaches) into doc; it gets the
	 * next free object number.
	 */
	public void attach(COSDocument newDoc) {
		// This does nothing when the object is already in any document, even a different one.
		if (doc != null) {
			return;
		}
		basicAttach(newDoc);
		attachChildren(object, newDoc);
	}

	void basicAttach(COSDocument newDoc) {
		doc = newDoc;
		// The object is registered with the file structure, and dirty marks it to be written on
		// the next save.
		newDoc.stGetDoc().addObject(this);
		dirty = true;
	}

	/**
	 * Detach the object from this indirect object.
	 */
	void basicRelease() {
		if (object != null) {
			object.basicSetIndirectObject(null);
		}
		object = null;
		// loaded stays true so dereference() does not read the object from the file again;
		// afterwards it answers COSNull.NULL.
		loaded = true;
	}

	void basicSetObject(COSObject newObject) {
		object = newObject;
		loaded = true;
		if (newObject != null) {
			newObject.basicSetIndirectObject(this);
		}
	}

	/**
	 * Set key (used when the object gets its number).
	 */
	public void basicSetKey(COSObjectKey newKey) {
		key = newKey;
	}

	@Override
	protected COSDocumentElement containable() {
		return this;
	}

	@Override
	protected void addContainer(COSObject container) {
		containerCount++;
		// SLOT_CONTAINER fires only when the count goes from 0 to 1 or from 1 to 0, not once for
		// every holder.
		if (containerCount == 1 && object != null) {
			object.triggerChanged(COSObject.SLOT_CONTAINER, null, container);
		}
	}

	@Override
	protected void removeContainer(COSObject container) {
		// The count never goes below 0.
		if (containerCount > 0) {
			containerCount--;
			if (containerCount == 0 && object != null) {
				object.triggerChanged(COSObject.SLOT_CONTAINER, container,
						null);
			}
		}
	}

	@Override
	public COSObject dereference() {
		// Double-checked locking on the STDocument. loaded is volatile and is written after
		// object, so a thread that reads true without the lock also sees the object.
		if (!loaded) {
			if (doc != null && key != null) {
				synchronized (doc.stGetDoc()) {
					if (!loaded) {
						COSObject loadedObject = doc.stGetDoc().loadObject(key);
						// An object that was set in the meantime is kept instead of the one loaded
						// from the file.
						if (loadedObject != null && object == null) {
							basicSetObject(loadedObject);
						}
						// loaded is set even when the load found nothing, so a missing object is
						// not looked up again and answers COSNull.NULL.
						loaded = true;
					}
				}
			} else {
				// Without a document or key there is nothing to load from.
				loaded = true;
			}
		}
		return object == null ? COSNull.NULL : object;
	}

	/**
	 * True when the object this refers to exists.
	 */
	public boolean exists() {
		if (!loaded) {
			dereference();
		}
		return object != null;
	}

	public int getGenerationNumber() {
		return key == null ? 0 : key.getGenerationNumber();
	}

	@Override
	public COSDocument getDoc() {
		return doc;
	}

	public COSObjectKey getKey() {
		return key;
	}

	public int getObjectNumber() {
		return key == null ? 0 : key.getObjectNumber();
	}

	/**
	 * True when the object was created or changed since the last save.
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * True when the object has been loaded or set.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public boolean isReference() {
		return true;
	}

	/**
	 * Replace the object this stands for.
	 */
	public void setObject(COSObject newObject) {
		// The back link of the old object is cleared before the new one is linked.
		if (object != null) {
			object.basicSetIndirectObject(null);
		}
		basicSetObject(newObject);
		setDirty(true);
	}

	public void setDirty(boolean newDirty) {
		dirty = newDirty;
		// Setting dirty to false leaves the document's dirty state unchanged.
		if (newDirty && doc != null) {
			doc.setDirty(true);
		}
	}

	@Override
	public String toString() {
		return getObjectNumber() + " " + getGenerationNumber() + " R"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
