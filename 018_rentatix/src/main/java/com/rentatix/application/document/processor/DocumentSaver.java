/*
 * Saves a document in two asynchronous stages. First a selector processor built by
 * SaveSelectorFactory picks a target locator. Its ok listener then stores that locator and invokes
 * the document's "save" method with the processor arguments. A successful save records the locator
 * as recent under the configured context. Failures are mapped to localized
 * ComponentTargetExceptions and reported through fail.
 */
package com.rentatix.application.document.processor;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.processor.document.model.ISaver;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.event.CancelEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.FailedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.OkEvent;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorUsage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DocumentSaver extends CommonDocumentProcessor implements ISaver {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ILocator locator;
	/**
	 * Set by DocumentSaverFactory, either from the arguments or from the document's own context
	 * attribute.
	 */
	private String locatorRecentContext = null;

	protected DocumentSaver(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() {
		stepSelect();
	}

	public ILocator getLocator() {
		return locator;
	}

	public String getLocatorRecentContext() {
		return locatorRecentContext;
	}

	protected void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setLocatorRecentContext(String locatorRecentContext) {
		this.locatorRecentContext = locatorRecentContext;
	}

	protected void stepDo() {
		try {
			// The "save" method is invoked by name, with the arguments that carry the chosen
			// locator under "locator".
			getDocument().invoke("save", getArgs()); //$NON-NLS-1$
			if (getLocator() != null) {
				LocatorUsage.get().addRecentLocator(
						getLocatorRecentContext(), getLocator()
					);
			}
			ok();
		} catch (MethodException e) {
			// The MethodException is unwrapped so that the tests below see the underlying cause,
			// such as an IOException thrown while saving. Without a cause, the MethodException
			// itself is reported.
			Throwable ex = e.getCause() == null ? e : e.getCause();
			// Checked before IOException because FileNotFoundException is a subclass of it.
			if (ex instanceof FileNotFoundException) {
				String title = Msg.getString("Saver.TitleError"); //$NON-NLS-1$
				String msg = Msg.getString("Saver.ErrorFileNotFound", //$NON-NLS-1$
						getLocator().getFullName());
				fail(new ComponentTargetException(msg, ex));
			} else if (ex instanceof IOException) {
				String title = Msg.getString("Saver.TitleError"); //$NON-NLS-1$
				String msg = Msg.getString("Saver.ErrorIO", //$NON-NLS-1$
						getLocator().getFullName(), ex.getLocalizedMessage());
				fail(new ComponentTargetException(msg, ex));
			} else {
				String title = Msg.getString("Saver.TitleError"); //$NON-NLS-1$
				// locator may be null
				String locName = getLocator() == null ? "" : getLocator() //$NON-NLS-1$
						.getFullName();
				String msg = Msg.getString("Saver.ErrorSavingDocument", //$NON-NLS-1$
						locName, ex.getLocalizedMessage());
				fail(new ComponentTargetException(msg, ex));

			}
		}
	}

	/**
	 * A factory failure and a null selector both fail the saver at once. Otherwise the method
	 * returns after starting the selector, and the outcome arrives through the listeners.
	 */
	protected void stepSelect() {
		IProcessor select;
		try {
			select = (IProcessor) FactoryTools.createInstance(
					"com.rentatix.application.document.processor.SaveSelectorFactory", getArgs()); //$NON-NLS-1$
		} catch (ObjectCreationException e) {
			fail(e);
			return;
		}
		if (select == null) {
			fail(null);
			return;
		}
		select.addNotificationListener(OkEvent.ID,
				new INotificationListener() {
					public void handleEvent(Event event) {
						// The result is stored in the arguments before stepDo, so that the
						// document's save method receives the target locator.
						getArgs().put("locator", //$NON-NLS-1$
								((OkEvent) event).getResult());
						setLocator((ILocator) ((OkEvent) event).getResult());
						stepDo();
					}
				});
		select.addNotificationListener(CancelEvent.ID,
				new INotificationListener() {
					public void handleEvent(Event event) {
						cancel();
					}
				});
		select.addNotificationListener(FailedEvent.ID,
				new INotificationListener() {
					public void handleEvent(Event event) {
						fail(((FailedEvent) event).getException());
					}
				});
		select.start();
	}
}
