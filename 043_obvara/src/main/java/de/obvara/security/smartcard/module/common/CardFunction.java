/*
 * Names a functor and forwards every call to a separately set delegate, so a CardModule can look
 * it up by name while the actual work stays pluggable.
 */
package de.obvara.security.smartcard.module.common;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

public class CardFunction implements IFunctor {

	private String name;

	private IFunctor delegate;

	public IFunctor getDelegate() {
		return delegate;
	}

	public String getName() {
		return name;
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// The name plays no part here; only the delegate decides the result.
		return delegate.perform(call);
	}

	public void setDelegate(IFunctor delegate) {
		this.delegate = delegate;
	}

	public void setName(String name) {
		this.name = name;
	}
}
