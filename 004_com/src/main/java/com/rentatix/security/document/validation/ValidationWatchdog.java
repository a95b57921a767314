/*
 * Runs a non-blocking, signature-only validation of documents shown in viewer processors. The base
 * watchdog uses supports to pick processors; for each viewer, processorStarted registers an invoke
 * listener on its document and validates at once if the environment's validate-on-open flag is
 * set, while processorStopped removes that listener. A later invoke of a method named save
 * triggers the same validation, again only while that flag is on. Any validation failure is logged
 * as a warning rather than thrown.
 */
package com.rentatix.security.document.validation;

import com.rentatix.security.app.validation.ValidationEnvironment;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.objectmodel.InvokeAccept;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("restriction")
@BeanComponent(role = "application.lifecycle")
public class ValidationWatchdog extends ProcessorWatchdog {

	@SuppressWarnings("hiding")
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * One instance is shared by all documents, so processorStopped can unregister exactly this
	 * object; the cast relies on it being registered only under InvokeAccept.ID.
	 */
	private INotificationListener listenDocumentInvoke = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			onDocumentInvoked((InvokeAccept) event);
		}
	};

	private List<IDocument> monitoredDocuments;

	public ValidationWatchdog() {
		super(Outlet.get());
		this.monitoredDocuments = new ArrayList<IDocument>();
		this.setLabel("validation  watch processors");
	}

	/**
	 * Read from the environment on each call, so a changed setting takes effect at the next open
	 * or save.
	 */
	protected boolean isValidateOnDocOpen() {
		return ValidationEnvironment.get().isValidateOnDocOpen();
	}

	/**
	 * Only a method named save reacts; the event source is taken to be the document itself.
	 */
	protected void onDocumentInvoked(InvokeAccept invokeEvent) {
		if ("save".equals(invokeEvent.getMethod().getName())) {
			if (isValidateOnDocOpen()) {
				IDocument doc = (IDocument) invokeEvent.getSource();
				validate(doc);
			}
		}
	}

	@Override
	protected void processorStarted(IProcessor processor) {
		// The cast relies on supports having accepted only IViewer processors.
		IViewer viewer = (IViewer) processor;
		IDocument document = viewer.getDocument();
		synchronized (monitoredDocuments) {
			monitoredDocuments.add(document);
		}
		document.addNotificationListener(InvokeAccept.ID, listenDocumentInvoke);
		if (isValidateOnDocOpen()) {
			validate(document);
		}
	}

	@Override
	protected void processorStopped(IProcessor processor) {
		IViewer viewer = (IViewer) processor;
		IDocument document = viewer.getDocument();
		// With no document there is no listener to remove, so return early.
		if (document == null) {
			return;
		}
		document.removeNotificationListener(InvokeAccept.ID, listenDocumentInvoke);
		synchronized (monitoredDocuments) {
			monitoredDocuments.remove(document);
		}
	}

	@Override
	protected boolean supports(IProcessor processor) {
		return (processor instanceof IViewer);
	}

	/**
	 * Arguments ask for signature-only checking with block set to false; a FunctorException is
	 * logged at WARN and swallowed, so a failed validation does not abort opening or saving.
	 */
	protected void validate(IDocument doc) {
		Args args = Args.create();
		args.put("forceValidation", EnumForceValidationLevel.SIGNATURE_ONLY);
		args.put("block", Boolean.FALSE);
		args.put("document", doc);
		try {
			FunctorTools.perform(GenericDocumentValidatorFactory.ID, args);
		} catch (FunctorException e) {
			Log.log(Level.WARN, e.getLocalizedMessage(), e);
		}
	}
}
