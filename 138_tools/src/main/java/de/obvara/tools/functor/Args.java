package de.obvara.tools.functor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The standard {@link IArgs}: an ordered list of entries, each reachable by index and, if named,
 * by name.
 */
public class Args implements IArgs {

	/**
	 * An entry of {@link Args}.
	 */
	protected static class Binding implements IBinding, java.io.Serializable {

		private static final long serialVersionUID = 1L;

		private String name;

		private Object value;

		protected Binding(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Object getValue() {
			return value == UNDEFINED ? null : value;
		}

		@Override
		public boolean isDefined() {
			return value != UNDEFINED;
		}

		protected void setName(String name) {
			this.name = name;
		}

		@Override
		public void setValue(Object value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return (name == null ? "" : name + "=") + (isDefined() ? String.valueOf(value) : "<undefined>");
		}
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Marks a declared entry without value.
	 */
	protected static final Object UNDEFINED = ArgTools.UNDEFINED;

	/**
	 * A new empty instance.
	 */
	public static Args create() {
		return new Args();
	}

	/**
	 * A new instance with positional entries for <code>values</code>.
	 */
	public static Args createIndexed(Object... values) {
		Args result = new Args();
		if (values != null) {
			for (Object value : values) {
				result.add(value);
			}
		}
		return result;
	}

	/**
	 * A new instance with named entries from pairs of name and value.
	 */
	public static Args createNamed(Object... namesAndValues) {
		Args result = new Args();
		if (namesAndValues != null) {
			// A trailing name without a value is ignored. Names go through String.valueOf, so a
			// null name becomes "null".
			for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
				result.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
			}
		}
		return result;
	}

	private final List<Binding> bindings = new ArrayList<>();

	public Args() {
		super();
	}

	/**
	 * A copy of <code>args</code>; nested {@link IArgs} are copied too. <code>null</code> gives an
	 * empty instance.
	 */
	public Args(IArgs args) {
		this();
		if (args == null) {
			return;
		}
		for (Iterator<IBinding> it = args.bindings(); it.hasNext();) {
			IBinding binding = it.next();
			// Keeping the UNDEFINED marker, not getValue()'s null, lets the copy tell an undefined
			// entry from one defined as null.
			Object value = binding.isDefined() ? binding.getValue() : UNDEFINED;
			// Nested IArgs are copied so changes to the copy's nested arguments don't reach the
			// source.
			if (value instanceof IArgs) {
				value = ((IArgs) value).copy();
			}
			bindings.add(new Binding(binding.getName(), value));
		}
	}

	/**
	 * Args with the (converted, see {@link ArgTools#toArgsValue(Object)}) entries of
	 * <code>map</code>. <code>null</code> gives an empty instance.
	 */
	public Args(java.util.Map<?, ?> map) {
		this();
		if (map != null) {
			for (java.util.Map.Entry<?, ?> entry : map.entrySet()) {
				// Keys with the same string form share one entry, and the value met last in the
				// map's iteration wins.
				put(String.valueOf(entry.getKey()), ArgTools.toArgsValue(entry.getValue()));
			}
		}
	}

	@Override
	public IBinding add(Object value) {
		Binding binding = new Binding(null, value);
		bindings.add(binding);
		return binding;
	}

	@Override
	public Iterator<IBinding> bindings() {
		return iterator();
	}

	@Override
	public void clear() {
		bindings.clear();
	}

	@Override
	public IArgs copy() {
		return new Args(this);
	}

	/**
	 * An existing entry of that name wins. Otherwise the first unnamed entry takes the name and
	 * keeps its value, so positional arguments get names in declaration order. For example,
	 * createIndexed(1, 2) then declare("a") makes entry 0 read a=1. Only when no unnamed entry is
	 * left is an undefined entry appended.
	 */
	@Override
	public IBinding declare(String name) {
		Binding binding = find(name);
		if (binding != null) {
			return binding;
		}
		for (Binding candidate : bindings) {
			if (candidate.getName() == null) {
				candidate.setName(name);
				return candidate;
			}
		}
		binding = new Binding(name, UNDEFINED);
		bindings.add(binding);
		return binding;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Args)) {
			return false;
		}
		List<Binding> other = ((Args) obj).bindings;
		if (other.size() != bindings.size()) {
			return false;
		}
		for (int i = 0; i < bindings.size(); i++) {
			Binding a = bindings.get(i);
			Binding b = other.get(i);
			// The raw value is compared, so an undefined entry differs from one defined as null.
			// Order and names must match.
			if (!java.util.Objects.equals(a.name, b.name) || !java.util.Objects.equals(a.value, b.value)) {
				return false;
			}
		}
		return true;
	}

	protected Binding find(String name) {
		// A null name matches nothing. Because of this, put(null, v) appends a new unnamed entry
		// on every call.
		if (name == null) {
			return null;
		}
		for (Binding binding : bindings) {
			if (name.equals(binding.getName())) {
				return binding;
			}
		}
		return null;
	}

	@Override
	public Object get(int index) {
		return get(index, null);
	}

	@Override
	public Object get(int index, Object dflt) {
		if (index >= 0 && index < bindings.size()) {
			Binding binding = bindings.get(index);
			// A defined null is returned as null. Only a missing or undefined entry yields dflt.
			if (binding.isDefined()) {
				return binding.getValue();
			}
		}
		return dflt;
	}

	@Override
	public Object get(String name) {
		return get(name, null);
	}

	@Override
	public Object get(String name, Object dflt) {
		Binding binding = find(name);
		if (binding != null && binding.isDefined()) {
			return binding.getValue();
		}
		return dflt;
	}

	@Override
	public int hashCode() {
		int result = 1;
		for (Binding binding : bindings) {
			// Uses the same fields as equals so equal instances hash alike.
			result = 31 * result + java.util.Objects.hash(binding.name, binding.value);
		}
		return result;
	}

	@Override
	public boolean isDefined(int index) {
		return index >= 0 && index < bindings.size() && bindings.get(index).isDefined();
	}

	@Override
	public boolean isDefined(String name) {
		Binding binding = find(name);
		return binding != null && binding.isDefined();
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
		final Iterator<Binding> it = bindings.iterator();
		return new Iterator<IBinding>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public IBinding next() {
				return it.next();
			}

			@Override
			public void remove() {
				// Removing an entry shifts the indexes of all later entries.
				it.remove();
			}
		};
	}

	@Override
	public Set<String> names() {
		Set<String> result = new LinkedHashSet<>();
		for (Binding binding : bindings) {
			if (binding.getName() != null) {
				result.add(binding.getName());
			}
		}
		return result;
	}

	@Override
	public IBinding put(int index, Object value) {
		if (index < 0) {
			return null;
		}
		// Fills the gap with undefined entries. On an empty instance, put(2, x) gives size 3 with
		// entries 0 and 1 undefined.
		while (bindings.size() <= index) {
			bindings.add(new Binding(null, UNDEFINED));
		}
		Binding binding = bindings.get(index);
		binding.setValue(value);
		return binding;
	}

	@Override
	public IBinding put(String name, Object value) {
		Binding binding = find(name);
		if (binding == null) {
			binding = new Binding(name, value);
			bindings.add(binding);
		} else {
			binding.setValue(value);
		}
		return binding;
	}

	@Override
	public int size() {
		return bindings.size();
	}

	@Override
	public String toString() {
		return ArgTools.toArgString(this);
	}

	@Override
	public void undefine(int index) {
		if (index >= 0 && index < bindings.size()) {
			bindings.get(index).setValue(UNDEFINED);
		}
	}

	@Override
	public void undefine(String name) {
		for (Binding binding : bindings) {
			if (name.equals(binding.getName())) {
				binding.setValue(UNDEFINED);
			}
		}
	}

}
