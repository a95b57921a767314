/*
 * Implements IArgs over a JAXB-annotated list of MapEntry objects, which may be named or unnamed,
 * so that lists mixing positional and keyed values can be marshalled. Unnamed entries keep a null
 * name. Reads ask each entry's isDefined and return null or the caller's default when it reports
 * false. Name lookups scan the list in order, and no method removes an entry except clear.
 */
package de.obvara.web.service.common;

import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A list of arguments implementation that tries to be marshalable.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Map implements IArgs {

	static final long serialVersionUID = 1L;

	/**
	 * Marker that declare and undefine store as a value; it is a separate object from the one in
	 * Args.
	 */
	protected static final Object UNDEFINED = new Object();

	@XmlElement(name = "entries")
	private List<MapEntry> entries;

	public Map() {
		super();
		entries = new ArrayList<MapEntry>();
	}

	public Map(Map copyMap) {
		this();
		if (null == copyMap) {
			return;
		}
		// Reads the source's list directly. Unnamed entries are re-added by position and named
		// ones go through put, so repeated names collapse. For example, entries ("a",1) and
		// ("a",2) copy to a single ("a",2). Nested IArgs values are duplicated through their own
		// copy().
		for (int i = 0; i < copyMap.entries.size(); i++) {
			MapEntry me = copyMap.entries.get(i);
			if (me.getValue() instanceof IArgs) {
				if (null == me.getName()) {
					add(((IArgs) me.getValue()).copy());
				} else {
					put(me.getName(), ((IArgs) me.getValue()).copy());
				}
			} else if (null == me.getName()) {
				add(me.getValue());
			} else {
				put(me.getName(), me.getValue());
			}
		}
	}

	public IBinding add(Object value) {
		// Leaves the name null, so a later declare can claim this entry as a free slot.
		MapEntry me = new MapEntry(null, value);
		entries.add(me);
		return me;
	}

	public void addMapEntry(MapEntry entry) {
		entries.add(entry);
	}

	public Iterator<IBinding> bindings() {
		// Reinterprets the live list iterator as Iterator<IBinding> through an unchecked double
		// cast.
		return (Iterator<IBinding>) (Iterator<?>) entries.iterator();

	}

	public void clear() {
		entries.clear();
	}

	public IArgs copy() {
		return new Map(this);
	}

	public IBinding declare(String name) {
		// try to find entry with same name
		for (int i = 0; i < entries.size(); i++) {
			MapEntry me = entries.get(i);
			if (name.equals(me.getName())) {
				return me;
			}
		}
		// look for a free slot
		for (int i = 0; i < entries.size(); i++) {
			MapEntry me = entries.get(i);
			if (null == me.getName()) {
				me.setName(name);
				return me;
			}
		}
		// create a new entry
		MapEntry me = new MapEntry(name, UNDEFINED);
		entries.add(me);
		return me;
	}

	public Object get(int index) {
		if (index >= 0 && index < entries.size()) {
			MapEntry me = entries.get(index);
			// An entry inside the range that reports itself undefined reads as null, the same as
			// an index out of range.
			if (me.isDefined()) {
				return me.getValue();
			} else {
				return null;
			}
		}
		return null;
	}

	public Object get(int index, Object dflt) {
		if (index >= 0 && index < entries.size()) {
			MapEntry me = entries.get(index);
			if (me.isDefined()) {
				return me.getValue();
			} else {
				return dflt;
			}
		}
		return dflt;
	}

	public Object get(String name) {
		for (MapEntry me : entries) {
			// A match that is not defined is skipped and the scan continues, so a later entry with
			// the same name can still answer.
			if (name.equals(me.getName())) {
				if (me.isDefined()) {
					return me.getValue();
				}
			}
		}
		return null;
	}

	public Object get(String name, Object dflt) {
		for (MapEntry me : entries) {
			if (name.equals(me.getName())) {
				if (me.isDefined()) {
					return me.getValue();
				}
			}
		}
		return dflt;
	}

	public boolean isDefined(int index) {
		if (index >= 0 && index < entries.size()) {
			MapEntry me = entries.get(index);
			return me.isDefined();
		}
		return false;
	}

	public boolean isDefined(String name) {
		for (MapEntry me : entries) {
			if (name.equals(me.getName())) {
				// Unlike get, this answers from the first name match only, even when a later entry
				// with that name is defined.
				return me.isDefined();
			}
		}
		return false;
	}

	public boolean isIndexed() {
		return true;
	}

	public boolean isNamed() {
		return true;
	}

	public Iterator<IBinding> iterator() {
		return bindings();
	}

	public Set<String> names() {
		HashSet<String> result = new HashSet<String>();
		for (MapEntry me : entries) {
			// Unnamed entries are left out, and repeated names collapse in the set.
			if (me.getName() != null) {
				result.add(me.getName());
			}
		}
		return result;

	}

	public IBinding put(int index, Object value) {
		// Overwrites only existing positions; an index outside the list returns null instead of
		// growing it.
		if (index >= 0 && index < entries.size()) {
			MapEntry me = entries.get(index);
			me.setValue(value);
			return me;
		}
		return null;
	}

	public IBinding put(String name, Object value) {
		// Never claims an unnamed entry; an unknown name is appended as a new entry.
		for (MapEntry me : entries) {
			if (name.equals(me.getName())) {
				me.setValue(value);
				return me;
			}
		}
		// create a new entry
		MapEntry me = new MapEntry(name, value);
		entries.add(me);
		return me;
	}

	public int size() {
		return entries.size();
	}

	public void undefine(int index) {
		if (index >= 0 && index < entries.size()) {
			MapEntry me = entries.get(index);
			me.setValue(UNDEFINED);
		}
	}

	public void undefine(String name) {
		// Marks every entry with this name, not only the first.
		for (MapEntry me : entries) {
			if (name.equals(me.getName())) {
				me.setValue(UNDEFINED);
			}
		}
	}
}
