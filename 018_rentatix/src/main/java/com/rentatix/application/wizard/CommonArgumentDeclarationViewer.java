/*
 * Base viewer for editing an IDeclarationBlock, with static helpers that turn an IArgs tree into
 * constant declarations. declareArgs walks the bindings recursively and joins nested names with
 * dots. declare either adds a constant or removes the named entry when given the UNDEFINED marker.
 * The final basicUpdateModel and basicUpdateView overrides pass the block, or its args form, to
 * subclass hooks. getValueAsArgs converts the block once with an ArgumentDeclarator and caches the
 * result.
 */
package com.rentatix.application.wizard;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.common.DeclarationTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class CommonArgumentDeclarationViewer extends
		Viewer<IDeclarationBlock> {

	/**
	 * The logger for this class.
	 */
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Sentinel compared by identity; passing it to declare removes the named declaration instead
	 * of declaring a constant.
	 */
	static public final Object UNDEFINED = new Object();

	private Map<Object, Object> cachedDependentObjects = new HashMap<Object, Object>();

	private IArgs valueAsArgs;

	static protected void declare(IDeclarationBlock db, String name,
			Object value) throws DeclarationException {
		// Declares with no description and type Object.
		declare(db, name, null, value, Object.class);
	}

	static protected void declare(IDeclarationBlock db, String name,
			String description, Object value, Class type)
			throws DeclarationException {
		if (value == UNDEFINED) {
			DeclarationTools.removeDeclarationElement(db, name);
		} else {
			ArgumentDeclaration.declareConstant(db, name, description, value,
					type);
		}
	}

	/**
	 * Example: args {db={host=x}, port=5} with a null prefix yields the constants "db.host"=x and
	 * "port"=5, in the order of the bindings iterator.
	 */
	static protected void declareArgs(IDeclarationBlock db, IArgs args,
			String prefix) throws DeclarationException {
		Iterator it = args.bindings();
		while (it.hasNext()) {
			IArgs.IBinding binding = (IArgs.IBinding) it.next();
			String key = binding.getName();
			Object val = binding.getValue();
			String newPrefix = StringTools.isEmpty(prefix) ? key : prefix + "."
					+ key;
			if (val instanceof IArgs) {
				declareArgs(db, (IArgs) val, newPrefix);
			} else {
				declare(db, newPrefix, val);
			}
		}
	}

	/**
	 * @param parent
	 * @param style
	 */
	protected CommonArgumentDeclarationViewer(Composite parent, int style) {
		super(parent, style);
	}

	protected CommonArgumentDeclarationViewer(Composite parent, int style,
			Object... options) {
		super(parent, style, options);
	}

	/**
	 * @param control
	 */
	protected CommonArgumentDeclarationViewer(Control control) {
		super(control);
	}

	@Override
	final protected void basicUpdateModel() {
		super.basicUpdateModel();
		// A DeclarationException from the subclass hook is dropped silently; the model update done
		// by super stays in effect.
		try {
			basicUpdateModel(basicGetValue());
		} catch (DeclarationException e) {
			return;
		}
	}

	protected void basicUpdateModel(IDeclarationBlock designator)
			throws DeclarationException {
	}

	@Override
	final protected void basicUpdateView() {
		super.basicUpdateView();
		// The view hook receives the cached args, so it sees the result of the first conversion
		// until valueAsArgs is reset.
		basicUpdateView(getValueAsArgs());
	}

	protected void basicUpdateView(IArgs args) {
	}

	@Override
	public IDeclarationBlock getValue() {
		// updateModel runs first so the returned block reflects the current view state.
		updateModel();
		return super.getValue();
	}

	protected IArgs getValueAsArgs() {
		if (valueAsArgs == null) {
			IDeclarationBlock block = getValue();
			// A null block yields a fresh empty Args that is not cached, so a later call tries
			// again.
			if (block == null) {
				return Args.create();
			}
			valueAsArgs = Args.create();
			ArgumentDeclarator dec = new ArgumentDeclarator();
			try {
				// On failure the partially filled args are still cached and returned.
				dec.apply(block, valueAsArgs);
			} catch (DeclarationException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
		}
		return valueAsArgs;
	}

	/**
	 * Returns null for a key that was never registered; registering the same key again replaces
	 * the earlier object.
	 */
	protected Object lookupDependentObject(Object key) {
		return cachedDependentObjects.get(key);
	}

	protected void registerDependentObject(Object key, Object object) {
		cachedDependentObjects.put(key, object);
	}
}
