/*
 * Runs signature validation on open documents once a signing processor finishes. The outer
 * watchdog tracks IViewer processors and keeps the documents they show in monitoredDocuments. An
 * inner watchdog tracks IDocumentSigner processors, and when one stops on a document still in that
 * list, it calls validate.
 */
package com.rentatix.security.app.validation.signing;

import com.rentatix.security.app.validation.ValidationEnvironment;
import com.rentatix.security.document.signing.IDocumentSigner;
import com.rentatix.security.document.validation.GenericDocumentValidatorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to instantiate a watchdog on the application lifecycle.
 * 
 */
@BeanComponent(role = "application.lifecycle")
public class ValidationWatchdog extends ProcessorWatchdog {

	private static final ILogger Log = PACKAGE.Log;

	private ProcessorWatchdog signerWatchdog = new ProcessorWatchdog(
			Outlet.get()) {

		@Override
		protected void processorStopped(IProcessor processor) {
			IDocument document = ((IDocumentSigner) processor).getDocument();
			// A document signed while no viewer has it open is not in the list and is not
			// validated.
			if (monitoredDocuments.contains(document)) {
				validate(document);
			}
		}

		@Override
		protected boolean supports(IProcessor processor) {
			return processor instanceof IDocumentSigner;
		}
	};

	private List<IDocument> monitoredDocuments = new ArrayList<IDocument>();

	public ValidationWatchdog() {
		super(Outlet.get());
		setLabel("validation  watch processors");
	}

	protected boolean isValidateOnDocOpen() {
		return ValidationEnvironment.get().isValidateOnDocOpen();
	}

	@Override
	protected void processorStarted(IProcessor processor) {
		IDocument document = ((IViewer) processor).getDocument();
		synchronized (monitoredDocuments) {
			// The list can hold one document more than once: two viewers on the same document add
			// it twice, and one stop removes a single entry, so the document stays monitored until
			// both viewers stop.
			monitoredDocuments.add(document);
		}
	}

	@Override
	protected void processorStopped(IProcessor processor) {
		IDocument document = ((IViewer) processor).getDocument();
		// Returns early when the viewer has no document, leaving the list unchanged.
		if (document == null) {
			return;
		}
		synchronized (monitoredDocuments) {
			monitoredDocuments.remove(document);
		}
	}

	@Override
	public void start() {
		super.start();
		// The signer watchdog starts after this one and, in stop, stops before it.
		signerWatchdog.start();
	}

	@Override
	public void stop() {
		signerWatchdog.stop();
		super.stop();
	}

	@Override
	protected boolean supports(IProcessor processor) {
		return processor instanceof IViewer;
	}

	protected void validate(IDocument document) {
		Args args = Args.create();
		args.put("forceValidation", EnumForceValidationLevel.SIGNATURE_ONLY);
		// The generic document validator gets forceValidation SIGNATURE_ONLY and block FALSE. A
		// FunctorException is logged as a warning and not rethrown, so a failed validation does
		// not propagate out of the signer's stopped callback.
		args.put("block", Boolean.FALSE);
		args.put("document", document);
		try {
			FunctorTools.perform(GenericDocumentValidatorFactory.ID, args);
		} catch (FunctorException e) {
			Log.log(Level.WARN, e.getLocalizedMessage(), e);
		}
	}
}
