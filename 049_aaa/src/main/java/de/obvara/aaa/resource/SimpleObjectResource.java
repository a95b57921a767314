/*
 * A resource identified by a type string and an optional id, with a text form "type:id" that parse
 * reads and toString writes. Equality and hash use only type and id, so the mutable label never
 * changes lookups in sets or maps; the label also serves as tip and description.
 */
package de.obvara.aaa.resource;

import de.obvara.tools.component.IIdentifiable;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;

import java.util.Objects;

/**
 * Support for SimpleObjectResource objects.
 *
 */
public class SimpleObjectResource extends Resource implements IPresentationSupport {

	/**
	 * The class name becomes the type and the id stays null, giving a resource with a type only.
	 */
	public static SimpleObjectResource createFromClass(Class clazz) {
		return new SimpleObjectResource(clazz.getName(), null);
	}

	public static SimpleObjectResource createFromClass(Class clazz, String id) {
		return new SimpleObjectResource(clazz.getName(), id);
	}

	public static SimpleObjectResource createFromIdentifiable(IIdentifiable value) {
		return new SimpleObjectResource(value.getClass().getName(), value.getId());
	}

	public static SimpleObjectResource createFromString(String type, String id) {
		return new SimpleObjectResource(type, id);
	}

	/**
	 * Parse a SimpleObjectResource from <em>value</em> id representation.
	 *
	 * @return The instance
	 */
	public static SimpleObjectResource parse(String value) {
		if (value == null) {
			return null;
		}
		// Split at the first colon only: "order:1024" gives type "order" and id "1024"; "a:b:c"
		// gives type "a" and id "b:c"; "order" gives id null; "order:" gives an empty id.
		int index = value.indexOf(":");
		String type = value;
		String id = null;
		if (index == 0) {
			throw new IllegalArgumentException("resource cannot start with ':' (" + value + ")");
		}
		if (index > 0) {
			id = value.substring(index + 1);
			type = value.substring(0, index);
		}
		return new SimpleObjectResource(type, id);
	}

	private final String type;
	private final String id;
	private String label;

	protected SimpleObjectResource(String type, String id) {
		super();
		this.type = type;
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SimpleObjectResource)) {
			return false;
		}
		return LangTools.equals(((SimpleObjectResource) obj).type, type)
				&& LangTools.equals(((SimpleObjectResource) obj).id, id);
	}

	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public String getTip() {
		return getLabel();
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, id);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * A null or empty id prints just the type, so "order:" parses with id "" but prints back as
	 * "order".
	 */
	@Override
	public String toString() {
		if (StringTools.isEmpty(getId())) {
			return getType();
		}
		return getType() + ":" + getId();
	}
}
