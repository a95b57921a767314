/*
 * Starts validating a document after a timestamp creation on it finishes, but only while that
 * document is shown in a viewer. Two watchdogs work together. This one reacts to viewer processors
 * and records their documents in monitoredDocuments. The inner signerWatchdog reacts to timestamp
 * creator processors and checks that list when one stops. start and stop drive both watchdogs.
 */
package com.rentatix.security.app.timestamp;

import com.rentatix.security.app.validation.ValidationEnvironment;
import com.rentatix.security.document.timestamp.IDocumentTimestampCreator;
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

@BeanComponent(
		role = "application.lifecycle")
public class ValidationWatchdog extends ProcessorWatchdog {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The monitor instance for timestamp creation.
	 */
	private ProcessorWatchdog signerWatchdog = new ProcessorWatchdog(
			Outlet.get()) {

		@Override
		protected void processorStopped(IProcessor processor) {
			IDocument document = ((IDocumentTimestampCreator) processor).getDocument();
			// Only documents currently shown in a viewer trigger validation; the outer watchdog
			// fills this list.
			if (monitoredDocuments.contains(document)) {
				validate(document);
			}
		}

		@Override
		protected boolean supports(IProcessor processor) {
			return processor instanceof IDocumentTimestampCreator;
		}

	};

	/**
	 * The list of documents we currently monitor.
	 */
	private List<IDocument> monitoredDocuments = new ArrayList<>();

	public ValidationWatchdog() {
		super(Outlet.get());
		setLabel("validation  watch processors");
	}

	/**
	 * Return true if the user has enabled the automatic validation on document
	 * load.
	 *
	 * @return true if validation is to be started immediately.
	 */
	protected boolean isValidateOnDocOpen() {
		return ValidationEnvironment.get().isValidateOnDocOpen();
	}

	@Override
	protected void processorStarted(IProcessor processor) {
		IDocument document = ((IViewer) processor).getDocument();
		synchronized (monitoredDocuments) {
			// The list may hold the same document more than once. With two viewers on one document
			// it is added twice, and it stays monitored until both viewers have stopped, since
			// each remove drops one entry.
			monitoredDocuments.add(document);
		}
	}

	@Override
	protected void processorStopped(IProcessor processor) {
		IDocument document = ((IViewer) processor).getDocument();
		// A viewer that stops without a document is ignored.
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
		// The outer watchdog starts first and stops last, so viewer tracking is active for as long
		// as the inner one runs.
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

	/**
	 * Start the validation of a document after a timestamp creator on it has
	 * stopped.
	 *
	 * @param document
	 *            The document to validate.
	 */
	protected void validate(IDocument document) {
		Args args = Args.create();
		args.put("forceValidation",
				EnumForceValidationLevel.SIGNATURE_ONLY);

		// The validation runs without blocking and checks signatures only; if it fails to start, a
		// warning is logged and the error is not passed on.
		args.put("block", Boolean.FALSE);
		args.put("document", document);
		try {
			FunctorTools.perform(GenericDocumentValidatorFactory.ID, args);
		} catch (FunctorException e) {
			Log.log(Level.WARN, e.getLocalizedMessage(), e);
		}
	}

}
