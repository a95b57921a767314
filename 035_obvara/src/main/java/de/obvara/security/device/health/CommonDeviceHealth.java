/*
 * Holds a device's health data, filled in through the setters, and derives an "UP" or "DOWN"
 * status from it. The state is kept as a string id and compared with the id of
 * EnumDeviceState.AVAILABLE.
 */
package de.obvara.security.device.health;

import de.obvara.manage.health.IHealthObject;
import de.obvara.security.device.EnumDeviceState;

/**
 * An {@link IHealthObject} usable on device level.
 * 
 * 
 */
public class CommonDeviceHealth implements IHealthObject {
	private String id;

	private String type;

	private String state;

	private String stateReason;

	private boolean licensed;

	private boolean enabled;

	/**
	 * A disabled device always counts as "UP". An enabled one is "UP" only when it is licensed and
	 * its state equals the AVAILABLE id. For example, enabled and licensed with a null state gives
	 * "DOWN", and enabled and unlicensed with the AVAILABLE id also gives "DOWN".
	 */
	@Override
	public String computeStatus() {
		if (!isEnabled()) {
			return "UP";
		}
		if (isLicensed()) {
			if (EnumDeviceState.AVAILABLE.getId().equals(getState())) {
				return "UP";
			}
		}
		return "DOWN";
	}

	public String getId() {
		return id;
	}

	public String getState() {
		return state;
	}

	public String getStateReason() {
		return stateReason;
	}

	public String getType() {
		return type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isLicensed() {
		return licensed;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStateReason(String stateReason) {
		this.stateReason = stateReason;
	}

	public void setType(String type) {
		this.type = type;
	}

}
