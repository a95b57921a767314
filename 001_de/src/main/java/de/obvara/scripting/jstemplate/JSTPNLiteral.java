package de.obvara.scripting.jstemplate;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * A literal code fragment in the jst. The literal will be written directly into the <code>__out</code>
 * writer. To do this, a new function is generated that contains this literal and can be called. If the
 * parse node is used in source code it has to be called.
 */
public class JSTPNLiteral extends JSTParseNode {

	private static int Counter = 0;

	/** The literal code snippet. */
	private String literal;

	/**
	 * Create a new literal code fragment.
	 *
	 * @param literal
	 *            the literal.
	 */
	public JSTPNLiteral(String literal) {
		super();
		this.literal = literal;
		// Ids such as "literal0" or "literal1" are the function names that the generated main
		// script calls.
		setId("literal" + (Counter++));
	}

	/**
	 * 
	 * @see de.obvara.scripting.jstemplate.JSTParseNode#createFunction(org.mozilla.javascript.Scriptable)
	 */
	@Override
	public Function createFunction(final Scriptable scope) {
		return new JSTFLiteral(this, literal, scope);
	}

	public String getLiteral() {
		return literal;
	}

	/**
	 * Always true.
	 * 
	 * @see de.obvara.scripting.jstemplate.JSTParseNode#isValid()
	 */
	@Override
	public boolean isValid() {
		return true;
	}

	/**
	 * 
	 * @see de.obvara.scripting.jstemplate.JSTParseNode#toString()
	 */
	@Override
	public String toString() {
		// The literal is put between quotes without escaping, so this text is for display only and
		// may not be valid JavaScript.
		return "function " + toExpressionString() + "{ return '" + literal + "';}";
	}

}
