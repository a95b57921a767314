/*
 * Rhino class shutter that can be switched on and off for a Context. set installs a fresh instance
 * on the Context and also stores it in the Context's thread locals under a private key, so get can
 * find it later. get returns null on a Context where set was never called.
 */
package de.obvara.javascript.engine.mozilla;

import de.obvara.tools.message.IMessageBundle;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;

public class DynamicClassShutter implements ClassShutter {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private boolean active = false;

	private final static Object KEY_CLASS_SHUTTER = new Object();

	public static DynamicClassShutter get(Context cx) {
		return (DynamicClassShutter) cx.getThreadLocal(KEY_CLASS_SHUTTER);
	}

	public static void set(Context cx) {
		DynamicClassShutter classShutter = new DynamicClassShutter();
		cx.setClassShutter(classShutter);
		cx.putThreadLocal(KEY_CLASS_SHUTTER, classShutter);
	}

	protected DynamicClassShutter() {
		super();
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * While active, every Java class lookup from scripts fails with an EvaluatorException; while
	 * inactive, all classes are visible.
	 */
	public boolean visibleToScripts(String fullClassName) {
		if (this.active) {
			throw new EvaluatorException(Msg.getString("DynamicClassShutter.JavaAccessForbidden"));
		}
		return true;
	}

}
