/*
 * Blackens rectangles on the flow's first repository PDF. Each item definition becomes a black
 * square markup annotation, the document is flattened through the PDFFlattener functor and fully
 * saved, and then only the pages that received items are re-rendered as images by
 * PDFSelectivePageFreezer, which saves its output to the processed document's locator. Two
 * artifacts are added to the flow: a DtoBlackening listing the placed items, and the resulting
 * document. The document is released in finally whether or not a step fails.
 */
package de.obvara.cloudsuite.gears.core.action;

import de.obvara.cloudsuite.gears.action.ActionInvocation;
import de.obvara.cloudsuite.gears.action.ServerAction;
import de.obvara.cloudsuite.gears.blacken.service.PDFFlattenerFactory;
import de.obvara.cloudsuite.gears.blacken.service.PDFSelectivePageFreezer;
import de.obvara.cloudsuite.gears.blacken.service.PDFSelectivePageFreezerFactory;
import de.obvara.cloudsuite.gears.core.service.common.api.BlackeningItem;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoBlackening;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoResultDocument;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.app.annotation.markup.MarkupSquareFactory;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.st.EnumWriteMode;
import de.obvara.tools.collection.MapTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class Blacken extends ServerAction {

    public static final String ARG_ITEMS = "items";

    public static final String ARG_HEIGHT = "height";

    public static final String ARG_WIDTH = "width";

    public static final String ARG_PAGE = "page";

    public static final String ARG_X = "x";

    public static final String ARG_Y = "y";

    private static final float[] COLOR_BLACK = new float[]{0, 0, 0};

    @Override
    protected IConversation<?> basicInvoke(ActionInvocation invocation) throws Exception {
        // A missing items argument yields an empty list, so blackenParts returns no items;
        // flattening and the full save still happen but the freezer is skipped.
        List<IArgs> itemDefinitions = ArgTools.getList(invocation.getArgs(), ARG_ITEMS, Collections.emptyList());

        RepositoryBasedFlow flow = (RepositoryBasedFlow) invocation.getFlow();

        // Only the first repository document state is processed.
        RepositoryDocument repoDoc = flow.getRepoDocStates().iterator().next().getRepoDoc();

        IDocument<PDDocument> document = DocumentTools.createDocument(repoDoc.getLocator());
        try {
            PDDocument pdDoc = document.getImpl();
            List<BlackeningItem> items = blackenParts(pdDoc, itemDefinitions);

            //flatten document after modification
            IArgs argsFlatten = ArgTools.createArgs();
            argsFlatten.put("document", document);
            FunctorTools.perform(PDFFlattenerFactory.ID, argsFlatten);

            //IMPORTANT: Avoid Incremental save
            pdDoc.save(pdDoc.getLocator(), MapTools.with("writeModeHint", EnumWriteMode.FULL));

            // The freezer treats an empty page list as every page, so running it with no items
            // would turn the whole document into images.
            if (!items.isEmpty()) {
                //Ensures only modified pages are converted into images and get replaced
                List<Integer> modifiedPages = items.stream()
                        .map(BlackeningItem::getPage)
                        .distinct()
                        .collect(Collectors.toList());
                IArgs argsFreeze = ArgTools.createArgs();
                argsFreeze.put("document", document);
                argsFreeze.put(PDFSelectivePageFreezer.ARG_PAGE_NUMBERS, modifiedPages);
                FunctorTools.perform(PDFSelectivePageFreezerFactory.ID, argsFreeze);
            }

            DtoArtifact dtoBlackeningArtifact = new DtoArtifact();
            //Create and add a artifact which contains information about the blackened element
            DtoBlackening dtoBlacken = new DtoBlackening();
            dtoBlacken.setItems(items);
            dtoBlackeningArtifact.setValue(dtoBlacken);
            invocation.getFlow().addArtifact(dtoBlackeningArtifact);
            // Create and add the result document as an artifact
            invocation.getFlow().addArtifact(transformDocument(document));
            return Conversation.completed(null);
        } finally {
            document.release(null);
        }
    }

    /**
     * Creates one black square annotation per definition on the page it names and returns a
     * BlackeningItem for each, in input order; null or empty input returns an empty list without
     * touching the document.
     */
    protected List<BlackeningItem> blackenParts(PDDocument pdDoc, List<IArgs> itemDefinitions)
            throws ObjectCreationException {
        List<BlackeningItem> items = new ArrayList<>();
        if (itemDefinitions == null || itemDefinitions.isEmpty()) {
            return items;
        }
        IAnnotationFactory factory = new MarkupSquareFactory();

        for (IArgs itemDefinition : itemDefinitions) {
            // Missing coordinates or size default to 0, so a definition without width and height
            // yields a zero-size rectangle.
            float x = ArgTools.getFloat(itemDefinition, ARG_X, 0);
            float y = ArgTools.getFloat(itemDefinition, ARG_Y, 0);
            float width = ArgTools.getFloat(itemDefinition, ARG_WIDTH, 0);
            float height = ArgTools.getFloat(itemDefinition, ARG_HEIGHT, 0);
            // The page value is used directly as an index for getPageAt and matches the freezer's
            // zero-based loop index; a missing page means the first page.
            int pageNumber = ArgTools.getInt(itemDefinition, ARG_PAGE, 0);

            Rectangle2D rect = new Rectangle2D.Double(x, y, width, height);
            PDAnnotation pdAnnotation = factory.createAnnotation(pdDoc.getPageTree().getPageAt(pageNumber), rect,
                    Collections.emptyMap());

            ((PDMarkupAnnotation) pdAnnotation).setInnerColor(COLOR_BLACK);
            // The cast above expects MarkupSquareFactory to return a PDMarkupAnnotation; the inner
            // colour fills the square and the colour draws its border, both black.
            pdAnnotation.setColor(COLOR_BLACK);
            // The appearance is built after both colours are set so it shows the black fill and
            // border.
            AppearanceCreatorTools.createAppearance(pdAnnotation);

            // The item records the values as read, defaults included, so the DtoBlackening
            // artifact reports what was applied.
            BlackeningItem blackeningItem = new BlackeningItem(x, y, height, width, pageNumber);
            items.add(blackeningItem);
        }
        return items;
    }

    /**
     * Creates and returns a {@link DtoArtifact} from given {@link IDocument} instance
     *
     * @param document to be added to the returned {@link DtoArtifact}
     * @return a {@link DtoArtifact} instnace for given {@link IDocument}
     */
    protected DtoArtifact transformDocument(IDocument document) {
        DtoArtifact documentArtifact = new DtoArtifact();
        DtoResultDocument resultdocument = new DtoResultDocument();
        TransportDocument transformedDoc = new TransportDocument();
        transformedDoc.setContent(document.getLocator());
        transformedDoc.setName(document.getLongName());
        resultdocument.setDocument(transformedDoc);
        documentArtifact.setValue(resultdocument);
        return documentArtifact;
    }

}
