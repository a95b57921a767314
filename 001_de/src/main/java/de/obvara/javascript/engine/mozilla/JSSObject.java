/*
 * Base for Java objects exposed to Rhino scripts, with one shared prototype per concrete class. A
 * prototype instance is published and then stored in a static map keyed by its class. Later
 * instances look it up in their constructor and take the active engine's root scope as parent, so
 * JSEngine.set and the prototype registration must come first. getArg lets script functions accept
 * either positional arguments or one object of named properties.
 */
package de.obvara.javascript.engine.mozilla;

import de.obvara.javascript.engine.IJSEngine;
import de.obvara.javascript.engine.JSEngine;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.facade.IFacade;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public abstract class JSSObject extends ScriptableObject implements IFacade {

	private static Map prototypes = new HashMap();

	public static void defineExtension(Class clazz, JSExtension ext) {
		ext.publish(getPrototype(clazz));
	}

	/**
	 * Chains the prototype to the root scope's Object prototype before publishing, so standard
	 * object members stay reachable.
	 */
	public static void definePrototype(IJSEngine engine, JSSObject proto) {
		Scriptable rootScope = (Scriptable) engine.getRootScope();
		proto.setPrototype(ScriptableObject.getObjectPrototype(rootScope));
		definePrototype(proto);
	}

	protected static void definePrototype(JSSObject proto) {
		proto.publish();
		prototypes.put(proto.getClass(), proto);
	}

	/**
	 * Take props {"name","size"} and propName "size". The args ("a", 3) give 3 by position, and a
	 * single argument {size: 5} gives 5. A single literal without size gives defaultValue, and
	 * size: undefined gives null.
	 */
	public static Object getArg(Object[] args, String[] props, String propName, Object defaultValue) {
		if (args == null || args.length == 0) {
			return defaultValue;
		}
		Object o = args[0];
		if (o instanceof NativeObject && args.length == 1) {
			o = ((NativeObject) o).get(propName, null);
			if (o == Scriptable.NOT_FOUND) {
				return defaultValue;
			}
			return o instanceof Undefined ? null : o;
		}
		int idx = getIndex(props, propName);
		if ((idx >= 0) && (idx < args.length)) {
			return args[idx];
		}
		return defaultValue;
	}

	protected static int getIndex(String[] props, String propName) {
		for (int i = 0; i < props.length; i++) {
			if (propName.equals(props[i])) {
				return i;
			}
		}
		return -1;
	}

	public static JSSObject getPrototype(Class clazz) {
		return (JSSObject) prototypes.get(clazz);
	}

	public static JSSObject getPrototype(JSSObject facade) {
		return getPrototype(facade.getClass());
	}

	/**
	 * Requires an active engine from JSEngine.get(). A prototype not yet registered stays null
	 * here until getPrototype looks it up again.
	 */
	public JSSObject() {
		IJSEngine engine = JSEngine.get();
		setPrototype(getPrototype(this));
		setParentScope((Scriptable) engine.getRootScope());
	}

	protected Object createStandardFacade(Object target) {
		return FacadeTools.createFacade(target);
	}

	/**
	 * Exposes the public constructor of the given class with these parameter types as the script
	 * constructor named getClassName(); a missing constructor is raised as a script runtime error.
	 */
	public void defineConstructor(Class[] argsTypes, Class method) {
		Constructor constructor;
		try {
			constructor = method.getConstructor(argsTypes);
			FunctionObject ctor = new FunctionObject(getClassName(), constructor, getPrototype());
			ctor.addAsConstructor(getPrototype(), this);
		} catch (NoSuchMethodException e) {
			throw Context.reportRuntimeError(e.getMessage());
		}
	}

	public Object getDefaultValue(Class hint) {
		return getClass().getName();
	}

	public abstract Object getImpl();

	/**
	 * Fills a missing prototype from the registry on first use; it stays null if the class was
	 * never registered.
	 */
	public Scriptable getPrototype() {
		Scriptable prototype = super.getPrototype();
		if (prototype == null) {
			prototype = getPrototype(this);
			setPrototype(prototype);
		}
		return prototype;
	}

	protected abstract void publish();
}
