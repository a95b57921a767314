/*
 * Carries per-entry flags for whether a setting is editable and visible; both are nullable
 * Booleans, and NON_EMPTY leaves a null flag out of the JSON.
 */
package de.obvara.cloudsuite.tools.common;

import com.fasterxml.jackson.annotation.JsonInclude;

public class SettingsMeta {

	/**
	 * Is the entry editable.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	private Boolean editable;

	/**
	 * Is the entry visible.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	private Boolean visible;

	public SettingsMeta() {
	}

	public Boolean getEditable() {
		return editable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public Boolean getVisible() {
		return visible;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

}
