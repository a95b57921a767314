/*
 * Wraps a Text as the document implementation and keeps the document's locator and changed flag in
 * step with it by listening to every attribute change the Text reports.
 */
package com.rentatix.document.text;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;

public class TextDocument extends CommonDocument<Text> implements
		ITextDocument<Text> {

	private INotificationListener listenChange = new INotificationListener() {
		public void handleEvent(Event event) {
			onChange((AttributeChangedEvent) event);
		}
	};

	protected TextDocument(IDocumentType type, Text text) {
		super(type, text.getLocator(), text);
		// Registered at construction so every later change to the Text reaches onChange.
		text.addNotificationListener(AttributeChangedEvent.ID, listenChange);
	}

	public Text getText() {
		return impl;
	}

	/**
	 * Only locator events copy the locator, but every event recomputes changed from the Text's
	 * dirty flag, so a save that clears dirty and then sets the locator also clears changed.
	 */
	protected void onChange(AttributeChangedEvent event) {
		if (event.getAttribute() == Text.ATTR_LOCATOR) {
			setLocator(getText().getLocator());
		}
		setChanged(getText().isDirty());
	}

}
