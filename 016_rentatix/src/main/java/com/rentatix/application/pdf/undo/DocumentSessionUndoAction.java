package com.rentatix.application.pdf.undo;

import de.obvara.document.location.ILocation;
import de.obvara.document.undo.UndoAction;

/**
 * An {@link UndoAction} that rolls back or forward its associated
 * {@link Synchpoint}, thus rolling back all changes done in that
 * synchpoint.
 * 
 * 
 */
public class DocumentSessionUndoAction extends UndoAction {
	private ILocation location;
	private Synchpoint synchpoint;

	public DocumentSessionUndoAction(Synchpoint synchpoint) {
		super(synchpoint);
		this.synchpoint = synchpoint;
	}

	public ILocation getLocation() {
		return location;
	}

	/**
	 * Rolls the synchpoint forward first and only then reopens the stored location, if any.
	 */
	public void redo() {
		synchpoint.basicRollforward();
		if (location != null) {
			location.open();
		}
	}

	public void setLocation(ILocation location) {
		this.location = location;
	}

	@Override
	public void undo() {
		// Reverts the recorded changes, then reopens the location the action was created for.
		synchpoint.basicRollback();
		if (location != null) {
			location.open();
		}
	}
}
