package de.obvara.tools.infoset;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgs.IBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An {@link IElement} view of {@link IArgs}: nested args are child elements, all other named
 * values are attributes.
 */
public class ArgsElementAdapter extends AbstractElement {

	protected class Attribute extends AbstractAttribute {

		protected Attribute(String name) {
			super(ArgsElementAdapter.this, name);
		}
	}

	private final IArgs args;

	private String name;

	public ArgsElementAdapter(IArgs args) {
		this(args, "args");
	}

	public ArgsElementAdapter(IArgs args, String name) {
		super(false);
		this.args = args;
		this.name = name;
	}

	@Override
	public IAttribute attribute(String name) {
		// Nested args are child elements, not attributes, so they give no attribute here.
		if (!args.isDefined(name) || args.get(name) instanceof IArgs) {
			return null;
		}
		return new Attribute(name);
	}

	@Override
	public Iterator<IAttribute> attributeIterator() {
		List<IAttribute> result = new ArrayList<>();
		for (Iterator<String> it = attributeNames(); it.hasNext();) {
			result.add(new Attribute(it.next()));
		}
		return result.iterator();
	}

	@Override
	public Iterator<String> attributeNames() {
		List<String> result = new ArrayList<>();
		for (Iterator<IBinding> it = args.bindings(); it.hasNext();) {
			IBinding binding = it.next();
			// Unnamed or undefined bindings cannot be reached by name and are left out.
			if (binding.getName() != null && binding.isDefined() && !(binding.getValue() instanceof IArgs)) {
				result.add(binding.getName());
			}
		}
		return result.iterator();
	}

	@Override
	protected Object basicGetAttributeData(IAttribute attribute, String name) {
		return args.get(name);
	}

	@Override
	protected Object basicGetAttributeRaw(IAttribute attribute, String name) {
		return args.get(name);
	}

	@Override
	protected String basicGetAttributeValue(IAttribute attribute, String name) {
		Object value = args.get(name);
		return value == null ? null : String.valueOf(value);
	}

	@Override
	protected void basicSetAttributeData(IAttribute attribute, String name, Object data) {
		// Setting null undefines the name, so the attribute disappears rather than holding null.
		if (data == null) {
			args.undefine(name);
		} else {
			args.put(name, data);
		}
	}

	@Override
	protected void basicSetAttributeRaw(IAttribute attribute, String name, Object raw) {
		// Args keep no separate raw or string form: raw, value and data all write the same
		// binding.
		basicSetAttributeData(attribute, name, raw);
	}

	@Override
	protected void basicSetAttributeValue(IAttribute attribute, String name, String value) {
		basicSetAttributeData(attribute, name, value);
	}

	@Override
	public IElement element(String name) {
		Object value = args.get(name);
		if (value instanceof IArgs) {
			// Each call wraps the nested args anew; changes through the view go straight into
			// them.
			return new ArgsElementAdapter((IArgs) value, name);
		}
		return null;
	}

	@Override
	public Iterator<IElement> elementIterator() {
		List<IElement> result = new ArrayList<>();
		for (Iterator<IBinding> it = args.bindings(); it.hasNext();) {
			IBinding binding = it.next();
			// Only named nested args become child elements, each named after its binding.
			if (binding.getName() != null && binding.getValue() instanceof IArgs) {
				result.add(new ArgsElementAdapter((IArgs) binding.getValue(), binding.getName()));
			}
		}
		return result.iterator();
	}

	@Override
	public Iterator<IElement> elementIterator(String name) {
		// Yields at most one element, the one element(name) returns.
		List<IElement> result = new ArrayList<>();
		IElement element = element(name);
		if (element != null) {
			result.add(element);
		}
		return result.iterator();
	}

	/**
	 * The adapted args.
	 */
	public IArgs getArgs() {
		return args;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IElement newElement(String name) {
		IArgs child = de.obvara.tools.functor.Args.create();
		// The new child is stored in the args at once, so it is visible through getArgs.
		args.put(name, child);
		return new ArgsElementAdapter(child, name);
	}

	@Override
	public void setName(String name) {
		// Renames only this view; the name is not stored in the args.
		this.name = name;
	}

}
