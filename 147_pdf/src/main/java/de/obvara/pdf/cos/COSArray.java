package de.obvara.pdf.cos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A PDF array. {@link #get(int)} answers the dereferenced element;
 * {@link COSNull#NULL} outside the bounds.
 */
public class COSArray extends COSCompositeObject {

	public static COSArray create() {
		return new COSArray(4);
	}

	public static COSArray create(int size) {
		return new COSArray(size);
	}

	/**
	 * An array of real numbers.
	 */
	public static COSArray create(float[] values) {
		COSArray result = new COSArray(values.length);
		for (float value : values) {
			// A new array is filled without change notification.
			result.basicAddSilent(COSFixed.create(value));
		}
		return result;
	}

	/**
	 * An array of integer numbers.
	 */
	public static COSArray create(int[] values) {
		COSArray result = new COSArray(values.length);
		for (int value : values) {
			result.basicAddSilent(COSInteger.create(value));
		}
		return result;
	}

	/**
	 * An array holding the given objects.
	 */
	public static COSArray createWith(COSObject... objects) {
		COSArray result = new COSArray(objects.length);
		for (COSObject object : objects) {
			result.basicAddSilent(object);
		}
		return result;
	}

	private ArrayList<COSDocumentElement> elements;

	protected COSArray(int size) {
		// The capacity is at least 2, and the array starts empty whatever size is given.
		elements = new ArrayList<COSDocumentElement>(Math.max(size, 2));
	}

	/**
	 * Append object.
	 *
	 * @return this
	 */
	public COSArray add(COSObject object) {
		// Appending goes through the indexed add, so it notifies like an insert at the end.
		return add(elements.size(), object);
	}

	/**
	 * Insert object at index.
	 *
	 * @return this
	 */
	public COSArray add(int index, COSObject object) {
		// willChange comes before the mutation and triggerChanged after it; an insert reports its
		// index, a null old value and the new object.
		willChange(SLOT_VALUE);
		COSDocumentElement stored = basicPrepareAdd(object);
		elements.add(index, stored);
		triggerChanged(Integer.valueOf(index), null, object);
		return this;
	}

	/**
	 * Append all elements of other.
	 */
	public COSArray addAll(COSArray other) {
		// A snapshot from toList is iterated, so other may be this array. Each element is added
		// with its own notification.
		for (COSObject object : other.toList()) {
			add(object);
		}
		return this;
	}

	/**
	 * Append object without change notification.
	 */
	public void basicAddSilent(COSDocumentElement object) {
		elements.add(basicPrepareAdd(object));
	}

	@Override
	public COSArray asArray() {
		return this;
	}

	/**
	 * The element at index as stored (a reference for indirect values).
	 */
	public COSDocumentElement basicGet(int index) {
		// Out of range gives null here, unlike get, which gives COSNull.NULL.
		if (index < 0 || index >= elements.size()) {
			return null;
		}
		return elements.get(index);
	}

	@Override
	public Iterator<COSDocumentElement> basicIterator() {
		// The iterator runs over a copy, so the array may change during iteration and the iterator
		// cannot remove.
		return Collections.unmodifiableList(
				new ArrayList<COSDocumentElement>(elements)).iterator();
	}

	/**
	 * Replace the stored element old by element (no notification).
	 */
	void basicReplace(COSDocumentElement old, COSDocumentElement element) {
		// Every slot holding old, compared by identity, is replaced, not only the first.
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i) == old) {
				basicPrepareRemove(old);
				elements.set(i, basicPrepareAdd(element));
			}
		}
	}

	public void clear() {
		// An empty array is left as it is and sends no notification.
		if (elements.isEmpty()) {
			return;
		}
		willChange(SLOT_VALUE);
		// Each element is released before the list is emptied; the change carries no index or
		// values.
		for (COSDocumentElement element : elements) {
			basicPrepareRemove(element);
		}
		elements.clear();
		triggerChanged(null, null, null);
	}

	public boolean contains(COSObject object) {
		return indexOf(object) >= 0;
	}

	@Override
	protected COSObject copyBasic() {
		COSArray result = new COSArray(elements.size());
		// the elements are shared as they are (references stay references)
		result.elements.addAll(elements);
		return result;
	}

	@Override
	protected COSObject copyEmpty() {
		return new COSArray(elements.size());
	}

	@Override
	protected void basicCopyDeepFrom(COSCompositeObject other,
			Map copied) {
		// Deep copies of other's elements are appended without notification, all sharing the same
		// copied map.
		for (COSDocumentElement element : ((COSArray) other).elements) {
			basicAddSilent(copyElementDeep(element, copied));
		}
	}

	@Override
	public COSArray copyDeep() {
		return (COSArray) super.copyDeep();
	}

	@Override
	public COSArray copyOptional() {
		return (COSArray) super.copyOptional();
	}

	@Override
	public COSArray copyShallow() {
		return (COSArray) super.copyShallow();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by identity, so arrays with equal contents differ; hashCode matches this.
		return obj == this;
	}

	/**
	 * The dereferenced element at index; {@link COSNull#NULL} when out of
	 * bounds.
	 */
	public COSObject get(int index) {
		if (index < 0 || index >= elements.size()) {
			return COSNull.NULL;
		}
		// Stored references are resolved on every access.
		return elements.get(index).dereference();
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	/**
	 * The index of object (or its reference), -1 if not held.
	 */
	public int indexOf(COSObject object) {
		if (object == null) {
			return -1;
		}
		// Either the stored form of object or object itself matches by identity; only the first
		// match counts.
		COSDocumentElement element = object.containable();
		for (int i = 0; i < elements.size(); i++) {
			COSDocumentElement e = elements.get(i);
			if (e == element || e == object) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Remove the element at index.
	 *
	 * @return the removed (dereferenced) element
	 */
	public COSObject remove(int index) {
		willChange(SLOT_VALUE);
		// Unlike get, a bad index throws IndexOutOfBoundsException.
		COSDocumentElement old = elements.remove(index);
		basicPrepareRemove(old);
		COSObject oldValue = old.dereference();
		triggerChanged(Integer.valueOf(index), oldValue, null);
		return oldValue;
	}

	/**
	 * Remove object (or its reference).
	 *
	 * @return true when it was held
	 */
	public boolean remove(COSObject object) {
		int index = indexOf(object);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}

	/**
	 * Replace the element at index.
	 *
	 * @return the previous (dereferenced) element
	 */
	public COSObject set(int index, COSObject object) {
		willChange(SLOT_VALUE);
		// The new element is prepared before the old one is released.
		COSDocumentElement stored = basicPrepareAdd(object);
		COSDocumentElement old = elements.set(index, stored);
		basicPrepareRemove(old);
		COSObject oldValue = old.dereference();
		triggerChanged(Integer.valueOf(index), oldValue, object);
		return oldValue;
	}

	@Override
	public int size() {
		return elements.size();
	}

	/**
	 * The numbers held as float array (0 for other elements).
	 */
	public float[] toFloatArray() {
		float[] result = new float[elements.size()];
		for (int i = 0; i < result.length; i++) {
			COSNumber number = get(i).asNumber();
			// Non-numbers, COSNull among them, count as 0.
			result[i] = number == null ? 0 : number.floatValue();
		}
		return result;
	}

	@Override
	public Object toJava() {
		List<Object> result = new ArrayList<Object>(elements.size());
		for (COSDocumentElement e : elements) {
			// References go into the result as they are, not converted.
			result.add(e.isReference() ? e : e.dereference().toJava());
		}
		return result;
	}

	/**
	 * The dereferenced elements.
	 */
	public List<COSObject> toList() {
		List<COSObject> result = new ArrayList<COSObject>(elements.size());
		for (COSDocumentElement element : elements) {
			result.add(element.dereference());
		}
		return result;
	}

	@Override
	protected void basicRestoreState(COSObject state) {
		// The current elements are released, then the saved ones are added without notification.
		COSArray saved = (COSArray) state;
		for (COSDocumentElement element : elements) {
			basicPrepareRemove(element);
		}
		elements = new ArrayList<COSDocumentElement>();
		for (COSDocumentElement element : saved.elements) {
			basicAddSilent(element);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("["); //$NON-NLS-1$
		for (COSDocumentElement e : elements) {
			// References print in their own form rather than as their target.
			sb.append(e.isReference() ? e.toString() : e.dereference()
					.toString()).append(' ');
		}
		return sb.append(']').toString();
	}
}
