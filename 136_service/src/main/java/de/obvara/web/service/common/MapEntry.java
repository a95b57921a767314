package de.obvara.web.service.common;

import de.obvara.tools.functor.IArgs;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A marshallable name/value entry, nameless when positional, of {@link Map}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MapEntry implements IArgs.IBinding, Serializable {

	static final long serialVersionUID = 1L;

	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "value")
	private Object value;

	public MapEntry() {
		super();
	}

	/**
	 * The name is null for a positional entry.
	 */
	public MapEntry(String name, Object value) {
		super();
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
		// Map is the class of this package, not java.util.Map. This is an identity comparison, so
		// a null value counts as defined.
		return value != Map.UNDEFINED;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

}
