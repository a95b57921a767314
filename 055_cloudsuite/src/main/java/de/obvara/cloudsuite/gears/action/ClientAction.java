/*
 * Base for actions whose behavior runs on the client: on the server it carries only a factory name
 * and arguments, and invoking it throws UnsupportedOperationException.
 */
package de.obvara.cloudsuite.gears.action;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;

public abstract class ClientAction extends CommonAction implements IMethodHandler {

	private String factory;

	public ClientAction() {
		super();
		// Defaults the factory to the concrete subclass's class name and starts with empty
		// arguments.
		setFactory(getClass().getName());
		setArgs(Args.create());
	}

	@Override
	protected void copyDeep(CommonAction copy) {
		super.copyDeep(copy);
		((ClientAction) copy).factory = factory;
	}

	public String getFactory() {
		return factory;
	}

	@Override
	public Object invoke(Object receiver, IArgs args) throws MethodException {
		throw new UnsupportedOperationException("this is client side behavior");
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}
}
