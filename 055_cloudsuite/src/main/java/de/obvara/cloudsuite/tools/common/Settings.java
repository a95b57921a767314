/*
 * Holds settings as two IArgs trees, meta for per-entry metadata and values for the setting
 * values, and lets Jackson map both to and from plain Java structures through the Args converters.
 */
package de.obvara.cloudsuite.tools.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;

/**
 * NON_EMPTY on both fields leaves a null or empty tree out of the JSON; MapToSettingsConverter
 * sets empty trees to null.
 */
public class Settings {

	/**
	 * The global meta data.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs meta;

	/**
	 * The global values.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs values;

	public Settings() {
	}

	public IArgs getMeta() {
		return meta;
	}

	public IArgs getValues() {
		return values;
	}

	public void setMeta(IArgs meta) {
		this.meta = meta;
	}

	public void setValues(IArgs values) {
		this.values = values;
	}

}
