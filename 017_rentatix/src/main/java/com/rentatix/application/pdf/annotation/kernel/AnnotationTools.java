package com.rentatix.application.pdf.annotation.kernel;

import com.rentatix.application.processor.interactive.PagedDocumentViewPartProcessor;
import com.rentatix.claptz.common.ui.UITools;
import com.rentatix.instrument.selection.FocusEvent;
import com.rentatix.instrument.selection.FocusSupport;
import com.rentatix.instrument.selection.IFocusListener;
import com.rentatix.instrument.selection.IFocusSupport;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.filter.Filter;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDLinkAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPopupAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.platform.cwt.image.awt.ImageConverterAwt2Pdf;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.geometry.GeometryTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.StreamLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Static helpers for finding, filtering, ordering, drawing and creating PDF annotations and their
 * icon forms.
 */
public class AnnotationTools {

	/**
	 * An annotation filter that allows all annotations
	 * 
	 */
	static public final IAnnotationFilter ANNOTATION_FILTER_DEFAULT = new IAnnotationFilter() {
		@Override
		public boolean accept(PDAnnotation element) {
			return true;
		}
	};

	/**
	 * An interactive annotation filter will test that the annotation is - not
	 * hidden, - visible in forms decoration settings, - not a read only
	 * interactive field, - not a popup annotation
	 * 
	 */
	static public final IAnnotationFilter ANNOTATION_FILTER_INTERACTIVE = new IAnnotationFilter() {
		@Override
		public boolean accept(PDAnnotation element) {
			// Flag test comes first, so hidden or otherwise flagged annotations are dropped before
			// any widget field lookup.
			if (element.getFlags().isSetOr(TEST_FLAGS_INTERACTIVE)) {
				return false;
			}
			if (element.isWidgetAnnotation()) {
				// Only widgets have an AcroForm field to consult, hence the cast only after
				// isWidgetAnnotation.
				if (((PDWidgetAnnotation) element).getAcroFormField().isReadOnly()) {
					return false;
				}
			}
			if (element instanceof PDPopupAnnotation) {
				return false;
			}
			return true;
		}
	};

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Bit mask tested with isSetOr, so an annotation is rejected when any one of these flag bits
	 * is set.
	 */
	static protected final int TEST_FLAGS_INTERACTIVE = 355;

	/**
	 * Check if the coordinate is contained in the annotation.
	 * <p>
	 * This test is performed on the annotation bounds only.
	 * 
	 * @param annotation
	 *            The annotation to test
	 * @param x
	 *            The page coordinate x to test
	 * @param y
	 *            The page coordinate y to test
	 * @param parentFlip
	 *            The parent flipping condition
	 * @return Whether the coordinate is inside the annotation area or not
	 */
	public static boolean checkAnnotation(PDAnnotation annotation, double x, double y, boolean parentFlip) {
		// The parentFlip argument is not used here; the test is a plain rectangle containment in
		// page coordinates.
		CDSRectangle rectOrig = annotation.getRectangle();
		// An annotation without a rectangle can never be hit.
		if (rectOrig == null) {
			return false;
		}
		return rectOrig.contains(x, y);
	}

	/**
	 * Create a PDForm from the {@link PDImage} with an flate compressed
	 * stream.
	 * <p>
	 * This operation uses the image width and height to generate a PDForm. The
	 * Matrix is set to [1, 0, 0, 1, -width / 2, -height / 2]
	 * 
	 * @param image
	 * @return A PDForm representing the image
	 */
	static protected PDForm createForm(PDImage image) {
		if (image == null) {
			return null;
		}
		PDForm form = PDForm.META.createNew();
		CSCreator creator = CSCreator.createNew(form);
		// Save and restore keep the image scaling local to this drawing, so nothing after it
		// inherits the transform.
		creator.saveState();
		// the image should occupy the whole bbox w/o rotating. Rotations should
		// be
		// specified in the matrix only.
		creator.transform(image.getWidth(), 0, 0, image.getHeight(), 0, 0);
		creator.doXObject(null, image);
		creator.restoreState();
		creator.close();
		// add default stream compression
		form.cosGetStream().addFilter(Filter.CN_Filter_FlateDecode);
		// The result is discarded; the call makes the stream encode its content with the filter
		// just added.
		form.cosGetStream().getEncodedBytes();
		// set the bbox of the form to the bounds of the image form
		CDSRectangle bbox = new CDSRectangle(0, 0, image.getWidth(), image.getHeight());
		form.setBoundingBox(bbox);
		// set the matrix to center the bbox w.r.t the rotation center in the
		// origin
		CDSMatrix matrix = new CDSMatrix();
		// For a 200 x 100 image the matrix becomes [1 0 0 1 -100 -50], placing the bbox centre on
		// the origin.
		matrix.translate(-(bbox.getWidth() / 2), -(bbox.getHeight() / 2));
		form.setMatrix(matrix);
		return form;
	}

	/**
	 * Get an annotation at the given page coordinate
	 * 
	 * If annotations overlap, the last annotation in list will be used.
	 * 
	 * @param page
	 *            The page to search on
	 * @param x
	 *            The page coordinate x to search
	 * @param y
	 *            The page coordinate y to search
	 * @param parentFlip
	 *            The parent flip condition
	 * @return The PDAnnotation found or null
	 */
	public static PDAnnotation getAnnotationAt(PDPage page, double x, double y, boolean parentFlip) {
		return AnnotationTools.getAnnotationAt(page, x, y, ANNOTATION_FILTER_DEFAULT, parentFlip);
	}

	/**
	 * Get an annotation at the given page coordinate that passes the filter
	 * 
	 * If annotations overlap, the last annotation in list will be used.
	 * 
	 * @param page
	 *            The page to search on
	 * @param x
	 *            The page coordinate x to search
	 * @param y
	 *            The page coordinate y to search
	 * @param filter
	 *            The annotation filter
	 * @param parentFlip
	 *            The parent flip condition
	 * @return The PDAnnotation found or null
	 */
	public static PDAnnotation getAnnotationAt(PDPage page, double x, double y, IAnnotationFilter filter,
			boolean parentFlip) {
		// The list is sorted with links and widgets last, so the last hit in the loop prefers them
		// over other annotations.
		List<PDAnnotation> annotations = getAnnotations(page, filter);
		if (annotations == null) {
			return null;
		}
		PDAnnotation result = null;
		// No early exit: every match overwrites the previous one, so the last matching annotation
		// in list order wins.
		for (PDAnnotation annotation : annotations) {
			if (checkAnnotation(annotation, x, y, parentFlip)) {
				result = annotation;
			}
		}
		return result;
	}

	/**
	 * Get an annotation at the given page coordinate. Only annotations after
	 * the previous annotation in the list are considered; if none of them
	 * matches, the previous annotation is returned.
	 * 
	 * If annotations overlap, the last annotation in list will be used.
	 * 
	 * @param page
	 *            The page to search on
	 * @param x
	 *            The page coordinate x to search
	 * @param y
	 *            The page coordinate y to search
	 * @param filter
	 *            The annotation filter
	 * @param previousAnnotation
	 *            The annotation to prefer
	 * @param parentFlip
	 *            The parent flip condition
	 * @return The PDAnnotation found or the previous one found
	 */
	public static PDAnnotation getAnnotationAt(PDPage page, double x, double y, IAnnotationFilter filter,
			PDAnnotation previousAnnotation, boolean parentFlip) {
		PDAnnotation result = previousAnnotation;
		if (page == null) {
			return result;
		}
		// Unlike the page null case, this branch returns null and discards previousAnnotation.
		List<PDAnnotation> annotations = getAnnotations(page, filter);
		if (annotations == null) {
			return null;
		}
		// if there is no previous annotation we can skip a lot of processing
		boolean found = result == null;
		for (PDAnnotation annotation : annotations) {
			if (!found) {
				// Compared by underlying COS object, because different PD wrappers may stand for
				// the same annotation.
				if (annotation.cosGetObject().equals(result.cosGetObject())) {
					found = true;
				}
				// The previous annotation itself is skipped too, so it is kept only when nothing
				// later matches.
				continue;
			}
			if (checkAnnotation(annotation, x, y, parentFlip)) {
				result = annotation;
			}
		}
		return result;
	}

	/**
	 * Returns the page's annotations with the default filter. The returned list
	 * will be sorted to display links and widgets at the end
	 * 
	 * @param page
	 *            The page
	 * @return The page's PDAnnotations with the default filter
	 */
	public static List<PDAnnotation> getAnnotations(PDPage page) {
		return getAnnotations(page, ANNOTATION_FILTER_DEFAULT);
	}

	/**
	 * Returns the page's annotations with the given filter.
	 * 
	 * @param page
	 *            The page
	 * @param filter
	 *            The annotation filter
	 * @return The page's PDAnnotations that pass the filter
	 */
	public static List<PDAnnotation> getAnnotations(PDPage page, IAnnotationFilter filter) {
		// A null filter means accept everything.
		if (filter == null) {
			filter = ANNOTATION_FILTER_DEFAULT;
		}
		List<PDAnnotation> result = new ArrayList<PDAnnotation>();
		List<PDAnnotation> annotations = page.getAnnotations();
		if (annotations != null) {
			for (PDAnnotation annotation : annotations) {
				if (filter.accept(annotation)) {
					result.add(annotation);
				}
			}
		}
		// its important to place widget annotations and links at the end of the
		// list
		Collections.sort(result, new Comparator<PDAnnotation>() {
			@Override
			public int compare(PDAnnotation first, PDAnnotation second) {
				// Links are checked before widgets, so a link always sorts after a widget.
				if (first instanceof PDLinkAnnotation) {
					if (second instanceof PDLinkAnnotation) {
						return 0;
					}
					return 1;
				} else if (second instanceof PDLinkAnnotation) {
					return -1;
				}
				if (first.isWidgetAnnotation()) {
					if (second.isWidgetAnnotation()) {
						return 0;
					}
					return 1;
				} else if (second.isWidgetAnnotation()) {
					return -1;
				}
				return 0;
			}
		});
		return result;
	}

	/**
	 * @return An ILocator with a chosen image file
	 * @throws IOException
	 * 
	 */
	static public ILocator getImage() throws IOException {
		String fileName = UITools.queryFilenameLoad(Msg.getString("AnnotationTools.TitleLoadImage"),
				new String[] { getImageSuffixes() }, //$NON-NLS-1$
				new String[] { Msg.getString("AnnotationTools.ImageExtensionsName") }, //$NON-NLS-1$
				null);
		if (fileName == null) {
			return null;
		}
		return new FileLocator(fileName);
	}

	/**
	 * Builds a pattern list such as "*.png;*.jpg" from every registered ImageIO reader, skipping
	 * null or empty suffixes.
	 */
	static protected String getImageSuffixes() {
		StringBuilder builder = new StringBuilder();
		IIORegistry registry = IIORegistry.getDefaultInstance();
		Iterator<ImageReaderSpi> iterator = registry.getServiceProviders(ImageReaderSpi.class, true);
		while (iterator.hasNext()) {
			ImageReaderSpi info = iterator.next();
			String[] input = info.getFileSuffixes();
			for (int i = 0; i < input.length; i++) {
				if (input[i] != null && input[i].length() > 0) {
					if (builder.length() > 0) {
						builder.append(";"); //$NON-NLS-1$
					}
					builder.append("*."); //$NON-NLS-1$
					builder.append(input[i]);
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Query the user for a image source and return a PDForms from the image
	 * 
	 * @return A {@link PDForm}
	 * @throws IOException
	 */
	public static PDForm loadIcon() throws IOException {
		String fileName = UITools.queryFilenameLoad(Msg.getString("AnnotationTools.TitleLoadImage"),
				new String[] { Msg.getString("AnnotationTools.ImageExtensions") }, //$NON-NLS-1$
				new String[] { Msg.getString("AnnotationTools.ImageExtensionsName") }, //$NON-NLS-1$
				null);
		if (fileName == null) {
			return null;
		}
		return loadIcon(new File(fileName), 0);
	}

	/**
	 * Create a PDForm from the image entry in the given file.
	 * <p>
	 * The given file will be passed to a {@link FileLocator} and use the
	 * stream/type load method.
	 * <p>
	 * The file type is used to determine a appropriate {@link ImageReader}
	 * instance.
	 * 
	 * @param file
	 *            The image source
	 * @param index
	 *            Select an index as image entry
	 * @return The appropriate {@link PDForm} representing the icon or null if
	 *         the index is out of range
	 * @throws IOException
	 */
	public static PDForm loadIcon(File file, int index) throws IOException {
		return loadIcon(new FileLocator(file), index);
	}

	/**
	 * Create a PDForm from the image entry in the given locator.
	 * <p>
	 * The given locator will be passed to a {@link ImageReader} instance via
	 * stream/type load method. The ILocator#getType() method is used to
	 * determine the ImageReader.
	 * <p>
	 * The PDForm will contain a {@link PDImage} preferably JPEG compressed and
	 * a flate stream compression filter.
	 * <p>
	 * 
	 * @param locator
	 *            Interface to access the resource
	 * @param index
	 *            Select an index as image entry
	 * @return The appropriate {@link PDForm} representing the icon or null if
	 *         the index is out of range
	 * @throws IOException
	 */
	@SuppressWarnings("unused")
	public static PDForm loadIcon(ILocator locator, int index) throws IOException {
		Object errorMessage = null;
		ImageReader imageReader = null;
		// The reader is chosen by the locator type (the file suffix), not by sniffing the content.
		Iterator<ImageReader> iterator = ImageIO.getImageReadersBySuffix(locator.getType());
		if (iterator.hasNext()) {
			imageReader = iterator.next();
			InputStream inputStream = null;
			ImageInputStream imageInput = null;
			try {
				inputStream = locator.getInputStream();
				// some javax.imageio ImageReader's use the more convenient
				// ImageInputStream as input, so we wrap the original
				// InputStream
				imageInput = ImageIO.createImageInputStream(inputStream);
				imageReader.setInput(imageInput);
				int imgCount = imageReader.getNumImages(true);
				// An index past the last image yields null rather than an exception.
				if (imgCount <= index) {
					return null;
				}
				BufferedImage buffImg = imageReader.read(index);
				ImageConverterAwt2Pdf writer = new ImageConverterAwt2Pdf(buffImg);
				// JPEG is preferred where the converter can use it.
				writer.setPreferJpeg(true);
				PDImage image = writer.getPDImage();
				return createForm(image);
			} finally {
				// Cleanup runs for both the return paths and exceptions; the reader is disposed
				// before its streams are closed.
				if (imageReader != null) {
					// we close the imageReader
					imageReader.dispose();
				}
				// close the underlying stream
				StreamTools.close(inputStream);
				if (imageInput != null) {
					imageInput.close();
				}
			}
		}

		// Reached only when no reader is registered for the suffix.
		throw new IOException("No image reader available for file '" + locator.getFullName() + "'");
	}

	/**
	 * Create a {@link PDForm} of a unknown icon
	 * 
	 * @return A unknown icon form or null on error
	 */
	public static PDForm loadUnknownIcon() {
		// The stream is null if the resource is missing.
		InputStream inputStream = AnnotationTools.class.getResourceAsStream("/icons/unknown.png");
		StreamLocator streamLocator = new StreamLocator(inputStream, "unknown", "png");
		try {
			return AnnotationTools.loadIcon(streamLocator, 0);
		} catch (IOException e) {
			// error loading resource
		}
		return null;
	}

	/**
	 * Perform an action and return if the focus was triggered
	 * 
	 * @param model
	 *            The model to monitor
	 * @param action
	 *            The action to perform
	 * @return {@code true} whether the focus was triggered or not
	 */
	public static boolean performWithFocusMonitor(final IViewer model, final Runnable action) {
		final IFocusSupport support = FocusSupport.get(model);
		// A one-element array lets the anonymous listener set a flag the enclosing method can
		// read.
		final boolean[] flag = new boolean[] { false };
		final IFocusListener listener = new IFocusListener() {
			@Override
			public void focusChanged(FocusEvent e) {
				// Only focus-gained events count; focus-lost events leave the flag unchanged.
				if (e.isFocus()) {
					flag[0] = true;
				}
			}
		};
		// The listener is removed in finally, so it never stays attached, even when the action
		// throws.
		try {
			support.addListener(listener);
			action.run();
			return flag[0];
		} finally {
			support.removeListener(listener);
		}
	}

	/**
	 * Render an outline of the annotation with the given color
	 * 
	 * @param annotation
	 *            The annotation to render the outline
	 * @param color
	 *            The color to use in
	 * @param context
	 *            The context to use
	 */
	static public void renderBounds(PDAnnotation annotation, Color color, IGraphicsContext context) {

		Rectangle2D rect = annotation.getRectangle().toNormalizedRectangle();
		context.setForegroundColor(color);
		// A stroke width of 0 draws the thinnest line the device supports, whatever the zoom.
		context.setStroke(new BasicStroke(0));
		context.draw(rect);
	}

	/**
	 * Render the given text in the annotations inner space, clipped to the
	 * annotation bounds
	 * 
	 * @param annotation
	 *            The annotation to render
	 * @param text
	 *            The text to render
	 * @param font
	 *            The font to render with
	 * @param color
	 *            The color to render with
	 * @param context
	 *            The context to use
	 */
	static public void renderText(PDAnnotation annotation, String text, Font font, Color color,
			IGraphicsContext context) {

		Rectangle2D rect = annotation.getRectangle().toNormalizedRectangle();

		context.setFont(font);
		context.setForegroundColor(Color.WHITE);
		context.setBackgroundColor(color);

		// we need this transform to correctly translate the scaled
		// annotation bounds into a position for unscaled painting on the
		// context
		// create original transform plus scaling
		AffineTransform ctm = context.getTransform();
		// create annotation rectangle and scale
		Rectangle2D annotationRect = (Rectangle2D) rect.clone();
		GeometryTools.transformRect(ctm, annotationRect);
		// text base point in scaled environment
		Point2D.Double textPos = new Point2D.Double(annotationRect.getMinX(), annotationRect.getMaxY());

		// get the affine transform to user space
		AffineTransform pageTransform = new AffineTransform(new float[] { 1, 0, 0, 1, 0, 0 });
		PDPage page = PDAnnotationTools.getPage(annotation);
		Rectangle2D pageRect = page.getCropBox().toNormalizedRectangle();
		// The page transform flips y and shifts by the crop box origin, so inverse maps
		// device-space points into the coordinates used for drawing.
		pageTransform.scale(1, -1);
		pageTransform.translate(-pageRect.getMinX(), -pageRect.getMaxY());

		// get the inverse to map back into devices space
		AffineTransform inverse;
		try {
			inverse = pageTransform.createInverse();
			// map the clipping rect back
			Rectangle2D clipRect = (Rectangle2D) annotationRect.clone();
			GeometryTools.transformRect(inverse, clipRect);

			// finally map the text position back
			Point2D deviceTextPos = new Point2D.Double();
			inverse.transform(textPos, deviceTextPos);

			// save the original clip
			Shape clip = context.getClip();
			try {
				// switch to the page transform
				context.setTransform(pageTransform);

				// and we clip to the normalized annotation
				context.clip(clipRect);

				// paint the text (again scaled 1:1)
				context.drawString(text, (float) deviceTextPos.getX(), (float) deviceTextPos.getY());
			} finally {
				context.setTransform(ctm);
				context.setClip(clip);
			}
		} catch (NoninvertibleTransformException e) {
			// in the unlikely event the transform has no inverse, we cannot
			// paint.
			e.printStackTrace();
		}
	}

	/**
	 * Rotate a shape using the current viewers page rotation
	 * 
	 * @param shape
	 *            The shape to rotate
	 * @param viewer
	 *            The viewer to use as rotation source
	 * @return The rotated shape
	 */
	public static Shape rotate(Shape shape, IViewer viewer) {
		AffineTransform tf = new AffineTransform();
		if (viewer instanceof PagedDocumentViewPartProcessor) {
			PagedDocumentViewPartProcessor vp = (PagedDocumentViewPartProcessor) viewer;
			PDPage pdPage = (PDPage) vp.getCurrentPage().getImpl();
			// Only paged view processors supply a rotation; for other viewers the identity
			// transform returns the shape unchanged.
			tf.rotate(Math.toRadians(PDFGeometryTools.normalizeRotate(pdPage.getRotate())));
		}
		shape = tf.createTransformedShape(shape);
		return shape;
	}

	/**
	 * The filter interface
	 * 
	 */
	public interface IAnnotationFilter {
		/**
		 * Test if the annotation should be accepted or not
		 * 
		 * @param element
		 *            The annotation to test
		 * @return Whether the annotation fulfills the filter or not
		 */
		public boolean accept(PDAnnotation element);
	}

}
