package de.obvara.tools.functor;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

/**
 * A list of arguments; each entry (binding) is reachable by its index and, if it has one, by its
 * name.
 * <p>
 * An entry may be declared but undefined; reading an undefined entry gives <code>null</code> (or
 * the default).
 */
public interface IArgs extends Iterable<IArgs.IBinding>, Serializable {

	/**
	 * A single entry of an {@link IArgs}.
	 */
	public interface IBinding {

		/**
		 * The name of the entry, <code>null</code> for a positional entry.
		 */
		public String getName();

		/**
		 * The value of the entry.
		 */
		public Object getValue();

		/**
		 * <code>true</code> if the entry holds a value.
		 */
		public boolean isDefined();

		/**
		 * Set the value of the entry.
		 */
		public void setValue(Object value);
	}

	/**
	 * Append a positional entry.
	 */
	public IBinding add(Object value);

	/**
	 * An iterator over all entries in order.
	 */
	public Iterator<IBinding> bindings();

	/**
	 * Remove all entries.
	 */
	public void clear();

	/**
	 * A copy of these arguments; nested {@link IArgs} values are copied too.
	 */
	public IArgs copy();

	/**
	 * The entry named <code>name</code>, created (undefined) if it does not exist.
	 */
	public IBinding declare(String name);

	public Object get(int index);

	/**
	 * Returns dflt where the entry at index is undefined.
	 */
	public Object get(int index, Object dflt);

	public Object get(String name);

	/**
	 * Returns dflt where the entry is absent or undefined.
	 */
	public Object get(String name, Object dflt);

	public boolean isDefined(int index);

	/**
	 * False both for an absent entry and for one declared without a value.
	 */
	public boolean isDefined(String name);

	/**
	 * <code>true</code> if the entries are reachable by index.
	 */
	public boolean isIndexed();

	/**
	 * <code>true</code> if the entries are reachable by name.
	 */
	public boolean isNamed();

	/**
	 * Allows for-each loops over the entries.
	 */
	@Override
	public Iterator<IBinding> iterator();

	/**
	 * The names of all named entries.
	 */
	public Set<String> names();

	public IBinding put(int index, Object value);

	/**
	 * Returns the binding that now holds the value.
	 */
	public IBinding put(String name, Object value);

	/**
	 * The number of entries.
	 */
	public int size();

	public void undefine(int index);

	/**
	 * The entry stays declared but holds no value, so isDefined is false afterwards.
	 */
	public void undefine(String name);

}
