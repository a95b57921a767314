package de.obvara.tools.state;

/**
 * A state in a hierarchy of states.
 */
public interface IState {

	/**
	 * The id of the state.
	 */
	public String getId();

	/**
	 * The state this one is a refinement of, <code>null</code> for a root state.
	 */
	public IState getParent();

	/**
	 * <code>true</code> if <code>state</code> is this state or a refinement (descendant) of it.
	 */
	default public boolean isAncestorOf(IState state) {
		for (IState current = state; current != null; current = current.getParent()) {
			// Matches by identity or by id, so another instance with the same id counts. Walks up
			// to the root; a null state gives false.
			if (current == this || getId().equals(current.getId())) {
				return true;
			}
		}
		return false;
	}

}
