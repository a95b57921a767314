package de.obvara.pdf.cos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.obvara.tools.objectsession.IRestorable;

/**
 * The base of all COS objects (the PDF object model): names, numbers,
 * strings, booleans, null, arrays, dictionaries and streams. A COS object is
 * direct (held by one container) or indirect (reached through its
 * {@link COSIndirectObject}).
 */
public abstract class COSObject extends COSDocumentElement implements
		IRestorable {

	/** Slot name used when the container of an object changes. */
	public static final Object SLOT_CONTAINER = new Object() {
		// Slots are compared by identity; toString only labels them in output.
		@Override
		public String toString() {
			return "container"; //$NON-NLS-1$
		}
	};

	/** Slot name used when the value of an object changes. */
	public static final Object SLOT_VALUE = new Object() {
		@Override
		public String toString() {
			return "value"; //$NON-NLS-1$
		}
	};

	/** The container (composite or indirect object) holding this. */
	private Object container;

	private List<ICOSObjectListener> listeners;

	protected COSObject() {
	}

	/**
	 * The array, or null when this is no array.
	 */
	public COSArray asArray() {
		return null;
	}

	public COSBoolean asBoolean() {
		return null;
	}

	public COSDictionary asDictionary() {
		return null;
	}

	public COSFixed asFixed() {
		return null;
	}

	public COSInteger asInteger() {
		return null;
	}

	public COSName asName() {
		return null;
	}

	public COSNumber asNumber() {
		return null;
	}

	public COSStream asStream() {
		return null;
	}

	public COSString asString() {
		return null;
	}

	public COSNull asNull() {
		return null;
	}

	/**
	 * Make this an indirect object. Outside a document the object gets its
	 * number when it is added to one.
	 *
	 * @return this
	 */
	public COSObject beIndirect() {
		// A second call keeps the existing indirect object.
		if (getIndirectObject() == null) {
			COSIndirectObject.create(this);
		}
		return this;
	}

	/**
	 * Make this a direct object again (it keeps its value).
	 *
	 * @return this
	 */
	public COSObject beDirect() {
		// Only an indirect object is released; a direct object keeps the composite holding it.
		Object c = container;
		if (c instanceof COSIndirectObject) {
			((COSIndirectObject) c).basicRelease();
			container = null;
		}
		return this;
	}

	/**
	 * A copy of this object and all direct objects it holds; indirect objects
	 * held are copied too (as new indirect objects).
	 *
	 * @return the copy
	 */
	public COSObject copyDeep() {
		return copyDeep(new IdentityHashMap<Object, Object>());
	}

	/**
	 * The deep copy with a map of the indirect objects copied so far.
	 *
	 * @param copied indirect objects already copied
	 * @return the copy
	 */
	public COSObject copyDeep(Map copied) {
		// The copied map is not used here. A copy of an indirect object gets an indirect object of
		// its own.
		COSObject result = copyBasic();
		if (isIndirect()) {
			COSIndirectObject.create(result);
		}
		return result;
	}

	/**
	 * A copy of this object that shares the elements it holds.
	 *
	 * @return the copy
	 */
	public COSObject copyShallow() {
		return copyBasic();
	}

	/**
	 * A copy of this object when it is direct, this object itself when it is
	 * indirect (a reference to it can be shared).
	 *
	 * @return the copy or this
	 */
	public COSObject copyOptional() {
		if (isIndirect()) {
			return this;
		}
		return copyDeep();
	}

	/**
	 * The plain copy of this object without its containment.
	 */
	protected abstract COSObject copyBasic();

	@Override
	protected COSDocumentElement containable() {
		// An indirect object is held through its indirect object, not itself.
		COSIndirectObject io = getIndirectObject();
		return io != null ? io : this;
	}

	@Override
	public COSObject dereference() {
		return this;
	}

	/**
	 * The container of this object: the composite that holds it directly or
	 * its indirect object.
	 *
	 * @return the container or null
	 */
	public Object getContainer() {
		return container;
	}

	void setContainer(Object newContainer) {
		Object old = container;
		container = newContainer;
		if (old != newContainer) {
			triggerChanged(SLOT_CONTAINER, old, newContainer);
		}
	}

	@Override
	protected void addContainer(COSObject newContainer) {
		// Only the first container is kept: adding this to a second composite leaves the container
		// unchanged.
		if (container == null) {
			setContainer(newContainer);
		}
	}

	@Override
	protected void removeContainer(COSObject oldContainer) {
		// A remove from a container other than the current one is ignored.
		if (container == oldContainer) {
			setContainer(null);
		}
	}

	@Override
	public COSDocument getDoc() {
		// Walks the chain of containers up to an indirect object, which knows the document.
		Object c = container;
		if (c instanceof COSIndirectObject) {
			return ((COSIndirectObject) c).getDoc();
		}
		if (c instanceof COSObject) {
			return ((COSObject) c).getDoc();
		}
		return null;
	}

	/**
	 * The indirect object of this, null if this is a direct object.
	 *
	 * @return the indirect object
	 */
	public COSIndirectObject getIndirectObject() {
		Object c = container;
		if (c instanceof COSIndirectObject) {
			return (COSIndirectObject) c;
		}
		return null;
	}

	/**
	 * Sets the container with no change notification, unlike setContainer.
	 */
	void basicSetIndirectObject(COSIndirectObject io) {
		container = io;
	}

	/**
	 * True when this is an indirect object.
	 */
	public boolean isIndirect() {
		return getIndirectObject() != null;
	}

	@Override
	public boolean isReference() {
		return false;
	}

	/**
	 * True when this is the null object.
	 */
	public boolean isNull() {
		return false;
	}

	/**
	 * True for names, numbers, strings, booleans and null.
	 */
	public boolean isPrimitive() {
		return false;
	}

	/**
	 * True when this can't be changed (e.g. a name constant or the null
	 * object).
	 */
	public boolean isConstant() {
		return false;
	}

	/**
	 * The value of this as text (name, string or number); null for other
	 * objects.
	 *
	 * @return the text
	 */
	public String stringValue() {
		return null;
	}

	/**
	 * The value as int, defaultValue when this is no number.
	 */
	public int getValueInteger(int defaultValue) {
		COSNumber number = asNumber();
		return number == null ? defaultValue : number.intValue();
	}

	/**
	 * The value as float, defaultValue when this is no number.
	 */
	public float getValueFloat(float defaultValue) {
		COSNumber number = asNumber();
		return number == null ? defaultValue : number.floatValue();
	}

	/**
	 * The text value, defaultValue when this has none.
	 */
	public String getValueString(String defaultValue) {
		String value = stringValue();
		return value == null ? defaultValue : value;
	}

	/**
	 * The plain Java value of this object (String, Number, Boolean, List,
	 * Map, byte[], null).
	 *
	 * @return the value
	 */
	public abstract Object toJava();

	/**
	 * Iterates the elements held (not dereferenced).
	 *
	 * @return the iterator
	 */
	public Iterator<COSDocumentElement> basicIterator() {
		return Collections.emptyIterator();
	}

	/**
	 * Iterates the objects held (dereferenced).
	 *
	 * @return the iterator
	 */
	public Iterator<COSObject> iterator() {
		final Iterator<COSDocumentElement> it = basicIterator();
		return new Iterator<COSObject>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public COSObject next() {
				// Each element is dereferenced. remove() is not overridden, so it throws
				// UnsupportedOperationException.
				return it.next().dereference();
			}
		};
	}

	public void addObjectListener(ICOSObjectListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<ICOSObjectListener>(2);
		}
		listeners.add(listener);
	}

	public void removeObjectListener(ICOSObjectListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Tell monitors that this object is about to change (for undo).
	 */
	protected void willChange(Object slot) {
		COSDocument doc = getDoc();
		if (doc != null) {
			doc.willChange(this);
		}
	}

	/**
	 * Tell listeners, the containers and the document that this object
	 * changed; the indirect object holding it becomes dirty.
	 */
	protected void triggerChanged(Object slot, Object oldValue, Object newValue) {
		if (listeners != null && !listeners.isEmpty()) {
			// Iterating a copy lets a listener add or remove listeners during the callback.
			for (ICOSObjectListener listener : new ArrayList<ICOSObjectListener>(
					listeners)) {
				listener.changed(this, slot, oldValue, newValue);
			}
		}
		// A change of container is reported to listeners but doesn't dirty the indirect object.
		if (slot == SLOT_CONTAINER) {
			return;
		}
		markDirty();
	}

	/**
	 * Mark the indirect object holding this (directly or through containers)
	 * as changed.
	 */
	protected void markDirty() {
		Object c = container;
		int depth = 0;
		// Depth is capped at 1000 so a container cycle can't loop forever; a chain longer than
		// that marks nothing.
		while (c != null && depth++ < 1000) {
			if (c instanceof COSIndirectObject) {
				((COSIndirectObject) c).setDirty(true);
				return;
			}
			// Every container in the chain is an indirect object or a COSObject; anything else
			// fails the cast.
			c = ((COSObject) c).container;
		}
	}

	@Override
	public Object saveState() {
		// The snapshot shares the elements held, so restoring brings back this object's value, not
		// theirs.
		return copyShallow();
	}

	@Override
	public void restoreState(Object state) {
		// willChange comes first so the document records the state before it is overwritten. The
		// null slot still marks the object dirty.
		willChange(SLOT_VALUE);
		basicRestoreState((COSObject) state);
		triggerChanged(null, null, this);
	}

	/**
	 * Copy the value of the saved state into this object.
	 */
	protected abstract void basicRestoreState(COSObject state);
}
