package de.obvara.tools.action;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * An action whose effect is another functor (the effect functor).
 */
public class FunctorAction extends Action {

	private IFunctor<?> effectFunctor;

	/**
	 * An anonymous action of <code>owner</code>.
	 */
	public FunctorAction(Object owner) {
		super(owner);
	}

	public IFunctor<?> getEffectFunctor() {
		return effectFunctor;
	}

	/**
	 * Performs the effect functor (nothing without one).
	 */
	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// Without an effect the action does nothing, yet it still counts as enabled through its
		// owner.
		if (effectFunctor == null) {
			return null;
		}
		return effectFunctor.perform(call);
	}

	public void setEffectFunctor(IFunctor<?> effectFunctor) {
		this.effectFunctor = effectFunctor;
		// Fires ATTR_STATE so widgets refresh their state; the effect itself is not reported as an
		// attribute change.
		touch();
	}
}
