package de.obvara.tools.action;

import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A command of the user interface: a functor with an id, a presentation (label, icon, tip) and
 * an enabled (and, for check style actions, checked) state that depends on the call.
 */
public interface IAction extends IFunctor<Object>, IPresentationSupport {

	/**
	 * The id under which the action is registered, null for an anonymous action.
	 */
	public String getId();

	/**
	 * True if the action is shown as a toggle (see {@link #isChecked(IFunctorCall)}).
	 */
	public boolean isCheckStyle();

	/**
	 * True if the toggle is on for <code>call</code>.
	 */
	public boolean isChecked(IFunctorCall call);

	/**
	 * True if the action can be performed for <code>call</code>.
	 */
	public boolean isEnabled(IFunctorCall call);
}
