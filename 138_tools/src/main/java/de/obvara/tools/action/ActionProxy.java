package de.obvara.tools.action;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Stands for the action registered under an id, looked up at each use; so an action can be
 * referred to before it is registered. Without registered action the proxy is disabled and
 * does nothing.
 */
public class ActionProxy implements IAction {

	private final String id;

	private final IActionRegistry registry;

	/**
	 * The proxy of the action <code>id</code> of <code>registry</code>.
	 */
	public ActionProxy(String id, IActionRegistry registry) {
		super();
		this.id = id;
		this.registry = registry;
	}

	/**
	 * The action this proxy stands for, null if not (yet) registered.
	 */
	public IAction getAction() {
		// Looked up on every use, so a later or replaced registration takes effect at once.
		IAction action = registry == null ? null : registry.lookupAction(id);
		// A registry returning this proxy for its own id would make every call recurse forever; it
		// counts as unregistered.
		return action == this ? null : action;
	}

	@Override
	public String getDescription() {
		IAction action = getAction();
		return action == null ? null : action.getDescription();
	}

	@Override
	public String getIconName() {
		IAction action = getAction();
		return action == null ? null : action.getIconName();
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		IAction action = getAction();
		// Falls back to the id so a widget still shows a label before the action is registered.
		return action == null ? id : action.getLabel();
	}

	public IActionRegistry getRegistry() {
		return registry;
	}

	@Override
	public String getTip() {
		IAction action = getAction();
		return action == null ? null : action.getTip();
	}

	@Override
	public boolean isCheckStyle() {
		IAction action = getAction();
		// Without a registered action the proxy is push style, unchecked and disabled.
		return action != null && action.isCheckStyle();
	}

	@Override
	public boolean isChecked(IFunctorCall call) {
		IAction action = getAction();
		return action != null && action.isChecked(call);
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		IAction action = getAction();
		return action != null && action.isEnabled(call);
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		IAction action = getAction();
		if (action == null) {
			return null;
		}
		return action.perform(call);
	}

	@Override
	public String toString() {
		return getClass().getName() + "[id=" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
