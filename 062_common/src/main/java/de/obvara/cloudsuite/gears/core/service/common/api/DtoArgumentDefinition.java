package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * A dto defining one argument by its path and value.
 */
public class DtoArgumentDefinition {

	private String path;
	/**
	 * Any object is accepted. Nothing here checks that the value's type suits the path.
	 */
	private Object value;

	public DtoArgumentDefinition() {
	}

	public DtoArgumentDefinition(String path, Object value) {
		this.path = path;
		this.value = value;
	}

	public String getPath() {
		return path;
	}

	public Object getValue() {
		return value;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
