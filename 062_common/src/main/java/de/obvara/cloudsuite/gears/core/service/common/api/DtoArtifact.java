package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * A dto for an artifact produced by a flow: a value, optionally tagged with a role.
 */
public class DtoArtifact {

	/**
	 * Stays null when the single-argument constructor is used, so readers must allow an untagged
	 * artifact.
	 */
	private String role;
	private Object value;

	public DtoArtifact() {
	}

	public DtoArtifact(Object value) {
		this.value = value;
	}

	public DtoArtifact(String role, Object value) {
		this.role = role;
		this.value = value;
	}

	public String getRole() {
		return role;
	}

	public Object getValue() {
		return value;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
