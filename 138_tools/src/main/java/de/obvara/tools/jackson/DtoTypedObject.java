package de.obvara.tools.jackson;

/**
 * The JSON form of an object together with the name of its class, written by
 * {@link TypedSerializer} and read by {@link TypedDeserializer}.
 */
public class DtoTypedObject {

	/**
	 * Holds the name from Class.getName, e.g. Outer$Inner for a nested class, which is the form
	 * Class.forName accepts.
	 */
	private String type;

	private Object value;

	public DtoTypedObject() {
		super();
	}

	public DtoTypedObject(String type, Object value) {
		super();
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
