/*
 * Base for remote objects that turns a generic invoke(name, args) into a remote call: it creates
 * the call through the subclass's createCall, copies each argument binding into it and executes
 * it. Presentation texts fall back through each other: description uses the tip, the tip uses the
 * label, and the label and log label both use toString.
 */
package de.obvara.remote.core;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;

import java.util.Iterator;

public abstract class AbstractRemoteObject implements IRemoteObject, IPresentationSupport {
	/**
	 * The context this object belongs to
	 */
	private final IRemoteContext context;

	/**
	 * Subclasses must take care of it's context
	 *
	 * @param context
	 */
	public AbstractRemoteObject(IRemoteContext context) {
		super();
		this.context = context;
	}

	@Override
	public abstract IRemoteCall createCall(String name);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IRemoteContext getContext() {
		return context;
	}

	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		return toString();
	}

	public Object getLogLabel() {
		return toString();
	}

	public String getTip() {
		return getLabel();
	}

	/**
	 * An unnamed binding gets its position as its name, and the position counts named bindings
	 * too: with bindings (a=1, unnamed 2), the second is added as "1", not "0". Both remote
	 * exceptions are rethrown as MethodExecutionException carrying the method name.
	 */
	public Object invoke(String name, IArgs args) throws MethodException {
		IRemoteCall call = createCall(name);
		try {
			int index = 0;
			for (Iterator<IArgs.IBinding> iterator = args.bindings(); iterator.hasNext();) {
				IArgs.IBinding entry = iterator.next();
				if (entry.getName() != null) {
					call.addParameter(entry.getName(), entry.getValue());
				} else {
					call.addParameter("" + index, entry.getValue());
				}
				index++;
			}
			return call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			throw new MethodExecutionException(name, e);
		} catch (RemoteCallProtocolException e) {
			throw new MethodExecutionException(name, e);
		}
	}

}
