/*
 * Base tool that keeps a name and a target class. isSupported accepts instances of that class or
 * its subtypes and rejects null, because isInstance returns false for null.
 */
package de.obvara.cloudsuite.ui.component;

/**
 * An abstract implementation of {@link IDeviceArtifactTool}.
 * 
 */
public abstract class DeviceArtifactToolAdapter implements IDeviceArtifactTool {
	private final String name;
	private final Class<?> targetClass;

	public DeviceArtifactToolAdapter(String name, Class<?> targetClass) {
		super();
		this.name = name;
		this.targetClass = targetClass;
	}

	public String getName() {
		return name;
	}

	public boolean isSupported(Object artifact) {
		if (!targetClass.isInstance(artifact)) {
			return false;
		}
		return true;
	}
}
