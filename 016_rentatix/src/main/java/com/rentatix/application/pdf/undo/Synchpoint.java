package com.rentatix.application.pdf.undo;

import de.obvara.document.location.ILocationSupport;
import de.obvara.document.undo.IUndoAction;
import de.obvara.document.undo.UndoManager;
import de.obvara.tools.objectsession.ObjectSession;
import de.obvara.tools.objectsession.ObjectSessionType;
import de.obvara.tools.transaction.ResourceException;

/**
 * An execution barrier that can be undone/redone fully by reverting the changes
 * done.
 * <p>
 * This synchpoint maintains its own {@link ObjectSession} for the purpose of
 * tracking changes below the undo manager level.
 * 
 */
public class Synchpoint {
	private final static int ROLLFORWARD = 0;
	private final static int ROLLBACK = 1;

	/**
	 * The state of this synchpoint.
	 */
	private int state = ROLLFORWARD;

	/**
	 * The backref to the DocumentSession all operations of this synchpoint
	 * apply to
	 */
	private DocumentSession documentSession;

	/**
	 * the synchpoint that was active before this synchpoint takes over
	 */
	private Synchpoint prev;

	/**
	 * the synchpoint that is active after this one
	 */
	private Synchpoint next;

	/**
	 * the undo that was (or will be) pushed at the UndoManager.
	 */
	private IUndoAction undo;

	/**
	 * The ObjectSession that is used to record all changes to objects.
	 */
	private ObjectSession objectSession;

	/**
	 * Links itself behind prev and pushes its undo action when the document session has an undo
	 * manager.
	 */
	public Synchpoint(DocumentSession documentSession, Synchpoint prev,
			Object target, String label) {
		this.documentSession = documentSession;
		this.prev = prev;
		if (prev != null) {
			prev.setNext(this);
		}
		objectSession = (ObjectSession) ObjectSessionType.get().createResource(
				null);
		DocumentSessionUndoAction undo = new DocumentSessionUndoAction(this);
		if (target instanceof ILocationSupport) {
			undo.setLocation(((ILocationSupport) target).createLocation());
		}
		undo.setLabel(label);
		this.undo = undo;
		if (getUndoManager() != null) {
			getUndoManager().pushUndo(undo);
		}
	}

	/**
	 * Rollback this synchpoint and set the {@link Synchpoint#state} to
	 * {@link Synchpoint#ROLLBACK}.
	 * 
	 */
	protected void basicRollback() {
		// Calls are idempotent: rolling back an already rolled back synchpoint does nothing.
		if (this.state == ROLLBACK) {
			return;
		}
		// Later synchpoints are rolled back first, so changes are reverted newest to oldest.
		if (getNext() != null) {
			getNext().basicRollback();
		}
		// After rollback the previous synchpoint becomes active again.
		getDocumentSession().setSynchpoint(getPrev());
		try {
			objectSession.rollback();
		} catch (ResourceException e) {
			// TODO log it
		}
		this.state = ROLLBACK;
	}

	/**
	 * Rollforward this synchpoint and set the {@link Synchpoint#state} to
	 * {@link Synchpoint#ROLLFORWARD}.
	 * 
	 */
	protected void basicRollforward() {
		if (this.state == ROLLFORWARD) {
			return;
		}
		// Earlier synchpoints are rolled forward first, so changes are reapplied oldest to newest.
		if (getPrev() != null) {
			getPrev().basicRollforward();
		}
		getDocumentSession().setSynchpoint(this);
		try {
			objectSession.rollforward();
		} catch (ResourceException e) {
			// TODO log it
		}
		this.state = ROLLFORWARD;
	}

	protected DocumentSession getDocumentSession() {
		return documentSession;
	}

	protected Synchpoint getNext() {
		return next;
	}

	protected ObjectSession getObjectSession() {
		return objectSession;
	}

	protected Synchpoint getPrev() {
		return prev;
	}

	protected IUndoAction getUndo() {
		return undo;
	}

	protected UndoManager getUndoManager() {
		return getDocumentSession().getUndoManager();
	}

	/**
	 * Rollback this synchpoint and its changes.
	 */
	public void rollback() {
		if (this.state == ROLLBACK) {
			return;
		}
		// Later synchpoints are rolled back first and each removes its own actions from the undo
		// stack.
		if (getNext() != null) {
			getNext().rollback();
		}
		// remove successive undo actions for this synchpoint from the undo
		// stack
		if (getUndoManager() != null) {
			// Pops and undoes every action pushed after this synchpoint's own action; popping
			// stops at this action or an empty stack.
			IUndoAction undo = getUndoManager().popUndo();
			while (undo != null && undo != getUndo()) {
				undo.undo();
				undo = getUndoManager().popUndo();
			}
		}
		basicRollback();
	}

	/**
	 * Rollforward this synchpoint and its changes.
	 */
	public void rollforward() {
		if (state == ROLLFORWARD) {
			return;
		}
		if (getPrev() != null) {
			getPrev().rollforward();
		}
		if (getUndoManager() != null) {
			// Puts this synchpoint's action back on the undo stack before its changes are
			// reapplied.
			getUndoManager().pushUndo(getUndo());
		}
		basicRollforward();
	}

	protected void setNext(Synchpoint next) {
		this.next = next;
	}

}
