/*
 * Deprecated holder for a group of setting values and a flag saying whether they can be edited.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;

@Deprecated
public class SettingsGroup {

	/**
	 * Defaults to true, so a group is editable unless the JSON or a caller sets it to false.
	 */
	private boolean editable = true;

	/**
	 * Serialized through the IArgs converters and omitted when empty.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs values;

	public SettingsGroup() {
		super();
	}

	public IArgs getValues() {
		return values;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setValues(IArgs values) {
		this.values = values;
	}
}
