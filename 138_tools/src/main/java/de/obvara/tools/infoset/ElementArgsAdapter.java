package de.obvara.tools.infoset;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An {@link IArgs} view of an {@link IElement}: attributes are string values, child elements are
 * nested args.
 */
public class ElementArgsAdapter implements IArgs {

	/**
	 * A live binding by name: every read and write goes to the element, so it reflects later
	 * changes.
	 */
	protected class Binding implements IBinding {

		private final String name;

		protected Binding(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Object getValue() {
			return get(name);
		}

		@Override
		public boolean isDefined() {
			return ElementArgsAdapter.this.isDefined(name);
		}

		@Override
		public void setValue(Object value) {
			put(name, value);
		}
	}

	private static final long serialVersionUID = 1L;

	/**
	 * The element is not part of the serialized form of this adapter.
	 */
	private final transient IElement element;

	public ElementArgsAdapter(IElement element) {
		super();
		this.element = element;
	}

	@Override
	public IBinding add(Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Iterator<IBinding> bindings() {
		List<IBinding> result = new ArrayList<>();
		for (String name : names()) {
			result.add(new Binding(name));
		}
		return result.iterator();
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IArgs copy() {
		Args result = Args.create();
		for (String name : names()) {
			Object value = get(name);
			// Nested args are copied deeply, so the result no longer depends on the element.
			result.put(name, value instanceof IArgs ? ((IArgs) value).copy() : value);
		}
		return result;
	}

	@Override
	public IBinding declare(String name) {
		return new Binding(name);
	}

	@Override
	public Object get(int index) {
		return get(index, null);
	}

	@Override
	public Object get(int index, Object dflt) {
		// The index is the position in names(): attributes first, then distinct child names. Each
		// call rebuilds that list.
		List<String> names = new ArrayList<>(names());
		if (index < 0 || index >= names.size()) {
			return dflt;
		}
		return get(names.get(index), dflt);
	}

	@Override
	public Object get(String name) {
		return get(name, null);
	}

	@Override
	public Object get(String name, Object dflt) {
		// An attribute wins over a child element of the same name.
		String value = element.attributeValue(name, null);
		if (value != null) {
			return value;
		}
		IElement child = element.element(name);
		if (child != null) {
			// Only a child with text and no attributes or children becomes a string. Any other
			// child becomes a nested adapter, even an empty one.
			if (!child.hasAttributes() && !child.hasElements() && child.getText() != null) {
				return child.getText();
			}
			return new ElementArgsAdapter(child);
		}
		return dflt;
	}

	/**
	 * The adapted element.
	 */
	public IElement getElement() {
		return element;
	}

	@Override
	public boolean isDefined(int index) {
		return index >= 0 && index < names().size();
	}

	@Override
	public boolean isDefined(String name) {
		return element.hasAttribute(name) || element.element(name) != null;
	}

	@Override
	public boolean isIndexed() {
		return false;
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
		// A repeated child name, or a child named like an attribute, counts once.
		Set<String> result = new LinkedHashSet<>();
		for (Iterator<String> it = element.attributeNames(); it.hasNext();) {
			result.add(it.next());
		}
		for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
			result.add(it.next().getName());
		}
		return result;
	}

	@Override
	public IBinding put(int index, Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IBinding put(String name, Object value) {
		// Values are only ever written as attributes. A child element of the same name stays, but
		// get() now prefers the attribute.
		element.setAttributeValue(name, value == null ? null : String.valueOf(value));
		return new Binding(name);
	}

	@Override
	public int size() {
		return names().size();
	}

	@Override
	public String toString() {
		return de.obvara.tools.functor.ArgTools.toArgString(this);
	}

	@Override
	public void undefine(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void undefine(String name) {
		// Only the attribute is touched, so a child element of that name keeps isDefined(name)
		// true.
		element.setAttributeValue(name, null);
	}

}
