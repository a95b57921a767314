package de.obvara.tools.objectsession;

import de.obvara.tools.transaction.ResourceException;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Records changes to objects so that they can be undone ({@link #rollback()}) and redone
 * ({@link #rollforward()}). The objects must be {@link IRestorable}; the state before the first
 * recorded change of an object is kept.
 */
public class ObjectSession {

	/**
	 * Identity maps, so equals and hashCode of restorables, which may change with their state,
	 * play no part.
	 */
	private final Map<IRestorable, Object> after = new IdentityHashMap<>();

	private final Map<IRestorable, Object> before = new IdentityHashMap<>();

	private final Object context;

	public ObjectSession(Object context) {
		super();
		this.context = context;
	}

	/**
	 * Record that <code>object</code> is about to change.
	 * 
	 * @throws ObjectSessionException
	 *             when the object can not be recorded
	 */
	public synchronized void change(Object object) throws ObjectSessionException {
		if (!(object instanceof IRestorable)) {
			throw new ObjectSessionException("can't record changes of " + object);
		}
		IRestorable restorable = (IRestorable) object;
		// Only the first change saves, so rollback returns to the state when the session began.
		if (!before.containsKey(restorable)) {
			try {
				before.put(restorable, restorable.saveState());
			} catch (RuntimeException e) {
				throw new ObjectSessionException("can't record changes of " + object, e);
			}
		}
		// A new change drops the redo state captured by an earlier rollback.
		after.remove(restorable);
	}

	public Object getContext() {
		return context;
	}

	/**
	 * Undo the recorded changes.
	 */
	public synchronized void rollback() throws ResourceException {
		try {
			for (Map.Entry<IRestorable, Object> entry : before.entrySet()) {
				// The current state is captured once for rollforward; a repeated rollback keeps
				// that first capture.
				if (!after.containsKey(entry.getKey())) {
					after.put(entry.getKey(), entry.getKey().saveState());
				}
				entry.getKey().restoreState(entry.getValue());
			}
		} catch (RuntimeException e) {
			// A failure midway leaves the objects handled so far already restored.
			throw new ResourceException("rollback failed", e);
		}
	}

	/**
	 * Redo the changes undone by {@link #rollback()}.
	 */
	public synchronized void rollforward() throws ResourceException {
		try {
			for (Map.Entry<IRestorable, Object> entry : after.entrySet()) {
				entry.getKey().restoreState(entry.getValue());
			}
		} catch (RuntimeException e) {
			throw new ResourceException("rollforward failed", e);
		}
	}

}
