/*
 * A callable that runs a template expression's compiled script in the caller's scope, writes the
 * result to the writer bound to __out, and returns the result.
 */
package de.obvara.scripting.jstemplate;

import java.io.IOException;
import java.io.Writer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

public class JSTFExpression extends JSTFunction {

	public JSTFExpression(JSTParseNode node, Scriptable scope) {
		super(node, scope);
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj,
			Object[] args) {
		Object result = ((JSTPNExpression) getNode()).getScript().exec(cx,
				scope);
		// The writer is looked up by name when the function is called, not when it is created. If
		// the value found is not a Writer, nothing is written, but the result is still returned.
		Object out = ScriptRuntime.name(cx, scope, JSTTemplate.PROP_OUT);
		if (out instanceof Wrapper) {
			out = ((Wrapper) out).unwrap();
		}
		if (out instanceof Writer) {
			try {
				// Java objects are unwrapped so that String.valueOf renders the underlying Java
				// object.
				if (result instanceof NativeJavaObject) {
					result = ((NativeJavaObject) result).unwrap();
				}
				((Writer) out).write(String.valueOf(result));
			} catch (IOException e) {
				// ignore
			}
		}
		return result;
	}
}
