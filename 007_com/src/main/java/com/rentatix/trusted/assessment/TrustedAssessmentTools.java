package com.rentatix.trusted.assessment;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

/**
 * Launches and releases the trusted assessment (a processor assessing a document, from an optional
 * module).
 */
public class TrustedAssessmentTools {

	/** The factory of the trusted assessment processor. */
	public static final String FACTORY_ID = "com.rentatix.trusted.assessment.TrustedAssessmentFactory"; //$NON-NLS-1$

	/**
	 * Launch the assessment of <code>document</code>.
	 * 
	 * @return the assessment processor, or null if it could not be launched
	 */
	public static IProcessor launchAssessment(IDocument document) {
		IArgs args = Args.create();
		args.put("document", document); //$NON-NLS-1$
		try {
			Object result = FunctorTools.launch(FACTORY_ID, args);
			// A result that is not a processor counts as no assessment.
			return result instanceof IProcessor ? (IProcessor) result : null;
		} catch (Exception e) {
			// Any failure, including an uninstalled module, is logged and yields null instead of
			// propagating.
			PACKAGE.Log.warn("trusted assessment not available: {}", e.getMessage()); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Stop the assessment <code>processor</code> (null is ignored).
	 */
	public static void releaseAssessment(IProcessor processor) {
		// Stopping is skipped when there is nothing running.
		if (processor == null || !processor.isStarted()) {
			return;
		}
		try {
			processor.stop();
		} catch (ComponentException e) {
			// A failure to stop is logged, not thrown, so releasing never fails.
			PACKAGE.Log.warn("error stopping trusted assessment: {}", e.getMessage()); //$NON-NLS-1$
		}
	}

	private TrustedAssessmentTools() {
		super();
	}
}
