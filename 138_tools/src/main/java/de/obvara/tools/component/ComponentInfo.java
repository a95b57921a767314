package de.obvara.tools.component;

import java.util.ArrayList;
import java.util.List;

/**
 * Name and version of a software component, with the components it contains.
 */
public class ComponentInfo {

	/**
	 * Kept in the order added. getChildren returns this live list, so changes made through it
	 * change this info.
	 */
	private final List<ComponentInfo> children = new ArrayList<>();

	private String label;

	private String name;

	private String version;

	public ComponentInfo() {
		super();
	}

	public ComponentInfo(String name, String version) {
		super();
		this.name = name;
		this.version = version;
	}

	public void addChild(ComponentInfo child) {
		children.add(child);
	}

	public List<ComponentInfo> getChildren() {
		return children;
	}

	/**
	 * The label for display; the name if none is set.
	 */
	public String getLabel() {
		return label == null ? name : label;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return toStringShort();
	}

	/**
	 * "name version" (the version left out when unknown).
	 */
	public String toStringShort() {
		if (version == null || version.isEmpty()) {
			// An empty version counts as unknown. With neither label nor name set, the result is
			// "null".
			return String.valueOf(getLabel());
		}
		return getLabel() + " " + version;
	}

}
