package de.obvara.scripting.jstemplate;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * A part of a parsed template (literal text, expression or parameter declaration); the template's
 * main script calls it as the function named by its id.
 */
public abstract class JSTParseNode {

	private String id;

	/**
	 * Subclasses set the id themselves through setId.
	 */
	protected JSTParseNode() {
		super();
	}

	/**
	 * The function that performs this node, defined under {@link #getId()} in <code>scope</code>.
	 */
	public abstract Function createFunction(Scriptable scope);

	public String getId() {
		return id;
	}

	public abstract boolean isValid();

	/**
	 * The id is used as a function name in the template script, so it must be a valid identifier
	 * there.
	 */
	protected void setId(String id) {
		this.id = id;
	}

	/**
	 * The script source calling this node, for example "literal0()".
	 */
	public String toExpressionString() {
		return getId() + "()";
	}

}
