/*
 * Describes a plugin as a factory name plus optional arguments, mapped to and from JSON by
 * Jackson. The args go through a converter in each direction and are left out of the output when
 * empty.
 */
package de.obvara.cloudsuite.gears.plugin;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;

public class PluginSpec {

	private String factory;
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs args;

	public PluginSpec() {
	}

	public IArgs getArgs() {
		return args;
	}

	/**
	 * id is an alias for factory: both getters and both setters read and write the same field.
	 */
	public String getId() {
		return factory;
	}

	public String getFactory() {
		return factory;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	public void setId(String id) {
		this.factory = id;
	}

	public void setFactory(String id) {
		this.factory = id;
	}

}
