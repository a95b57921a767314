package de.obvara.widget.common;

import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.string.StringTools;
import de.obvara.widget.model.ActionSpec;

import java.util.List;
import java.util.Map;

/**
 * A helper class that will expand attributes of a set of actions (typically
 * taken from an inner model). Expansion includes localization and arbitrary
 * expandos.
 * 
 */
public class ActionExpander {
	/**
	 * Expand all actions specified in the tree starting at action
	 * 
	 * @param action
	 *            The root of action specs
	 */
	static public void process(ActionSpec action) {
		new ActionExpander().expand(action);
	}

	/**
	 * Expand all actions specified in the tree starting at action
	 * 
	 * @param evaluator
	 * @param action
	 *            The root of action specs
	 */
	static public void process(IStringEvaluator evaluator, ActionSpec action) {
		new ActionExpander(evaluator).expand(action);
	}

	/**
	 * Expand all actions specified in the list
	 * 
	 * @param evaluator
	 * @param actions
	 *            The list of action specs
	 */
	static public void process(IStringEvaluator evaluator,
			List<ActionSpec> actions) {
		// Each element is expanded in place; the list itself is neither copied nor reordered, and
		// an empty list does nothing.
		actions.stream().forEach((action) -> ActionExpander.process(evaluator,
				action));
	}

	/**
	 * Expand all actions specified in the list
	 * 
	 * @param actions
	 *            The list of action specs
	 */
	static public void process(List<ActionSpec> actions) {
		actions.stream().forEach((action) -> ActionExpander.process(action));
	}

	private IStringEvaluator evaluator;

	public ActionExpander() {
		super();
		// Without an explicit evaluator, templates are expanded in untrusted mode.
		this.evaluator = TemplateEvaluator.get(Mode.UNTRUSTED);
	}

	public ActionExpander(IStringEvaluator evaluator) {
		super();
		this.evaluator = evaluator;
	}

	/**
	 * Expand <code>action</code> attributes
	 * 
	 * @param action
	 *            the ActionSpec
	 * 
	 */
	public void expand(ActionSpec action) {
		String ref = action.getRef();
		if (!StringTools.isEmpty(ref)) {
			// The ref is replaced by the string form of its expansion; an empty or null ref is
			// left as it is.
			action.setRef(String.valueOf((Object) MessageTools.toObjectExpanded(
					getEvaluator(), ref)));
		}
		// Every leaf of the args is expanded and the resulting map replaces the old one, so
		// callers holding the previous args map do not see the change.
		Map newArgs = (Map) LangTools.applyDeep(action.getArgs(),
				(binding) -> expandObject(binding.getValue()));
		action.setArgs(newArgs);
	}

	protected Object expandObject(Object value) {
		// A nested ActionSpec is expanded recursively and returned as the same instance; any other
		// result is deep-copied so the new args share no mutable structure with the template
		// result.
		Object expanded = MessageTools.toObjectExpanded(getEvaluator(), value);
		if (expanded instanceof ActionSpec) {
			expand((ActionSpec) expanded);
			return expanded;
		}
		return LangTools.copyDeep(expanded);
	}

	public IStringEvaluator getEvaluator() {
		return evaluator;
	}

	public void setEvaluator(IStringEvaluator evaluator) {
		this.evaluator = evaluator;
	}
}
