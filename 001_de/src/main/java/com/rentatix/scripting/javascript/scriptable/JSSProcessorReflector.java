/*
 * Lets scripts build an IProcessor from a reference and arguments, run it and get its result.
 * Scripts reach doCall or doCallArgs through the call and callArgs functions that get hands out
 * and execIdCall dispatches. Both convert the first value to a Java reference and the rest to
 * IArgs, then pass them to process. process creates the processor with createProcessor and runs it
 * with FunctorTools.asResult, turning creation and execution failures into ScriptError. The entry
 * points then wrap that error in WrappedException for Rhino.
 */
package com.rentatix.scripting.javascript.scriptable;

import de.obvara.javascript.engine.mozilla.JSTools;
import de.obvara.processor.model.IProcessor;
import de.obvara.scripting.api.ScriptError;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;

public class JSSProcessorReflector extends IdScriptableObject {

	static final private Object TAG = new Object();
	static final private int ID_call = 1;
	static final private int ID_callArgs = 2;
	static final private String NAME_call = "call";
	static final private String NAME_callArgs = "callArgs";

	/**
	 * Set by the constructor and returned by getOutlet; createProcessor does not read it.
	 */
	private IOutlet outlet;

	/**
	 * Create a new instance.
	 * 
	 * @param scope
	 *            The scope this object is defined in.
	 */
	public JSSProcessorReflector(Scriptable scope, IOutlet outlet) {
		setParentScope(scope);
		this.outlet = outlet;
	}

	/**
	 * A creation error is unwrapped to its cause when there is one. A ScriptError cause is
	 * rethrown unchanged; any other cause becomes a ScriptError with its short message. If the
	 * factory returns null, the reference is reported as not found.
	 */
	protected IProcessor createProcessor(Object ref, IArgs args) {
		IProcessor processor;
		try {
			processor = (IProcessor) FactoryTools.createInstance(ref, args);
		} catch (ObjectCreationException e) {
			Throwable th = e.getCause() != null ? e.getCause() : e;
			if (th instanceof ScriptError) {
				throw (ScriptError) th;
			}
			throw new ScriptError(ExceptionTools.getMessageShort(th), e);
		}
		if (processor == null) {
			throw new ScriptError("processor '" + ref + "' not found");
		}
		return processor;
	}

	private final IdFunctionObject f_call = new IdFunctionObject(this, TAG,
			ID_call, NAME_call, 0, this);

	private final IdFunctionObject f_callArgs = new IdFunctionObject(this, TAG,
			ID_callArgs, NAME_callArgs, 0, this);

	protected Object doCall(Object[] values) {
		// The reference is not type-checked here: whatever JSTools.toJavaObject makes of the first
		// value goes to FactoryTools. For call(ref, a, b) the IArgs hold a and b, the values from
		// index 1 on.
		Object ref = JSTools.toJavaObject(values[0]);
		IArgs args = JSTools.createArgsFromList(values, 1);
		try {
			return process(ref, args);
		} catch (ScriptError ex) {
			throw new WrappedException(ex);
		}
	}

	protected Object doCallArgs(Object[] values) {
		Object ref = JSTools.toJavaObject(values[0]);
		// The only difference from doCall is that JSTools.createArgsFromObject builds the IArgs
		// from the values after the reference.
		IArgs args = JSTools.createArgsFromObject(values, 1);
		try {
			return process(ref, args);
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
		return "JSSProcessorReflector";
	}

	public Object getDefaultValue(Class<?> typeHint) {
		return "ProcessorReflector";
	}

	public IOutlet getOutlet() {
		return outlet;
	}

	/**
	 * Public, so Java code can create and run a processor directly, with no script values to
	 * convert.
	 */
	public Object process(Object r, IArgs args) throws ScriptError {
		IProcessor processor = createProcessor(r, args);
		try {
			return FunctorTools.asResult(processor);
		} catch (ScriptError e2) {
			throw e2;
		} catch (FunctorExecutionException e2) {
			// The execution wrapper is dropped, so the ScriptError carries the processor's own
			// failure message and cause.
			throw new ScriptError(e2.getCause().getMessage(), e2.getCause());
		} catch (FunctorException e2) {
			throw new ScriptError(e2.getMessage(), e2);
		}
	}

}
