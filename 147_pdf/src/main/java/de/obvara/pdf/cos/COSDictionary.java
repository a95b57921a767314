package de.obvara.pdf.cos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A PDF dictionary: an ordered map from names to COS objects. {@link #get}
 * answers the dereferenced value, never null ({@link COSNull#NULL} when the
 * key is missing).
 */
public class COSDictionary extends COSCompositeObject {

	public static COSDictionary create() {
		return new COSDictionary(8);
	}

	public static COSDictionary create(int size) {
		return new COSDictionary(size);
	}

	private LinkedHashMap<COSName, COSDocumentElement> entries;

	protected COSDictionary(int size) {
		// The capacity is at least 4, and insertion order is kept for keySet, entrySet, values and
		// toString.
		entries = new LinkedHashMap<COSName, COSDocumentElement>(Math.max(
				size, 4));
	}

	/**
	 * Add all entries of other (their values are shared).
	 */
	public void addAll(COSDictionary other) {
		for (Map.Entry<COSName, COSDocumentElement> entry : other.entries
				.entrySet()) {
			// Values are dereferenced so that put stores indirect ones again as references and
			// registers this dictionary as their container.
			put(entry.getKey(), entry.getValue().dereference());
		}
	}

	@Override
	public COSDictionary asDictionary() {
		return this;
	}

	/**
	 * The element for key as it is stored (a reference for indirect values),
	 * null if missing.
	 */
	public COSDocumentElement basicGet(COSName key) {
		return entries.get(key);
	}

	@Override
	public Iterator<COSDocumentElement> basicIterator() {
		// This iterates over a snapshot, so the dictionary may change while a caller is iterating.
		return Collections.unmodifiableCollection(
				new ArrayList<COSDocumentElement>(entries.values())).iterator();
	}

	/**
	 * Put the element as it is (no change notification).
	 */
	public COSDocumentElement basicPutSilent(COSName key,
			COSDocumentElement element) {
		COSDocumentElement stored = basicPrepareAdd(element);
		COSDocumentElement old = entries.put(key, stored);
		// When the same element is put again, old == stored, and releasing it would remove a
		// container count it still needs.
		if (old != null && old != stored) {
			basicPrepareRemove(old);
		}
		return old;
	}

	/**
	 * Remove the entry for key without change notification.
	 *
	 * @return the removed element or null
	 */
	public COSDocumentElement basicRemoveSilent(COSName key) {
		COSDocumentElement old = entries.remove(key);
		if (old != null) {
			basicPrepareRemove(old);
		}
		return old;
	}

	/**
	 * Replace the stored element old by element (no notification).
	 */
	void basicReplace(COSDocumentElement old, COSDocumentElement element) {
		// Every key that holds old is replaced, not just the first, because one reference can sit
		// under several keys.
		for (Map.Entry<COSName, COSDocumentElement> entry : entries.entrySet()) {
			if (entry.getValue() == old) {
				basicPrepareRemove(old);
				entry.setValue(basicPrepareAdd(element));
			}
		}
	}

	public void clear() {
		if (entries.isEmpty()) {
			return;
		}
		// Monitors are told before any entry changes, so they can still save the prior state.
		willChange(SLOT_VALUE);
		for (COSDocumentElement element : entries.values()) {
			basicPrepareRemove(element);
		}
		entries.clear();
		triggerChanged(null, null, null);
	}

	public boolean containsKey(COSName key) {
		return entries.containsKey(key);
	}

	@Override
	protected COSObject copyBasic() {
		COSDictionary result = new COSDictionary(entries.size());
		// the elements are shared as they are (references stay references)
		result.entries.putAll(entries);
		return result;
	}

	@Override
	protected COSObject copyEmpty() {
		return new COSDictionary(entries.size());
	}

	@Override
	protected void basicCopyDeepFrom(COSCompositeObject other,
			Map copied) {
		for (Map.Entry<COSName, COSDocumentElement> entry : ((COSDictionary) other).entries
				.entrySet()) {
			basicPutSilent(entry.getKey(),
					copyElementDeep(entry.getValue(), copied));
		}
	}

	/**
	 * The entries with their dereferenced values, in order.
	 */
	public Set<Map.Entry<COSName, COSObject>> entrySet() {
		LinkedHashMap<COSName, COSObject> result = new LinkedHashMap<COSName, COSObject>();
		for (Map.Entry<COSName, COSDocumentElement> entry : entries.entrySet()) {
			result.put(entry.getKey(), entry.getValue().dereference());
		}
		return Collections.unmodifiableSet(result.entrySet());
	}

	@Override
	public boolean equals(Object obj) {
		// Identity equality: two dictionaries with equal entries are still unequal, and hashCode
		// follows identity.
		return obj == this;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	/**
	 * The dereferenced value for key; {@link COSNull#NULL} when missing.
	 */
	public COSObject get(COSName key) {
		COSDocumentElement element = entries.get(key);
		if (element == null) {
			return COSNull.NULL;
		}
		return element.dereference();
	}

	/**
	 * The value for key, inherited through the /Parent chain when missing here.
	 */
	public COSObject getInheritable(COSName key) {
		COSDictionary current = this;
		COSName parent = COSName.constant("Parent"); //$NON-NLS-1$
		// At most 100 levels are followed, so a /Parent cycle ends with COSNull.NULL instead of
		// looping forever.
		for (int i = 0; current != null && i < 100; i++) {
			COSObject value = current.get(key);
			// An entry whose value isNull() counts as missing, and the lookup moves on to the
			// parent.
			if (!value.isNull()) {
				return value;
			}
			current = current.get(parent).asDictionary();
		}
		return COSNull.NULL;
	}

	/**
	 * Iterates the entries (key and dereferenced value) in order.
	 */
	public Iterator<Map.Entry<COSName, COSObject>> entryIterator() {
		return entrySet().iterator();
	}

	@Override
	public COSDictionary copyDeep() {
		return (COSDictionary) super.copyDeep();
	}

	@Override
	public COSDictionary copyOptional() {
		return (COSDictionary) super.copyOptional();
	}

	@Override
	public COSDictionary copyShallow() {
		return (COSDictionary) super.copyShallow();
	}

	/**
	 * The keys in order.
	 */
	public Set<COSName> keySet() {
		return Collections.unmodifiableSet(new java.util.LinkedHashSet<COSName>(
				entries.keySet()));
	}

	/**
	 * Set the value for key; null removes it.
	 *
	 * @return the previous (dereferenced) value or null
	 */
	public COSObject put(COSName key, COSObject value) {
		if (value == null) {
			return remove(key);
		}
		COSDocumentElement old = entries.get(key);
		// Putting the element that is already stored does nothing and sends no notification; for
		// an indirect value, the comparison is with its reference.
		if (old == value.containable()) {
			return value;
		}
		willChange(SLOT_VALUE);
		COSDocumentElement stored = basicPrepareAdd(value);
		entries.put(key, stored);
		if (old != null) {
			basicPrepareRemove(old);
		}
		// Listeners get the dereferenced old value, or null when the key is new.
		COSObject oldValue = old == null ? null : old.dereference();
		triggerChanged(key, oldValue, value);
		return oldValue;
	}

	/**
	 * Set the value for key when it is not yet set.
	 *
	 * @return the value now held
	 */
	public COSObject putIfAbsent(COSName key, COSObject value) {
		COSObject current = get(key);
		// A null value never adds an entry, and an entry holding COSNull counts as absent and is
		// replaced.
		if (!current.isNull() || value == null) {
			return current;
		}
		put(key, value);
		return value;
	}

	/**
	 * Remove the entry for key.
	 *
	 * @return the removed (dereferenced) value or null
	 */
	public COSObject remove(COSName key) {
		// For a missing key there is no willChange and no notification.
		if (!entries.containsKey(key)) {
			return null;
		}
		willChange(SLOT_VALUE);
		COSDocumentElement old = entries.remove(key);
		basicPrepareRemove(old);
		COSObject oldValue = old.dereference();
		triggerChanged(key, oldValue, null);
		return oldValue;
	}

	@Override
	public int size() {
		return entries.size();
	}

	@Override
	protected void triggerChanged(Object slot, Object oldValue, Object newValue) {
		super.triggerChanged(slot, oldValue, newValue);
		Object container = getContainer();
		// Changes to a stream's dictionary are also passed to the stream through dictChanged.
		if (container instanceof COSStream
				&& ((COSStream) container).getDict() == this) {
			((COSStream) container).dictChanged(slot);
		}
	}

	@Override
	public Object toJava() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Map.Entry<COSName, COSDocumentElement> entry : entries.entrySet()) {
			COSDocumentElement e = entry.getValue();
			// References are kept as they are instead of being converted, so cycles through
			// indirect objects do not recurse forever.
			result.put(entry.getKey().stringValue(),
					e.isReference() ? e : e.dereference().toJava());
		}
		return result;
	}

	/**
	 * The dereferenced values in order.
	 */
	public List<COSObject> values() {
		List<COSObject> result = new ArrayList<COSObject>(entries.size());
		for (COSDocumentElement element : entries.values()) {
			result.add(element.dereference());
		}
		return result;
	}

	@Override
	protected void basicRestoreState(COSObject state) {
		COSDictionary saved = (COSDictionary) state;
		// The current elements are released before the saved ones are added back, so container
		// counts stay balanced, and basicPutSilent sends no notifications.
		for (COSDocumentElement element : entries.values()) {
			basicPrepareRemove(element);
		}
		entries = new LinkedHashMap<COSName, COSDocumentElement>();
		for (Map.Entry<COSName, COSDocumentElement> entry : saved.entries
				.entrySet()) {
			basicPutSilent(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<<"); //$NON-NLS-1$
		for (Map.Entry<COSName, COSDocumentElement> entry : entries.entrySet()) {
			sb.append(entry.getKey()).append(' ');
			COSDocumentElement e = entry.getValue();
			// A reference prints as "n g R", which also keeps cycles from recursing.
			sb.append(e.isReference() ? e.toString() : e.dereference()
					.toString()).append(' ');
		}
		return sb.append(">>").toString(); //$NON-NLS-1$
	}
}
