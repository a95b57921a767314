package com.rentatix.application.pdf.undo;

import de.obvara.document.undo.UndoManager;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.ICOSMonitor;
import de.obvara.tools.objectsession.ObjectSessionException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Contextual information for each COSDocument.
 * 
 *
 */
public class DocumentSession {

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * The attribute under which the DocumentSession is registered.
	 */
	protected final static String ATTR_DOCUMENT_SESSION = "com.rentatix.application.documentSession"; //$NON-NLS-1$

	/**
	 * Returns the session already attached to the document, or creates one; the constructor
	 * registers itself as a document attribute, so later calls return the same instance.
	 */
	public static DocumentSession get(COSDocument doc) {
		DocumentSession documentSession = (DocumentSession) doc
				.getAttribute(ATTR_DOCUMENT_SESSION);
		if (documentSession == null) {
			documentSession = new DocumentSession(doc);
		}
		return documentSession;
	}

	/**
	 * The COSDocument we monitor for changes to coordinate the undo stack.
	 */
	private final COSDocument doc;

	/**
	 * This monitor tracks all changes on the COS objects in the document which
	 * are made notify the {@link DocumentSession}.
	 * <p>
	 */
	private ICOSMonitor monitor = new ICOSMonitor() {
		// Every COS object about to change is recorded in the active synchpoint before the change
		// happens.
		public void willChange(Object object) {
			recordChange((COSObject) object);
		}
	};
	private Synchpoint synchpoint;
	private UndoManager undoManager; 
	
	public UndoManager getUndoManager() {
		return undoManager;
	}

	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	protected DocumentSession(COSDocument doc) {
		this.doc = doc;
		// Registering before adding the monitor lets get() find this session from now on.
		doc.setAttribute(ATTR_DOCUMENT_SESSION, this);
		this.doc.addMonitor(monitor);
	}

	public COSDocument getDoc() {
		return doc;
	}	

	protected void recordChange(COSObject object) {
		// Changes made while no synchpoint is active are not recorded and cannot be undone.
		if (getSynchpoint()==null) {
			return;
		}
		try {
			getSynchpoint().getObjectSession().change(object);
		} catch (ObjectSessionException e) {
			// A failure to record is only logged, so the change itself still proceeds.
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	/**
	 * Starts a new synchpoint chained after the current one and makes it the active one; later
	 * changes are recorded there.
	 */
	public Synchpoint synchpoint(Object target, String label) {
		Synchpoint synchpoint = new Synchpoint(this, getSynchpoint(), target, label);
		setSynchpoint(synchpoint);
		return synchpoint;
	}

	protected Synchpoint getSynchpoint() {
		return synchpoint;
	}

	protected void setSynchpoint(Synchpoint synchpoint) {
		this.synchpoint = synchpoint;
	}


}
