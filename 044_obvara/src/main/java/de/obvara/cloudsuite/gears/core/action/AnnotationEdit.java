/*
 * Handles a server action that, for the "clear" action only, removes the signature from a named
 * form field of the flow's first repository document. It opens that document from its locator and
 * returns a failed conversation for non-PDF types and unknown field names. A signature field is
 * cleared together with the appearance of each of its annotations, then the document is saved and
 * released on every exit path. The document's locator and long name are then wrapped by
 * transformDocument into the flow's artifact.
 */
package de.obvara.cloudsuite.gears.core.action;

import de.obvara.cloudsuite.gears.action.ActionInvocation;
import de.obvara.cloudsuite.gears.action.ServerAction;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoResultDocument;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import com.rentatix.document.pdf.PDFDocument;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.string.StringTools;

import java.util.Iterator;

public class AnnotationEdit extends ServerAction {

    private static final String ARG_NAME = "name";

    private static final String ARG_ACTION = "action";

    @Override
    protected IConversation<?> basicInvoke(ActionInvocation invocation) throws Exception {
        // Any value other than "clear", including a missing one (null), falls through to the
        // failed conversation at the end.
        String action = ArgTools.getString(invocation.getArgs(), ARG_ACTION, null);
        if ("clear".equals(action)) {
            IDocument document = null;
            try {
                String name = ArgTools.getString(invocation.getArgs(), ARG_NAME, null);
                // A null or empty field name fails before any repository document is opened, so
                // nothing needs releasing.
                if (StringTools.isEmpty(name)) {
                    return Conversation.failed(new IllegalArgumentException("name required"));
                }
                RepositoryBasedFlow flow = (RepositoryBasedFlow) invocation.getFlow();
                // Only the first repository document state is used; an empty collection would make
                // next() throw NoSuchElementException.
                RepositoryDocument repoDoc = flow.getRepoDocStates()
                        .iterator()
                        .next()
                        .getRepoDoc();
                document = DocumentTools.createDocument(repoDoc.getLocator());
                if (!(document instanceof PDFDocument)) {
                    return Conversation.failed(new IllegalArgumentException(
                            "document type '" + document.getType().getDefaultExtension() + "' not supported"));
                }
                PDDocument pdDoc = ((PDFDocument) document).getImpl();
                PDAcroFormField field = pdDoc.getAcroForm().getField(name);
                if (field == null) {
                    return Conversation.failed(
                            new IllegalArgumentException("field '" + name + "' not found"));
                }
                // A field that exists but is not a signature field is left as is; the document is
                // still saved and the action completes.
                if (field instanceof PDAFSignatureField) {
                    ((PDAFSignatureField) field).clearSignature();
                    //remove signature appearance
                    for (Iterator<PDAnnotation> i = field.getAnnotations().iterator(); i.hasNext(); ) {
                        PDAnnotation annot = i.next();
                        // Each annotation of the field loses its appearance, so none keeps showing
                        // the look of the cleared signature.
                        annot.setAppearance(null);
                    }
                }
                pdDoc.save();
            } finally {
                // document stays null if createDocument throws, so release is only attempted on an
                // opened document; it also runs on the early failed returns.
                if (document != null) {
                    document.release(null);
                }
            }
            //Set artifact to create the document result upon
            invocation.getFlow().setArtifact(transformDocument(document));
            return Conversation.completed(null);
        } else {
            return Conversation.failed(new IllegalArgumentException("action '" + action + "' not supported"));
        }
    }

    /**
     * Creates and returns a {@link DtoArtifact} from given {@link IDocument} instance
     *
     * @param document
     *         to be added to the returned {@link DtoArtifact}
     * @return a {@link DtoArtifact} instnace for given {@link IDocument}
     */
    protected DtoArtifact transformDocument(IDocument document) {
        // Unlike the Blacken variant, the result document is handed to the DtoArtifact constructor
        // instead of setValue.
        DtoResultDocument resultdocument = new DtoResultDocument();
        TransportDocument transformedDoc = new TransportDocument();
        transformedDoc.setContent(document.getLocator());
        transformedDoc.setName(document.getLongName());
        resultdocument.setDocument(transformedDoc);
        return new DtoArtifact(resultdocument);
    }

}
