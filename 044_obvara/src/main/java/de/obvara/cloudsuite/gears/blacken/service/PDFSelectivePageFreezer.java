package de.obvara.cloudsuite.gears.blacken.service;

import de.obvara.cwt.awt.environment.CwtAwtGraphicsContext;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import com.rentatix.document.pdf.PDFDocumentType;
import de.obvara.pdf.app.image.PDImageFactory;
import de.obvara.pdf.app.page.MultiPageSelector;
import de.obvara.pdf.app.page.PageSelector;
import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.pdf.rendering.misc.PageContentRenderer;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.st.EnumWriteMode;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides functionality to freeze selective page in a PDF document as images to enable blacken functionality.
 *
 */
public class PDFSelectivePageFreezer extends CommonDocumentProcessor {

    private final static Logger Log = LoggerFactory.getLogger(PDFSelectivePageFreezer.class);

    /**
     * This factor defines a compression quality factor for generated compressions
     */
    public static final float DEFAULT_COMPRESSIONQUALITY = 0.75f;

    /**
     * allow max 100 incremental saves and then save in a full way
     */
    private static final int MAX_INCREMENTAL_SAVE_COUNT = 100;

    /**
     * Default settings for images per savepoint
     */
    private static final int DEFAULT_IMAGES_PER_SAVEPOINT = 50;

    /**
     * Image quality of converted pages is set to 0.50
     */
    private static final float IMAGE_QUALITY = 0.5f;

    /**
     * specifies the page numbers to be used in the blackening operation, if empty all pages get blacken.
     */
    public static final String ARG_PAGE_NUMBERS = "pageNumbers";


    /**
     * quality = 3 scales resolution by factor of 3.
     */
    private static final int SCALE_FACTOR = 3;


    //save only a specific number of pages and after this save, start a new full write mode
    private int imagesPerSavepoint = DEFAULT_IMAGES_PER_SAVEPOINT;

    public PDFSelectivePageFreezer(IFactory rootFactory, IDocument doc) {
        super(rootFactory, doc);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    protected void basicRun() throws Exception {
        //assume no rotation is set
        final AffineTransform transformPage = new AffineTransform();

        // A null default means pageNumberList is null when the argument is absent; the isEmpty
        // checks below then throw, so callers must always pass a list. Blacken passes the distinct
        // modified page indexes, zero based.
        List<Integer> pageNumberList = ArgTools.getList(getArgs(), ARG_PAGE_NUMBERS, null);

        PDDocument processedPdDocument = null;
        PDDocument pdDocument = null;
        try {
            processedPdDocument = (PDDocument) getDocument().getImpl();

            //render converted pages as images in new pdf document
            ILocator defaultLocator = new ByteArrayLocator(null, "in-memory");
            // The new document starts with one page, which the outer loop picks up as the first
            // target page; the inner loop appends all other pages behind it.
            IDocument document = DocumentTools.createNew(PDFDocumentType.ID, Args.create());
            pdDocument = (PDDocument) document.getImpl();
            pdDocument.setInfoDict(null);
            // Saving once to an in-memory locator gives the document a locator, so the later
            // parameterless incremental saves have a target.
            pdDocument.save(defaultLocator);

            PageSelector pageSelector = new MultiPageSelector();
            Iterator<PDPage> pdPages = pageSelector.getPages(pdDocument);
            while (pdPages.hasNext()) {
                PDPage page = pdPages.next();

                DefaultPDPageInserter pageInserter = null;
                pageInserter = new DefaultPDPageInserter(page);

                // Walks every source page index; the outer loop runs once for the single starting
                // page, so each source page is emitted exactly once, in order.
                for (int i = 0; i < processedPdDocument.getPageTree().getCount(); i++) {

                    //when blackening operation happened on a specific page,
                    //render other pages from original document and skip freezing
                    if ((!pageNumberList.isEmpty()) && !pageNumberList.contains(i)) {
                        // A deep copy of the page's COS object is inserted so the unselected page
                        // keeps its own content and no objects are shared with the source
                        // document.
                        PDPage pageCopy = PDPage.META.createFromCos(processedPdDocument.getPageTree().getPageAt(i).cosGetObject().copyDeep());
                        pageInserter.insertPage(pageCopy);
                        // Resets page so a following frozen page gets a fresh page from the i > 0
                        // branch instead of reusing the inserted copy.
                        page = PDPage.META.createNew();
                        continue;
                    }
                    // Index 0 draws onto the starting page; every later frozen page needs a new
                    // empty page appended first.
                    if (i > 0) {
                        // add an empty page
                        page = PDPage.META.createNew();
                        pageInserter.insertPage(page);
                    }
                    PDPage processedpage = processedPdDocument.getPageTree().getPageAt(i);

                    transformPage.setToIdentity();
                    //total pagecropping/rotation definition
                    //the return rectangle is the usable space in the page after consideration of cropbox and rotation
                    Rectangle2D normalizedPagerect = processedpage.getCropBox().toNormalizedRectangle();

                    //rotation to correct rotation/crop (PDF coords are delivered,
                    //so we have to y-flip base height of the page)
                    AffineTransform rotateTransform = PDFGeometryTools.createPageSpace(processedpage);

                    //compute page dimensions
                    double[] extent = new double[]{normalizedPagerect.getWidth(), normalizedPagerect.getHeight()};
                    // With transformPage as identity this leaves the crop box size unchanged; the
                    // abs calls keep width and height positive if a rotation is ever applied.
                    transformPage.deltaTransform(extent, 0, extent, 0, 1);
                    double pageWidth = Math.abs(extent[0]);
                    double pageHeight = Math.abs(extent[1]);

                    // grab result image of page scaled by high quality. ensure positive dimensions.
                    BufferedImage bufferedImage = new BufferedImage(Math.abs((int) (pageWidth * SCALE_FACTOR)),
                            Math.abs((int) (pageHeight * SCALE_FACTOR)), BufferedImage.TYPE_INT_RGB);
                    // get graphics to make usable
                    Graphics2D graphics = (Graphics2D) bufferedImage.getGraphics();

                    // create cwt context for rendering (from awt)
                    IGraphicsContext cwtGraphics = new CwtAwtGraphicsContext(graphics);
                    // Maps PDF user space (y up) to image space (y down) at triple resolution; for
                    // a 600 pt high crop box a point at y = 600 lands at image row 0 and y = 0 at
                    // row 1800.
                    AffineTransform transform = new AffineTransform();
                    transform.scale(SCALE_FACTOR, -SCALE_FACTOR);
                    transform.translate(0, -pageHeight);
                    transform.concatenate(transformPage);
                    cwtGraphics.transform(transform);

                    IPageRenderer[] pageRenderers = new IPageRenderer[]{new PageContentRenderer(),
                            new FieldContentRenderer()};

                    for (IPageRenderer renderer : pageRenderers) {
                        try {
                            // A failing renderer is logged and skipped, so a page with broken
                            // content still yields an image, possibly partial.
                            renderer.renderPage(processedpage, null, cwtGraphics);
                        } catch (RuntimeException ex) {
                            Log.warn("Error rendering page", ex);
                        }
                        // Resets the graphics state between renderers so the field renderer does
                        // not inherit transforms left by the content renderer.
                        cwtGraphics.setTransform(transform);
                    }

                    //insert bufferedImage into graphics context of page
                    PDImageFactory factory = new PDImageFactory();
                    PDImage pdImage = factory.createJpegPDImage(bufferedImage, IMAGE_QUALITY);
                    insertImage(page, pdImage);

                    // save each imagesPerSavepoint pages
                    if ((i + 1) % imagesPerSavepoint == 0) {
                        // after MAX_INCREMENTAL_SAVE_COUNT savepoints start a full save to clean gone references
                        if ((i + 1) % (imagesPerSavepoint * MAX_INCREMENTAL_SAVE_COUNT) == 0) {
                            // Every imagesPerSavepoint * MAX_INCREMENTAL_SAVE_COUNT pages (5000 by
                            // default) the savepoint becomes a full write instead of yet another
                            // incremental update.
                            pdDocument.setWriteModeHint(EnumWriteMode.FULL);
                        }
                        // Periodic saves write finished pages out so memory does not grow with the
                        // page count on large documents.
                        pdDocument.save();
                    }
                }
            }

            // The final save is a full write so the result has no incremental update sections.
            pdDocument.setWriteModeHint(EnumWriteMode.FULL);

            // Remove first page if not part of page selection
            if ((!pageNumberList.isEmpty()) && (!pageNumberList.contains(0))) {
                // When page 0 is not selected the starting page stays empty while its copy is
                // inserted behind it, so that blank first page is dropped.
                pdDocument.getPageTree().getPageAt(0).dispose();
            }

            // save final document to the locator of the processed document
            pdDocument.save(processedPdDocument.getLocator());

        } catch (Exception ex) {
            // Any failure, including a failed save, is reported as an ObjectCreationException with
            // the cause attached.
            throw new ObjectCreationException("Error while adding pdImage", ex);
        } finally {
            // Both documents are always closed here; close errors are ignored so they cannot hide
            // the original exception.
            if (processedPdDocument != null) {
                try {
                    processedPdDocument.close();
                } catch (IOException ignore) {
                }
            }

            if (pdDocument != null) {
                try {
                    pdDocument.close();
                } catch (IOException ignore) {
                }
            }
        }

    }

    /**
     * Calculates the best fit of the passed <code>image</code> into the
     * <code>destRect</code> depending on <code>scaleWhen</code>.
     *
     * @param image     The image to be transformed in this rectangle
     * @param destRect  the boundary for the image
     * @param scaleWhen when to scale the image.
     */
    protected CDSMatrix fit(PDImage image, CDSRectangle destRect, EnumScaleWhen scaleWhen) {
        // Image width or height zero gives an infinite or NaN scale.
        float destWidth = destRect.getWidth();
        float destHeight = destRect.getHeight();
        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();
        float scaleX = destWidth / imageWidth;
        float scaleY = destHeight / imageHeight;
        if (scaleWhen != EnumScaleWhen.ALWAYS) {
            if (scaleWhen == EnumScaleWhen.NEVER) {
                scaleX = 1;
                scaleY = 1;
            } else if (scaleWhen == EnumScaleWhen.TOOBIG) {
                // TOOBIG keeps the natural size only when the image fits in both directions;
                // TOOSMALL keeps it only when it is too big in both directions.
                if ((scaleX > 1) && (scaleY > 1)) {
                    scaleX = 1;
                    scaleY = 1;
                }
            } else if (scaleWhen == EnumScaleWhen.TOOSMALL) {
                if ((scaleX <= 1) && (scaleY <= 1)) {
                    scaleX = 1;
                    scaleY = 1;
                }
            }
        }
        float scaledWidth = scaleX * imageWidth;
        // Only horizontal centering is applied; the image always sits at the bottom edge of
        // destRect.
        float dx = Math.max(0, destWidth - scaledWidth) / 2; // center horizontally
        float dy = 0;
        CDSMatrix matrix = new CDSMatrix(1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f);
        matrix.translate(destRect.getLowerLeftX(), destRect.getLowerLeftY()); // origin is bottom left of destRect
        matrix.translate(dx, dy);
        // An image XObject is painted into the unit square, so it is first scaled to its pixel
        // size and then by scaleX/scaleY.
        matrix.scale(image.getWidth(), image.getHeight()); // correct scaling done by jpeg as unit square
        matrix.scale(new float[]{scaleX, scaleY});
        return matrix;
    }

    /**
     * scales the given pdImage down to 1/3 and inserts it into the page
     *
     * @param page    the pdPage which will be enliven
     * @param pdImage the pdImage which should be inserted into
     */
    protected void insertImage(PDPage page, PDImage pdImage) {
        // Shrinks the 3x rendering back to page size; a 1800 x 2400 pixel image gives a 600 x 800
        // pt media box.
        float scaleFactor = 1f / SCALE_FACTOR;
        CDSRectangle pageRect = new CDSRectangle(0, 0, pdImage.getWidth() * scaleFactor, pdImage.getHeight() * scaleFactor);
        page.setMediaBox(pageRect);
        EnumScaleWhen scaleWhen = EnumScaleWhen.ALWAYS;
        CSCreator creator = CSCreator.createNew(page);
        creator.saveState();
        // The media box equals the scaled image size, so with ALWAYS the fit fills the page
        // exactly with dx = 0.
        CDSMatrix fit = fit(pdImage, page.getMediaBox(), scaleWhen);
        creator.transform(fit.getA(), fit.getB(), fit.getC(), fit.getD(), fit.getE(), fit.getF());
        creator.doXObject(null, pdImage);
        creator.restoreState();
        creator.close();
    }

}
