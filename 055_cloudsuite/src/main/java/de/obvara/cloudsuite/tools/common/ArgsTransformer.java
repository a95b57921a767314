/*
 * Fills default arguments into an IArgs from one or more definition sources, optionally rendering
 * each value as a template first. apply walks the list, then the map, then the IArgs definitions,
 * putting each value at its path through ArgTools' if-absent helpers, and returns the same args
 * instance it was given. Each value passes through expand, which turns it into an args value and
 * maps null to ArgTools.UNDEFINED.
 */
package de.obvara.cloudsuite.tools.common;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoArgumentDefinition;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.StringEvaluatorTools;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.lang.LangTools;

import java.util.List;
import java.util.Map;

public class ArgsTransformer {

	/**
	 * A common argument instance.
	 */
	private static final Args ARGS = Args.create();

	/**
	 * Each constructor sets only one of these three sources; the others stay null and apply skips
	 * them, though the setters can fill them in later.
	 */
	private Map<String, Object> definitionMap;

	private List<DtoArgumentDefinition> definitionList;

	private IArgs definitionArgs;

	/**
	 * Expand the arguments to actual values (e.g. by template rendering).
	 */
	private boolean expand = false;

	/**
	 * Create a new {@link ArgsTransformer}.
	 */
	public ArgsTransformer(IArgs definitions, boolean expand) {
		super();

		this.definitionArgs = definitions;
		this.expand = expand;
	}

	/**
	 * Create a new {@link ArgsTransformer}.
	 */
	public ArgsTransformer(List<DtoArgumentDefinition> definitions, boolean expand) {
		super();

		this.definitionList = definitions;
		this.expand = expand;
	}

	/**
	 * Create a new {@link ArgsTransformer}.
	 */
	public ArgsTransformer(Map<String, Object> definitions, boolean expand) {
		super();

		this.definitionMap = definitions;
		this.expand = expand;
	}

	public IArgs apply(IArgs args) {
		if (definitionList != null) {
			for (DtoArgumentDefinition definition : definitionList) {
				String key = definition.getPath();
				Object value = definition.getValue();
				// Copying and expansion sit inside the supplier, so they run only when ArgTools
				// invokes it.
				ArgTools.putPathIfAbsent(args, key, () -> expand(LangTools.copyDeep(value)));
			}
		}

		if (definitionMap != null) {
			for (Map.Entry<String, Object> entry : definitionMap.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				ArgTools.putPathIfAbsent(args, key, () -> expand(LangTools.copyDeep(value)));
			}

		}

		if (definitionArgs != null) {
			IArgs tmpArgs = definitionArgs.copy();
			// Expansion runs on the result of definitionArgs.copy(), not on definitionArgs itself.
			ArgTools.applyDeep(tmpArgs, binding -> expand(binding.getValue()));
			ArgTools.putAllIfAbsentDeep(args, tmpArgs);
		}

		return args;
	}

	protected Object expand(Object value) {
		Object newValue = value;
		if (isExpand()) {
			newValue = LangTools.applyDeep(newValue, binding -> {
				Object member = binding.getValue();
				try {
					// Templates are evaluated in UNTRUSTED mode against the shared static ARGS,
					// not the args passed to apply; any evaluation failure falls through and the
					// member is kept unchanged.
					member = StringEvaluatorTools.evaluate(TemplateEvaluator.get(Mode.UNTRUSTED), member, ARGS);
					return LangTools.copyDeep(member);
				} catch (Exception e) {
					// no problem, no rendering possible, just use original value
				}
				return member;
			});
		}
		newValue = ArgTools.toArgsValue(newValue);
		// A null result becomes ArgTools.UNDEFINED rather than null.
		return newValue == null ? ArgTools.UNDEFINED : newValue;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setDefinitions(IArgs definitions) {
		this.definitionArgs = definitions;
	}

	public void setDefinitions(Map<String, Object> definitions) {
		this.definitionMap = definitions;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

}
