/*
 * Script-visible helper object offering asNative, asFacade and toJavaObject as non-enumerable
 * functions, published on construction. Each converts its argument through JSTools and wraps the
 * result with the current Context's wrap factory, using this object as scope. They must run on a
 * thread with an entered Context.
 */
package de.obvara.javascript.engine.mozilla;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

public class JSSTools extends ScriptableObject {

	public JSSTools() {
		super();
		publish();
	}

	public Object asFacade(Object o) {
		Context cx = Context.getCurrentContext();
		Object javaObject;
		// Java objects wrapped by Rhino are unwrapped first so that JSTools sees the underlying
		// object; asNative passes its argument on unchanged instead.
		if (o instanceof Wrapper) {
			javaObject = ((Wrapper) o).unwrap();
		} else {
			javaObject = o;
		}
		javaObject = JSTools.asFacade(javaObject);
		return cx.getWrapFactory().wrap(cx, this, javaObject, null);
	}

	public Object asNative(Object o) {
		Context cx = Context.getCurrentContext();
		Object nativeObject = JSTools.asNative(o);
		return cx.getWrapFactory().wrap(cx, this, nativeObject, null);
	}

	public String getClassName() {
		return "JSSTools";
	}

	protected void publish() {
		defineFunctionProperties(new String[] {
				"asNative",
				"asFacade",
				"toJavaObject"
		}, getClass(), ScriptableObject.DONTENUM);
		String[] vals = new String[] {
		};
		for (int i = 0; i < vals.length; i++) {
			defineProperty(vals[i], getClass(), ScriptableObject.READONLY);
		}
	}

	public Object toJavaObject(Object o) {
		Context cx = Context.getCurrentContext();
		Object javaObject;
		if (o instanceof Wrapper) {
			javaObject = ((Wrapper) o).unwrap();
		} else {
			javaObject = o;
		}
		javaObject = JSTools.toJavaObject(javaObject);
		return cx.getWrapFactory().wrap(cx, this, javaObject, null);
	}
}
