/*
 * Base for view parts that show details of the application window's subject. A change of window or
 * of its subject attribute goes to setSubject, which stores state, derives the document when the
 * subject is a document processor, and moves the attribute-change listeners from the old subject
 * and document to the new ones. Subclasses fill in the empty hooks onDocumentChanged,
 * onSubjectChanged, storeState and updateView. basicStop removes both listeners.
 */
package com.rentatix.application.processor;

import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.ui.Toolkit;

/**
 * Common base class for detail viewer widgets.
 * 
 */
public abstract class DetailViewer extends ViewPartProcessor<Object> {
	/**
	 * Derived from the subject; null when the subject is not an IDocumentProcessor.
	 */
	private IDocument document;
	/**
	 * Kept in a field so that disarmDocument can remove this same listener instance.
	 */
	private INotificationListener listenDocumentChange = new INotificationListener() {
		public void handleEvent(Event evt) {
			onDocumentChanged((AttributeChangedEvent) evt);
		}
	};
	private INotificationListener listenSubjectChange = new INotificationListener() {
		public void handleEvent(Event evt) {
			onSubjectChanged((AttributeChangedEvent) evt);
		}
	};
	private IProcessor subject;

	public DetailViewer(IFactory factory) {
		super(factory);
	}

	protected void armDocument() {
		// Requires a non-null document; setDocument checks this before calling.
		getDocument().addNotificationListener(AttributeChangedEvent.ID,
				listenDocumentChange);
	}

	protected void armSubject() {
		// Requires a non-null subject; setSubject checks this before calling.
		getSubject().addNotificationListener(AttributeChangedEvent.ID,
				listenSubjectChange);
	}

	/**
	 * 
	 * @see com.rentatix.application.processor.ViewPartProcessor#basicGetLabel()
	 */
	@Override
	protected String basicGetLabel() {
		// Without a document the label comes from basicGetLabelDefault, which gives "" unless
		// overridden.
		if (getDocument() == null) {
			return basicGetLabelDefault();
		}
		return getDocument().getShortName();

	}

	protected String basicGetLabelDefault() {
		return "";
	}

	/**
	 * 
	 * @see com.rentatix.application.processor.ViewPartProcessor#basicStop()
	 */
	@Override
	protected void basicStop() throws Exception {
		// Listeners are removed before the base class stops.
		disarmDocument();
		disarmSubject();
		super.basicStop();
	}

	protected void disarmDocument() {
		if (getDocument() == null) {
			return;
		}
		getDocument().removeNotificationListener(AttributeChangedEvent.ID,
				listenDocumentChange);
	}

	protected void disarmSubject() {
		if (getSubject() == null) {
			return;
		}
		getSubject().removeNotificationListener(AttributeChangedEvent.ID,
				listenSubjectChange);
	}

	public IDocument getDocument() {
		return document;
	}

	protected IProcessor getSubject() {
		return subject;
	}

	/**
	 * 
	 * @see com.rentatix.application.processor.ViewPartProcessor#onApplicationWindowChanged(AttributeChangedEvent)
	 */
	@Override
	protected void onApplicationWindowChanged(AttributeChangedEvent event) {
		// Only subject changes switch the subject; every event still reaches the base handler.
		if (event.getAttribute() == IApplicationWindow.ATTR_SUBJECT) {
			onApplicationWindowSubjectChanged(event);
		}
		super.onApplicationWindowChanged(event);
	}

	protected void onApplicationWindowSubjectChanged(AttributeChangedEvent event) {
		setSubject((IProcessor) event.getNewValue());
	}

	protected void onDocumentChanged(AttributeChangedEvent event) {
	}

	protected void onSubjectChanged(AttributeChangedEvent event) {
	}

	protected void restoreState() {
	}

	public void safeUpdateView() {
		// updateView is queued through the toolkit's invokeLater instead of running inside the
		// caller.
		Toolkit.get().invokeLater(new Runnable() {
			@Override
			public void run() {
				updateView();
			}
		});
	}

	/**
	 * 
	 * @see com.rentatix.application.processor.ViewPartProcessor#setApplicationWindow(IApplicationWindow)
	 */
	@Override
	public void setApplicationWindow(IApplicationWindow applicationWindow) {
		super.setApplicationWindow(applicationWindow);
		if (applicationWindow != null) {
			// Takes over the window's current subject at once; a null window keeps the previous
			// subject.
			setSubject((IProcessor) applicationWindow.getSubject());
		}
	}

	protected void setDocument(IDocument document) {
		// For the same instance nothing changes and the listener stays registered. Disarming must
		// see the old document, so it happens before the field is replaced.
		if (this.document == document) {
			return;
		}
		disarmDocument();
		this.document = document;
		if (this.document != null) {
			armDocument();
		}
	}

	protected void setSubject(IProcessor subject) {
		if (this.subject == subject) {
			return;
		}
		// save owner specific state
		storeState();
		disarmSubject();
		this.subject = subject;
		// Switching from a document processor to any other subject sets the document to null,
		// which removes the old document's listener.
		if (this.subject instanceof IDocumentProcessor) {
			setDocument(((IDocumentProcessor)this.subject).getDocument());
		} else {
			setDocument(null);
		}
		if (this.subject != null) {
			armSubject();
		}
		// A view refresh is queued on every real subject change, including a change to null.
		safeUpdateView();
	}

	protected Object storeState() {
		// Returns null here.
		return null;
	}

	protected void updateView() {
	}

}
