package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;
import de.obvara.tools.jaxrs.ServiceRequest;

/**
 * Common base of the requests that create a new gears flow: a label, the flow options, the flow
 * args and variables, and the configuration to start from.
 * <p>
 * Options, args and variables are never null, so callers may merge into them directly.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceRequest
public abstract class RequestFlowCreate implements IOptionSupport {

	/**
	 * Args, options and variables go through the same pair of converters in both directions, so
	 * all three keep one JSON form.
	 */
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs args = Args.create();

	/**
	 * A configuration name or an inline configuration, resolved by the service.
	 */
	private Object configuration;

	private String label;

	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs options = Args.create();

	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs variables = Args.create();

	public RequestFlowCreate() {
		super();
	}

	public IArgs getArgs() {
		return args;
	}

	public Object getConfiguration() {
		return configuration;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public Object getOption(String key) {
		// No null check is needed: the field starts non-null, and setOptions replaces null with an
		// empty args.
		return options.get(key);
	}

	public IArgs getOptions() {
		return options;
	}

	public IArgs getVariables() {
		return variables;
	}

	/**
	 * A null value leaves an empty args, so getArgs stays non-null.
	 */
	public void setArgs(IArgs args) {
		this.args = args == null ? Args.create() : args;
	}

	public void setConfiguration(Object configuration) {
		this.configuration = configuration;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setOption(String key, Object value) {
		// Writes into the current options object, so a caller still holding the result of
		// getOptions sees the new value.
		options.put(key, value);
	}

	public void setOptions(IArgs options) {
		// The same null rule as setArgs; getOption and setOption rely on it.
		this.options = options == null ? Args.create() : options;
	}

	public void setVariables(IArgs variables) {
		// The same null rule, so getVariables never returns null.
		this.variables = variables == null ? Args.create() : variables;
	}

}
