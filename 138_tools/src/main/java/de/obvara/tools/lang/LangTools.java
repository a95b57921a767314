package de.obvara.tools.lang;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgs.IBinding;

/**
 * Helpers for plain Java objects: equality, deep copies and deep traversal of args structures.
 */
public class LangTools {

	/**
	 * A binding for a value that is not held by an {@link IArgs} (a list element, a map entry or
	 * a single value).
	 */
	protected static class ValueBinding implements IBinding {

		private final String name;

		private Object value;

		public ValueBinding(final String name, final Object value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Object getValue() {
			return value;
		}

		@Override
		public boolean isDefined() {
			return true;
		}

		@Override
		public void setValue(final Object value) {
			this.value = value;
		}
	}

	/**
	 * Replace every leaf value in <code>value</code> by the result of <code>function</code> for
	 * its binding, at any depth.
	 * <p>
	 * An {@link IArgs} is changed in place; maps and lists are rebuilt, so that holders of the old
	 * ones don't see the change; a single (leaf) value is handed to <code>function</code>
	 * itself. The result is the changed structure.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T applyDeep(final T value, final Function<IBinding, Object> function) {
		// Only args, maps and lists are descended into. Any other value, including a set, an array
		// or null, is a leaf that goes to the function.
		if (value instanceof IArgs) {
			IArgs args = (IArgs) value;
			for (IBinding binding : args) {
				Object member = binding.getValue();
				if (isContainer(member)) {
					binding.setValue(applyDeep(member, function));
				} else {
					// The function gets the args' own binding, so it sees the real name. The
					// result then replaces that binding's value.
					binding.setValue(function.apply(binding));
				}
			}
			return value;
		}
		if (value instanceof Map) {
			Map<Object, Object> result = new LinkedHashMap<Object, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				Object member = entry.getValue();
				if (isContainer(member)) {
					result.put(entry.getKey(), applyDeep(member, function));
				} else {
					// Map keys become names through String.valueOf, so a null key gives the name
					// "null".
					result.put(entry.getKey(), function.apply(new ValueBinding(String.valueOf(entry.getKey()), member)));
				}
			}
			return (T) result;
		}
		if (value instanceof List) {
			List<Object> result = new ArrayList<Object>();
			int index = 0;
			for (Object member : (List<?>) value) {
				if (isContainer(member)) {
					result.add(applyDeep(member, function));
				} else {
					// List elements are named by their position, e.g. the third element is "2".
					result.add(function.apply(new ValueBinding(String.valueOf(index), member)));
				}
				index++;
			}
			return (T) result;
		}
		// A value that is not a container gets a binding with a null name.
		return (T) function.apply(new ValueBinding(null, value));
	}

	/**
	 * A deep copy of <code>value</code>: {@link ICopyDeep} objects copy themselves, args, maps,
	 * collections and arrays are copied with copies of their elements, anything else is taken as
	 * it is.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T copyDeep(final T value) {
		if (value == null) {
			return null;
		}
		// This is checked first, so an object that is also a map or list decides its own copy.
		if (value instanceof ICopyDeep) {
			return (T) ((ICopyDeep) value).copyDeep();
		}
		if (value instanceof IArgs) {
			IArgs source = (IArgs) value;
			IArgs result = Args.create();
			for (IBinding binding : source) {
				// In an indexed args, unnamed bindings are appended by position and named ones are
				// put by name, so both kinds keep their form in the copy.
				if (source.isIndexed() && binding.getName() == null) {
					result.add(copyDeep(binding.getValue()));
				} else {
					result.put(binding.getName(), copyDeep(binding.getValue()));
				}
			}
			return (T) result;
		}
		if (value instanceof Map) {
			Map<Object, Object> result = new LinkedHashMap<Object, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				result.put(entry.getKey(), copyDeep(entry.getValue()));
			}
			return (T) result;
		}
		// Sets are tested before other collections so that a set stays a set, in iteration order.
		// Any other collection becomes an ArrayList.
		if (value instanceof Set) {
			Set<Object> result = new LinkedHashSet<Object>();
			for (Object element : (Set<?>) value) {
				result.add(copyDeep(element));
			}
			return (T) result;
		}
		if (value instanceof Collection) {
			List<Object> result = new ArrayList<Object>();
			for (Object element : (Collection<?>) value) {
				result.add(copyDeep(element));
			}
			return (T) result;
		}
		if (value.getClass().isArray()) {
			int length = Array.getLength(value);
			// The copy keeps the component type, so a String[] stays a String[]. Primitive
			// elements are boxed by Array.get and unboxed again by Array.set.
			Object result = Array.newInstance(value.getClass().getComponentType(), length);
			for (int i = 0; i < length; i++) {
				Array.set(result, i, copyDeep(Array.get(value, i)));
			}
			return (T) result;
		}
		return value;
	}

	/**
	 * <code>true</code> if both are null, or equal; arrays are compared by their elements.
	 */
	public static boolean equals(final Object a, final Object b) {
		// Nested arrays are compared element by element too, e.g. {1} and {1} as int[] are equal.
		return Objects.deepEquals(a, b);
	}

	/**
	 * The first of <code>values</code> that is not null, or null.
	 */
	@SafeVarargs
	public static <T> T firstNonNull(final T... values) {
		// This covers a null array passed instead of arguments.
		if (values == null) {
			return null;
		}
		for (T value : values) {
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	protected static boolean isContainer(final Object value) {
		return value instanceof IArgs || value instanceof Map || value instanceof List;
	}

	private LangTools() {
	}
}
