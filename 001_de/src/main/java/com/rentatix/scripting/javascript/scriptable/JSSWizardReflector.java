/*
 * Lets scripts start a wizard by its factory id and get back its result. The call and callArgs
 * functions handed out by get are dispatched by execIdCall to doCall or doCallArgs. Each requires
 * a String id first and converts the remaining values to IArgs before calling process. process
 * asks the outlet for the factory registered under the id, creates the IWizard, starts it and
 * returns getResult. Failures along the way surface as ScriptError, which the entry points wrap in
 * WrappedException for Rhino.
 */
package com.rentatix.scripting.javascript.scriptable;

import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.javascript.engine.mozilla.JSTools;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.api.ScriptLoadError;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;

public class JSSWizardReflector extends IdScriptableObject {

	static final private Object TAG = new Object();
	static final private int ID_call = 1;
	static final private int ID_callArgs = 2;
	static final private String NAME_call = "call";
	static final private String NAME_callArgs = "callArgs";

	/**
	 * Wizard factories come from here: createWizard looks ids up through getOutlet, so the outlet
	 * must be non-null before any script call.
	 */
	private IOutlet outlet;

	/**
	 * Create a new instance.
	 * 
	 * @param scope
	 *            The scope this object is defined in.
	 */
	public JSSWizardReflector(Scriptable scope, IOutlet outlet) {
		setParentScope(scope);
		this.outlet = outlet;
	}

	/**
	 * Two failures are reported with the id: no factory registered under it, and a factory that
	 * returns null. When creation throws, a ScriptError cause is passed through unchanged.
	 * Otherwise the cause, or the exception itself if it has none, is attached to a new
	 * ScriptError.
	 */
	protected IWizard createWizard(String id, IArgs args) {
		// The lookup goes through getOutlet rather than the field, so a subclass that overrides
		// getOutlet changes where factories are found.
		IFactory factory = getOutlet().lookupFactory(id);
		if (factory == null) {
			throw new ScriptError("wizard factory with ID '" + id + "' not found");
		}
		IWizard wizard;
		try {
			wizard = (IWizard) factory.createInstance(args);
		} catch (ObjectCreationException e) {
			Throwable th = e.getCause() != null ? e.getCause() : e;
			if (th instanceof ScriptError) {
				throw (ScriptError) th;
			}
			throw new ScriptError("error creating wizard with ID '" + id + "'", th);
		}
		if (wizard == null) {
			throw new ScriptError("error creating wizard with ID '" + id + "'");
		}
		return wizard;
	}

	private final IdFunctionObject f_call = new IdFunctionObject(this, TAG,
			ID_call, NAME_call, 0, this);

	private final IdFunctionObject f_callArgs = new IdFunctionObject(this, TAG,
			ID_callArgs, NAME_callArgs, 0, this);

	protected Object doCall(Object[] values) {
		Object id = values[0];
		// The check runs outside the try, so a non-String id reaches the script as an unwrapped
		// ScriptLoadError. Its message says not found even though no lookup has happened.
		if (!(id instanceof String)) {
			throw new ScriptLoadError("wizard '" + id + "' not found", null);
		}
		// For call("id", a, b) the IArgs hold a and b, the values from index 1 on.
		IArgs args = JSTools.createArgsFromList(values, 1);
		try {
			return process((String) id, args);
		} catch (ScriptError ex) {
			throw new WrappedException(ex);
		}
	}

	protected Object doCallArgs(Object[] values) {
		Object id = values[0];
		if (!(id instanceof String)) {
			throw new ScriptLoadError("wizard '" + id + "' not found", null);
		}
		// callArgs differs from call only here: the IArgs come from JSTools.createArgsFromObject.
		IArgs args = JSTools.createArgsFromObject(values, 1);
		try {
			return process((String) id, args);
		} catch (ScriptError ex) {
			throw new WrappedException(ex);
		}
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope,
			Scriptable thisObj, Object[] values) {

		if (!f.hasTag(TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, values);
		}
		int id = f.methodId();
		Object result = null;
		switch (id) {
		case ID_call:
			result = doCall(values);
			break;
		case ID_callArgs:
			result = doCallArgs(values);
			break;
		default:
			throw new IllegalArgumentException(String.valueOf(id));
		}
		return cx.getWrapFactory().wrap(cx, scope, result, null);
	}

	@Override
	public Object get(String name, Scriptable start) {
		if (name.equals(NAME_call)) {
			return f_call;
		}
		if (name.equals(NAME_callArgs)) {
			return f_callArgs;
		}
		return super.get(name, start);
	}

	public String getClassName() {
		return "JSSWizardReflector";
	}

	public Object getDefaultValue(Class<?> typeHint) {
		return "WizardReflector";
	}

	public IOutlet getOutlet() {
		return outlet;
	}

	/**
	 * The wizard is started before its result is read, and the result is returned as is for
	 * execIdCall to wrap.
	 */
	public Object process(String id, IArgs args) throws ScriptError {
		try {
			IWizard wizard = createWizard(id, args);
			wizard.start();
			return wizard.getResult();
		} catch (ScriptError e2) {
			// A ScriptError is rethrown untouched, so the messages from createWizard keep their
			// wording. Execution wrappers are unwrapped to their cause, and other functor failures
			// keep their own message.
			throw e2;
		} catch (FunctorExecutionException e2) {
			throw new ScriptError(e2.getCause().getMessage(), e2.getCause());
		} catch (FunctorException e2) {
			throw new ScriptError(e2.getMessage(), e2);
		}
	}

}
