/*
 * Menu or toolbar action that starts flattening for the document of the current document
 * processor. isEnabled offers it only when the request event targets an IDocumentProcessor whose
 * document is a PDFDocument that the processor may edit. perform reads the target again, checks
 * that the underlying object is a PDDocument, and hands the document to the functor registered
 * under FlattenerFactory.ID. No flattening options are passed, so the factory's defaults apply.
 */
package com.rentatix.pdf.processor.flatten;

import com.rentatix.document.pdf.PDFDocument;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.event.wrapper.EventTools;
import de.obvara.tools.event.wrapper.IRequestEvent;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.viewer.common.EditorTools;

public class FlattenerAction extends Action {
    
    private final static IMessageBundle Msg = PACKAGE.Messages;
    
    public String getIconName() {
        return "icons/flatten"; //$NON-NLS-1$
    }
    
    public String getLabel() {
        return Msg.getString("action.flatten.label"); //$NON-NLS-1$
    }
    
    public String getTip() {
        return Msg.getString("action.flatten.tip"); //$NON-NLS-1$
    }
    
    /**
     * Each check returns false as soon as it fails, so the action stays disabled without an event,
     * without a processor target, for non-PDF documents, or when editing is not allowed.
     */
    public boolean isEnabled(IFunctorCall call) {
        IRequestEvent jEvent = EventTools.getJEvent(call.getArgs());
        if (jEvent == null) {
            return false;
        }
        Object target = jEvent.getTarget();
        if (!(target instanceof IDocumentProcessor)) {
            return false;
        }
        IDocumentProcessor dp = (IDocumentProcessor) target;
        IDocument document = dp.getDocument();
        if (!(document instanceof PDFDocument)) {
            return false;
        }
        if (!EditorTools.mayEditDocument(dp)) {
            return false;
        }
        return true;
    }
    
    public Object perform(IFunctorCall call) throws FunctorException {
        IRequestEvent jEvent = EventTools.getJEvent(call.getArgs());
        Object target = jEvent.getTarget();
        if (!(target instanceof IDocumentProcessor)) {
            return null;
        }
        IDocument doc = ((IDocumentProcessor) target).getDocument();
        Object impl = doc.getImpl();
        // A document whose underlying object is not a PDDocument is ignored quietly, and null is
        // returned.
        if (!(impl instanceof PDDocument)) {
            return null;
        }
        Args args = Args.create();
        // The document is passed under the key "document". No option keys are added, so every
        // Flattener flag takes the factory default of true.
        args.put("document", doc); //$NON-NLS-1$
        FunctorTools.perform(FlattenerFactory.ID, args);
        return null;
    }
}
