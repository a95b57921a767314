/*
 * Converts an image document into a printable PDF. getAspect opens the source with ImageIO and
 * adds one page per contained image, each sized to its image. It then injects a print script and
 * saves the result to a temporary locator, which the returned PrinterAspect points to. Long inputs
 * are saved incrementally along the way.
 */
package de.obvara.document.aspect.document.image.print;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.document.image.common.ImageAspectProvider;
import de.obvara.document.aspect.document.pdf.print.PDFPrintScriptInjector;
import de.obvara.document.model.IDocument;
import de.obvara.documents.aspect.type.printer.PrinterAspect;
import de.obvara.documents.aspect.type.printer.PrinterAspectType;
import de.obvara.pdf.app.image.PDImageFactory;
import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.st.EnumWriteMode;
import de.obvara.security.document.type.pdf.common.PDFSecurityEnvironment;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.springframework.beans.factory.annotation.Autowired;

public class PrintAspectProvider extends ImageAspectProvider {

    /**
     * Compared case-insensitively with the reader's format name to detect JPEG input.
     */
    private static final String JPEG_FORMAT_NAME = "jpeg"; //$NON-NLS-1$

    public static final float DEFAULT_COMPRESSIONQUALITY = 0.75f;

    /**
     * the max number of incremental save points.
     */
    private static final int MAX_INCREMENTAL_SAVE_COUNT = 100;

    /**
     * The number of images that should be added to a PDF document until the PDF
     * document is written to disk.
     *
     */
    private static final int DEFAULT_IMAGES_PER_SAVEPOINT = 50;

    /**
     * The scaling value that is used for the PDF document.
     */
    private static final int SCALE_FACTOR = 1;

    public static final String PDF = "pdf"; //$NON-NLS-1$

    /**
     * Unless the temporary locator is read-only, the PDF is saved after every this many images,
     * for example after images 50, 100 and 150.
     */
    private int imagesPerSavepoint = DEFAULT_IMAGES_PER_SAVEPOINT;

    protected PrintAspectProvider(@Autowired PrinterAspectType type) {
        super(type);
    }

    /**
     * This operation places an image on the PDF and fits it to the given
     * rectangular. The given scaling behavior is used to control scaling...
     *
     */
    protected CDSMatrix fit(PDImage image, CDSRectangle destRect, EnumScaleWhen scaleWhen) {
        float destWidth = destRect.getWidth();
        float destHeight = destRect.getHeight();
        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();
        // A ratio above 1 means the destination is larger than the image in that direction.
        float scaleX = destWidth / imageWidth;
        float scaleY = destHeight / imageHeight;
        // ALWAYS keeps both ratios and NEVER forces them to 1. TOOBIG resets to 1 only when the
        // image is smaller in both directions, and TOOSMALL only when the image is at least as
        // large in both. Example: a 1000 by 400 image into a 500 by 500 rectangle gives 0.5 and
        // 1.25, and both of these modes keep those ratios.
        if (scaleWhen != EnumScaleWhen.ALWAYS) {
            if (scaleWhen == EnumScaleWhen.NEVER) {
                scaleX = 1;
                scaleY = 1;
            } else if (scaleWhen == EnumScaleWhen.TOOBIG) {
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
        float scaledWidth = imageWidth * scaleX;
        float scaledHeight = imageHeight * scaleY;
        // The image is centred horizontally only when it ends up narrower than the destination.
        // The vertical offset is zero, so it sits on the bottom edge.
        float offsetX = Math.max(0, destWidth - scaledWidth) / 2;
        float offsetY = 0;
        CDSMatrix matrix = new CDSMatrix(1, 0, 0, 1, 0, 0);
        matrix.translate(destRect.getLowerLeftX(), destRect.getLowerLeftY());
        matrix.translate(offsetX, offsetY);
        // A PDF image is painted into a unit square, so scaling by its pixel size gives it its
        // natural size before the ratios apply. With the page equal to the image, as insertImage
        // sets it, the result is a plain scale to the image's width and height.
        matrix.scale(image.getWidth(), image.getHeight());
        matrix.scale(new float[] { scaleX, scaleY });
        return matrix;
    }

    @Override
    public IAspect getAspect(IDocument document, IArgs args) throws ObjectCreationException {
        PrinterAspect aspect = new PrinterAspect(getType(), document);

        // Init defaults.
        ImageReader imageReader = null;
        PDDocument pdDocument = null;
        ILocator tempLocator = null;

        // Both streams are closed when the try block ends, before catch or finally run.
        try (InputStream inpStream = document.getLocator().getInputStream();
                ImageInputStream imageInputStream = ImageIO.createImageInputStream(inpStream)) {
            Iterator<ImageReader> imageReaders = ImageIO.getImageReaders(imageInputStream);

            if (!imageReaders.hasNext()) {
                // This is thrown inside the try, so the catch below rewraps it. No temporary
                // locator exists yet at this point, so there is nothing to delete.
                throw new ObjectCreationException("Unknown image format " + document.getLocator().getName()); //$NON-NLS-1$
            }
            imageReader = imageReaders.next();

            pdDocument = PDDocument.createNew();

            // The temporary target is derived from the source locator, and the catch deletes it if
            // any later step fails.
            tempLocator = PDFSecurityEnvironment.get().getTransientLocatorFactory().createLocator(document.getLocator());
            // read the number of images the supplied file
            imageReader.setInput(imageInputStream, false, true);
            int imageCount = imageReader.getNumImages(true);

            // add each image to the same document
            PDPageTree parent = pdDocument.getPageTree();
            for (int imageIndex = 0; imageIndex < imageCount; ++imageIndex) {
                // read image
                PDImage image = readImage(document.getLocator(), imageReader, imageIndex);

                // create a single page for that image
                PDPage page = PDPage.META.createNew();
                parent.addNode(page);

                // and insert the image
                insertImage(page, image);

                // new save point if needed
                if (!tempLocator.isReadOnly() && ((imageIndex + 1) % imagesPerSavepoint) == 0) {
                    if ((((imageIndex + 1) % (imagesPerSavepoint * MAX_INCREMENTAL_SAVE_COUNT)) == 0)) {
                        pdDocument.setWriteModeHint(EnumWriteMode.FULL);
                    }
                    // inc save
                    pdDocument.save(tempLocator, null);
                }
            }

            pdDocument.setWriteModeHint(EnumWriteMode.FULL);

            // note: inject the printing script
            PDFPrintScriptInjector injector = new PDFPrintScriptInjector(pdDocument);
            // This runs before the final save, so the script is part of the stored PDF.
            injector.run();
            pdDocument.save(tempLocator);

            aspect.setLocator(tempLocator);
            aspect.setFormat(PDF);
            aspect.setIsFileExtnRequired(true);

            return aspect;
        } catch (Exception e) {
            // Best-effort cleanup of a partly written file. A failed delete does not hide the
            // original error.
            if (tempLocator != null) {
                try {
                    tempLocator.delete();
                } catch (IOException e1) {
                    // Ignore. Best effort.
                }
            }
            throw new ObjectCreationException("error printing document", e); //$NON-NLS-1$
        } finally {
            // This also runs on success, because the aspect keeps only the locator, so the reader
            // and the PDF document are released either way.
            if (imageReader != null) {
                imageReader.dispose();
            }
            if (pdDocument != null) {
                try {
                    pdDocument.close();
                } catch (IOException e) {
                    // nop
                }
            }
        }
    }

    /**
     * Place the image on the pdf document.
     *
     * @param page
     *            The page that should be used for the image.
     * @param pdImage
     *            the image to add to the document.
     */
    protected void insertImage(PDPage page, PDImage pdImage) {
        // The media box takes the image's pixel size, so fit computes ratios of 1 and no offset.
        CDSRectangle pageRect = new CDSRectangle(0, 0, SCALE_FACTOR * pdImage.getWidth(),
                SCALE_FACTOR * pdImage.getHeight());
        page.setMediaBox(pageRect);
        EnumScaleWhen scaleWhen = EnumScaleWhen.ALWAYS;

        CSCreator creator = CSCreator.createNew(page);
        // Saving and restoring the graphics state keeps the transform from affecting any later
        // content on the page.
        creator.saveState();

        CDSMatrix fit = fit(pdImage, page.getMediaBox(), scaleWhen);
        creator.transform(fit.getA(), fit.getB(), fit.getC(), fit.getD(), fit.getE(), fit.getF());
        creator.doXObject(null, pdImage);

        creator.restoreState();
        creator.close();
        page.addContentStream(creator.getContent());
    }

    private boolean isJpeg(ImageReader imageReader) throws IOException {
        return JPEG_FORMAT_NAME.equalsIgnoreCase(imageReader.getFormatName());
    }

    /**
     * Reads image into a {@link PDImage}
     *
     * @return the {@link PDImage}
     * @throws IOException
     */
    private PDImage readImage(ILocator locator, ImageReader imageReader, int imageIndex) throws IOException {
        final PDImageFactory factory = new PDImageFactory();
        BufferedImage image = imageReader.read(imageIndex);
        final boolean jpeg = isJpeg(imageReader);
        if (jpeg) {
            // create raw jpg PDImage
            byte[] imageData = LocatorTools.getBytes(locator);
            return factory.createPDImageFromJpeg(image, imageData);
        } else {
            return factory.createPDImage(image);
        }
    }

}
