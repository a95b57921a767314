/*
 * Implements IArgs over a JAXB-serializable list of Arg entries, each holding a name and a value.
 * Entries are reached both by list position and by name, and a name lookup is a linear scan that
 * stops at the first match. The copy constructor walks any IArgs and rebuilds nested IArgs values
 * as Args recursively, which is how copy() produces its result. No method shrinks the list except
 * clear; undefine only replaces values with the UNDEFINED marker.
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

@XmlAccessorType(XmlAccessType.FIELD)
public class Args implements IArgs {

	final static long serialVersionUID = 1L;

	/**
	 * Marker meaning "entry exists but has no value"; declare and undefine store it, and the get
	 * methods return it like any other value.
	 */
	protected static final Object UNDEFINED = new Object();

	@XmlElement(name = "args")
	private List<Arg> args;

	public Args() {
		super();
		args = new ArrayList<Arg>();
	}

	public Args(IArgs copyArgs) {
		this();
		if (null == copyArgs) {
			return;
		}
		for (Iterator it = copyArgs.iterator(); it.hasNext();) {
			IBinding master = (IBinding) it.next();
			// Nested argument lists are rebuilt as new Args rather than reused, so the copy's
			// nested lists are separate lists from the source's.
			if (master.getValue() instanceof IArgs) {
				addArg(new Arg(master.getName(), new Args((IArgs) master.getValue())));
			} else {
				addArg(new Arg(master.getName(), master.getValue()));
			}
		}
	}

	@Override
	public IBinding add(Object value) {
		// The placeholder name is not null, so declare's free-slot search never reuses an entry
		// made here, and names() reports "<undefined>" once for all such entries.
		Arg arg = new Arg("<undefined>", value);
		args.add(arg);
		return arg;
	}

	public void addArg(Arg arg) {
		args.add(arg);
	}

	@Override
	public Iterator<IBinding> bindings() {
		// The double cast reinterprets the list's own iterator as Iterator<IBinding> without
		// copying, so iterating walks the live list.
		return (Iterator<IBinding>) (Iterator<?>) args.iterator();
	}

	@Override
	public void clear() {
		args.clear();
	}

	@Override
	public IArgs copy() {
		return new Args(this);
	}

	@Override
	public IBinding declare(String name) {
		// try to find entry with same name
		for (int i = 0; i < args.size(); i++) {
			Arg arg = args.get(i);
			if (name.equals(arg.getName())) {
				return arg;
			}
		}
		// look for a free slot
		for (int i = 0; i < args.size(); i++) {
			Arg arg = args.get(i);
			if (null == arg.getName()) {
				arg.setName(name);
				return arg;
			}
		}
		// create a new entry
		Arg arg = new Arg(name, UNDEFINED);
		args.add(arg);
		return arg;
	}

	@Override
	public Object get(int index) {
		// Out-of-range indexes yield null, which cannot be told apart from a stored null.
		if (index >= 0 && index < args.size()) {
			return args.get(index).getValue();
		}
		return null;
	}

	@Override
	public Object get(int index, Object dflt) {
		if (index >= 0 && index < args.size()) {
			return args.get(index).getValue();
		}
		return dflt;
	}

	@Override
	public Object get(String name) {
		// Returns the first matching entry's value, including the UNDEFINED marker; null when no
		// name matches.
		for (Arg arg : args) {
			if (arg.getName().equals(name)) {
				return arg.getValue();
			}
		}
		return null;
	}

	@Override
	public Object get(String name, Object dflt) {
		for (Arg arg : args) {
			if (arg.getName().equals(name)) {
				return arg.getValue();
			}
		}
		return dflt;
	}

	@Override
	public boolean isDefined(int index) {
		// Only checks the index range, so an entry holding UNDEFINED still counts as defined here.
		if (index >= 0 && index < args.size()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isDefined(String name) {
		for (Arg arg : args) {
			if (arg.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isIndexed() {
		return true;
	}

	@Override
	public boolean isNamed() {
		return true;
	}

	@Override
	public Iterator<IBinding> iterator() {
		return bindings();
	}

	@Override
	public Set<String> names() {
		// Collects names into a set, so duplicate names collapse to one element.
		HashSet<String> result = new HashSet<String>();
		for (Arg arg : args) {
			result.add(arg.getName());
		}
		return result;
	}

	@Override
	public IBinding put(int index, Object value) {
		// Only overwrites an existing position; an index equal to size() or larger returns null
		// instead of growing the list.
		if (index >= 0 && index < args.size()) {
			Arg arg = args.get(index);
			arg.setValue(value);
			return arg;
		}
		return null;
	}

	@Override
	public IBinding put(String name, Object value) {
		// Unlike declare, this never claims an unnamed entry; an unknown name is always appended.
		// The first match is the one updated.
		for (Arg arg : args) {
			if (name.equals(arg.getName())) {
				arg.setValue(value);
				return arg;
			}
		}
		// create a new entry
		Arg arg = new Arg(name, value);
		args.add(arg);
		return arg;
	}

	@Override
	public int size() {
		return args.size();
	}

	@Override
	public void undefine(int index) {
		if (index >= 0 && index < args.size()) {
			args.get(index).setValue(UNDEFINED);
		}
	}

	@Override
	public void undefine(String name) {
		// Marks every entry with this name, whereas get and put act only on the first one.
		for (Arg arg : args) {
			if (name.equals(arg.getName())) {
				arg.setValue(UNDEFINED);
			}
		}
	}
}
