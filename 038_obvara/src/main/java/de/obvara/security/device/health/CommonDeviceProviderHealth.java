package de.obvara.security.device.health;

import de.obvara.manage.health.IHealthObject;

/**
 * An {@link IHealthObject} usable on device provider level. The provider itself is always "UP";
 * the health of its devices is reported separately.
 */
public class CommonDeviceProviderHealth implements IHealthObject {

	private String id;

	private String type;

	private boolean enabled;

	@Override
	public String computeStatus() {
		// Constant: enabled, id and type are ignored, so even a disabled provider reports "UP".
		return "UP";
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

}
