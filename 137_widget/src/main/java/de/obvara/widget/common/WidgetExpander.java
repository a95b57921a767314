/*
 * Expands evaluator expressions inside a widget definition tree in place. The icon descriptor,
 * label message, tip, description and each property value are replaced by their evaluated form.
 * Children are then expanded recursively, and callbacks that are ActionSpec instances go to
 * ActionExpander. The static process methods create one expander per widget; when no evaluator is
 * given, the one from TemplateEvaluator in Mode.UNTRUSTED is used.
 */
package de.obvara.widget.common;

import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.StringEvaluatorTools;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.widget.model.ActionSpec;
import de.obvara.widget.model.IconDefinition;
import de.obvara.widget.model.StyledTextDefinition;
import de.obvara.widget.model.WidgetDefinition;

import java.util.List;

public class WidgetExpander {

	public static void process(final IStringEvaluator evaluator, final List<WidgetDefinition> widgets) {
		// Each list element gets its own expander, and all of them share the given evaluator.
		widgets.stream().forEach(each -> process(evaluator, each));
	}

	public static void process(final IStringEvaluator evaluator, final WidgetDefinition widget) {
		new WidgetExpander(evaluator).expand(widget);
	}

	public static void process(final List<WidgetDefinition> widgets) {
		widgets.stream().forEach(each -> process(each));
	}

	public static void process(final WidgetDefinition widget) {
		new WidgetExpander().expand(widget);
	}

	private IStringEvaluator evaluator;

	public WidgetExpander() {
		this.evaluator = TemplateEvaluator.get(Mode.UNTRUSTED);
	}

	public WidgetExpander(final IStringEvaluator evaluator) {
		this.evaluator = evaluator;
	}

	/**
	 * Only ActionSpec callbacks are expanded; any other IMethodHandler is left as it is.
	 */
	protected void expand(final IMethodHandler callback) {
		if (callback instanceof ActionSpec) {
			ActionExpander.process(getEvaluator(), (ActionSpec) callback);
		}
	}

	public void expand(final WidgetDefinition widget) {
		final IconDefinition icon = widget.getIcon();
		if (icon != null) {
			icon.setDescriptor(StringEvaluatorTools.evaluateString(getEvaluator(), icon.getDescriptor()));
		}

		final StyledTextDefinition label = widget.getLabelDefinition();
		if (label != null) {
			label.setMessageString(MessageTools.toSafeStringExpanded(getEvaluator(), label.getMessage()));
		}
		// Tip and description are always overwritten with the expansion of their raw values, while
		// icon and label are touched only when present.
		widget.setTip(MessageTools.toStringExpanded(getEvaluator(), widget.getTipRaw()));
		widget.setDescription(MessageTools.toStringExpanded(getEvaluator(), widget.getDescriptionRaw()));

		final IArgs properties = widget.getProperties();
		// Each property binding value is passed through expandObject, and applyDeep receives its
		// result for that binding.
		LangTools.applyDeep(properties, binding -> {
			return expandObject(binding.getValue());
		});

		if (widget.getChildren() != null) {
			// Children are cast to WidgetDefinition, so a child of another type stops the walk
			// with a ClassCastException.
			widget.getChildren().forEach(each -> expand((WidgetDefinition) each));
		}
		if (widget.getCallbacks() != null) {
			widget.getCallbacks().values().forEach(each -> expand(each));
		}

	}

	protected Object expandObject(final Object value) {
		final Object expanded = MessageTools.toObjectExpanded(getEvaluator(), value);
		return LangTools.copyDeep(expanded);
	}

	public IStringEvaluator getEvaluator() {
		return evaluator;
	}

	public void setEvaluator(final IStringEvaluator evaluator) {
		this.evaluator = evaluator;
	}

}
