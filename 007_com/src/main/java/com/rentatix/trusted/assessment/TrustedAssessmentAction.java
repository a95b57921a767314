/*
 * Starts a trusted assessment for the document of a document processor and ties the assessment's
 * lifetime to that processor. Both isEnabled and perform read the processor as the target of the
 * request event carried in the functor call's arguments. perform launches the assessment through
 * TrustedAssessmentTools and keeps the processor it returns. A listener on the document
 * processor's stopped event releases that assessment.
 */
package com.rentatix.trusted.assessment;

import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.event.wrapper.EventTools;
import de.obvara.tools.event.wrapper.RequestEvent;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

public class TrustedAssessmentAction extends Action {

    private static final IMessageBundle Msg = PACKAGE.Messages;

    private static final ILogger Log = PACKAGE.Log;

    /**
     * Never reports a checked state, so the action behaves as a plain command and not as a toggle.
     */
    public boolean isChecked(IFunctorCall functorCall) {
        return false;
    }

    public boolean isEnabled(IFunctorCall functorCall) {
        RequestEvent event = EventTools.getJEvent(functorCall.getArgs());
        Object source = event.getTarget();
        if (!(source instanceof IDocumentProcessor)) {
            return false;
        }
        return true;
    }

    public Object perform(IFunctorCall functorCall) throws FunctorException {
        RequestEvent event = EventTools.getJEvent(functorCall.getArgs());
        Object source = event.getTarget();
        // Targets other than a document processor are ignored, matching what isEnabled reports for
        // them.
        if (!(source instanceof IDocumentProcessor)) {
            return null;
        }
        final IDocumentProcessor dp = (IDocumentProcessor) source;
        final IProcessor processor = TrustedAssessmentTools
                .launchAssessment(dp.getDocument());
        // release the assessment once the document processor stops
        dp.addNotificationListener(StoppedEvent.ID, event1 -> TrustedAssessmentTools.releaseAssessment(processor));
        // Returns null whether or not an assessment was launched.
        return null;
    }

}
