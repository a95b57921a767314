/*
 * Predicate that evaluates a configured expression, tests the string form of the result against a
 * regular expression and lets the subclass's resultValue decide the outcome of a match.
 */
package de.obvara.tools.observation.impl;

import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.StringEvaluatorTools;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.valueholder.INamedValue;

import java.util.List;
import java.util.regex.Pattern;

public abstract class PatternBasedPredicate extends CommonPredicate {

	private String expr;

	private String pattern;

	private Pattern compiledPattern;

	protected PatternBasedPredicate() {
		super();
	}

	protected PatternBasedPredicate(String name, String pattern) {
		super();
		this.expr = name;
		setPattern(pattern);
	}

	@Override
	public boolean accept(List<INamedValue> namedValues) {
		// The value comes from evaluating expr, not from the list argument; ObservationAppender
		// attaches a resolver named observation over the event's values beforehand.
		Object tempValue = StringEvaluatorTools.evaluate(TemplateEvaluator
				.get(Mode.TRUSTED), getExpr());
		// A match returns resultValue and a mismatch its negation: with pattern ERR.* and value
		// ERR42, AcceptPredicate returns true and RejectPredicate false.
		if (matches(tempValue)) {
			return resultValue();
		}
		return !resultValue();
	}

	public Pattern getCompiledPattern() {
		return compiledPattern;
	}

	public String getExpr() {
		return expr;
	}

	public String getPattern() {
		return pattern;
	}

	protected boolean matches(Object value) {
		return compiledPattern.matcher(String.valueOf(value)).matches();
	}

	protected abstract boolean resultValue();

	public void setCompiledPattern(Pattern compiledPattern) {
		this.compiledPattern = compiledPattern;
	}

	public void setExpr(String name) {
		this.expr = name;
	}

	public void setPattern(String pattern) {
		// Compiles at once, so an invalid regex fails at configuration time; the no-arg
		// constructor needs this call before accept.
		this.pattern = pattern;
		this.compiledPattern = Pattern.compile(pattern);
	}

}
