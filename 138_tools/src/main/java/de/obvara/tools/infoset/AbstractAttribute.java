package de.obvara.tools.infoset;

/**
 * An attribute whose state is kept by its {@link AbstractElement}; all access goes through the
 * element's <code>basic...</code> methods.
 */
public abstract class AbstractAttribute implements IAttribute {

	/**
	 * The attribute keeps no state of its own; every read and write goes through the element.
	 */
	private final AbstractElement element;

	private final String name;

	protected AbstractAttribute(AbstractElement element, String name) {
		super();
		this.element = element;
		this.name = name;
	}

	@Override
	public Object getData() {
		return element.basicGetAttributeData(this, name);
	}

	@Override
	public IElement getElement() {
		return element;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getRaw() {
		return element.basicGetAttributeRaw(this, name);
	}

	@Override
	public String getValue() {
		return element.basicGetAttributeValue(this, name);
	}

	@Override
	public void setData(Object data) {
		element.basicSetAttributeData(this, name, data);
	}

	@Override
	public void setRaw(Object raw) {
		element.basicSetAttributeRaw(this, name, raw);
	}

	@Override
	public void setValue(String value) {
		element.basicSetAttributeValue(this, name, value);
	}

	@Override
	public String toString() {
		// Shows the raw form, the one attributeTemplate returns, not getValue.
		return name + "=" + getRaw();
	}

}
