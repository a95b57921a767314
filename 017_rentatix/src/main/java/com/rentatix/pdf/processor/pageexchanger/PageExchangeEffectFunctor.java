/*
 * Starts the page exchange wizard for the document shown in the current application window.
 * perform gets the window from the call arguments and passes it to exchangePages. exchangePages
 * acts only when the window's subject is a paged viewer. In that case it puts the document and the
 * window component into Args and records an undo synchpoint. It then runs the processor factory
 * registered under the PageExchangerFactory ID through WizardTools. perform returns null whether
 * the wizard completes, is cancelled or fails.
 */
package com.rentatix.pdf.processor.pageexchanger;

import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.viewer.model.IPagedViewer;

/**
 * Functor to exchange pages
 */
public class PageExchangeEffectFunctor implements IFunctor {

    private final static IMessageBundle Msg = PACKAGE.Messages;

    protected void exchangePages(final IApplicationWindow applicationWindow) {
        final IApplicationSubject appSubject = applicationWindow.getSubject();

        // Any other kind of subject makes the call do nothing, with no message and no synchpoint.
        if (appSubject instanceof IPagedViewer) {
            final IPagedViewer viewer = (IPagedViewer) appSubject;

            final Args args = Args.create();
            // The subject must also implement IDocumentProcessor, otherwise this cast throws a
            // ClassCastException.
            final IDocument document = ((IDocumentProcessor) appSubject).getDocument();
            args.put("document", document);
            args.put("component", applicationWindow.getComponent());

            final PDDocument doc = (PDDocument) document.getImpl();
            // The synchpoint is taken on the session of the underlying COS document before the
            // wizard runs, with the localized exchange label.
            DocumentSession.get(doc.cosGetDoc()).synchpoint(viewer,
                    Msg.getString("PageExchangeEffectFunctor.ExchangePagesUndoLabel")
                            );

            try {
                // Cancellation and every other FunctorException are caught here and end the method
                // silently, so perform never passes them on to its caller.
                WizardTools.processProcessorFactoryId(
                        "com.rentatix.pdf.processor.pageexchanger.PageExchangerFactory", //$NON-NLS-1$
                        args);
            } catch (final FunctorCancelledException e) {
                // ok;
            } catch (final FunctorException e) {
                // TODO logging
            }
        }
    }

    @Override
    public Object perform(final IFunctorCall functorCall) throws FunctorException {
        final IApplicationWindow applicationWindow = ApplicationTools
                .getApplicationWindow(functorCall.getArgs());
        exchangePages(applicationWindow);
        return null;
    }

}
