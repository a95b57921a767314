/*
 * View statement that copies each value whose name matches, or with negate set, does not match, a
 * regular expression into the result.
 */
package de.obvara.tools.observation.impl;

import de.obvara.tools.valueholder.INamedValue;

import java.util.List;
import java.util.regex.Pattern;

public abstract class PatternBasedStatement extends CommonStatement {

	private String pattern;

	private Pattern compiledPattern;

	protected PatternBasedStatement() {
		super();
	}

	protected PatternBasedStatement(String pattern) {
		super();
		setPattern(pattern);
	}

	@Override
	public void execute(List<INamedValue> result, List<INamedValue> values) {
		for (INamedValue namedValue : values) {
			// XOR with negate: for pattern code|text, the name created is skipped by
			// IncludeStatement but copied by ExcludeStatement.
			if (negate() ^ matches(namedValue.getName())) {
				putNamedValue(result, namedValue);
			}
		}

	}

	public String getPattern() {
		return pattern;
	}

	protected boolean matches(String name) {
		return compiledPattern.matcher(name).matches();
	}

	protected abstract boolean negate();

	public void setPattern(String pattern) {
		this.pattern = pattern;
		this.compiledPattern = Pattern.compile(pattern);
	}

}
