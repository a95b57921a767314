/*
 * A parse node for a parameter declaration tag. It splits the tag text into a name and an optional
 * default-value expression and produces a JSTFParameterDeclaration that binds them at run time.
 */
package de.obvara.scripting.jstemplate;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSTPNParameterDeclaration extends JSTParseNode {

	private static int Counter = 0;

	private String name;

	private String defaultValue;

	private int index;

	public JSTPNParameterDeclaration(final String decl, final int index) {
		super();
		int dp = decl.indexOf(':');
		// A colon marks a default only when it comes after the first character, e.g. "count: 10"
		// gives name count and default 10, while ":x" keeps ":x" as the name.
		if (dp > 0) {
			defaultValue = decl.substring(dp + 1).trim();
			name = decl.substring(0, dp).trim();
		} else {
			defaultValue = null;
			// Without a default, the whole text is trimmed and taken as the name.
			name = decl.trim();
		}
		this.index = index;
		// Counter is static, so ids keep increasing across templates, e.g. decl0, then decl1.
		setId("decl" + (Counter++));
	}

	@Override
	public Function createFunction(final Scriptable scope) {
		return new JSTFParameterDeclaration(this, name, index, scope);
	}

	public int getIndex() {
		return index;
	}

	protected String getName() {
		return name;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public String toString() {
		return "function " + toExpressionString() + "{" + name + "=argAt("
				+ index + "); }";
	}

	public String getDefaultValue() {
		return defaultValue;
	}

}
