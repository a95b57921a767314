/*
 * Renders one form field value as a raster image. getAspect reads a "fieldValue" from the args and
 * turns the field's geometry and shape into annotation args. It builds an ink annotation with a
 * shape appearance on a scratch one-page document. It paints that annotation onto a white image
 * flipped to the PDF's bottom-up y axis and encodes it with the given rendering parameters. A
 * missing field value or any rendering failure returns the aspect without bytes.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.cwt.awt.environment.CwtAwtGraphicsContext;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.document.pdf.common.PDFAspectProvider;
import de.obvara.document.aspect.type.rendering.AnnotationRenderingAspect;
import de.obvara.document.aspect.type.rendering.AnnotationRenderingAspectType;
import de.obvara.document.aspect.type.rendering.RenderingParameters;
import de.obvara.document.aspect.type.rendering.RenderingTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.annotation.AnnotationOutlet;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.design.shape.Shape;
import de.obvara.pdf.design.shape.ShapeAppearanceCreator;
import de.obvara.pdf.design.shape.ShapeFactories;
import de.obvara.pdf.design.widget.AnnotationDefinition;
import de.obvara.pdf.design.widget.IFieldDefinition;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.form.model.CommonField;
import de.obvara.tools.form.model.FieldValue;
import de.obvara.tools.form.model.Form;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AnnotationRenderingAspectProvider extends PDFAspectProvider {
	private static final Logger Log = LoggerFactory
			.getLogger(AnnotationRenderingAspectProvider.class);

	public AnnotationRenderingAspectProvider(
			@Autowired AnnotationRenderingAspectType type) {
		super(type);
	}

	/**
	 * The annotation lives on a fresh in-memory document, so the caller's document is never
	 * touched.
	 */
	protected PDAnnotation createAnnotation(AnnotationDefinition annotationDefinition)
			throws ObjectCreationException {

		IAppearanceCreator appearanceCreator = createAppearanceCreator(
				annotationDefinition);
		IAnnotationFactory factory = createAnnotationFactory(
				annotationDefinition);

		PDDocument doc = PDDocument.createNew();
		PDPage page = PDPage.META.createNew();
		doc.addPageNode(page);
		PDPage.META.createNew();

		PDAnnotation result = factory.createAnnotation(page,
				annotationDefinition.createRect(), new HashMap<>());
		// Clears the text format provider before the appearance is generated from the shape.
		AppearanceCreatorTools.setTextFormatProvider(result, null);
		AppearanceCreatorTools.createAppearance(result, appearanceCreator);

		return result;
	}

	protected AnnotationDefinition createAnnotationDefinition(IFieldDefinition fieldDefinition,
			IArgs args) {
		return new AnnotationDefinition(fieldDefinition, args);
	}

	/**
	 * Looks up the Ink markup factory whatever definition is passed.
	 */
	protected IAnnotationFactory createAnnotationFactory(AnnotationDefinition annotationDefinition) {
		return AnnotationOutlet.get().lookupAnnotationFactory(
				PDMarkupAnnotation.CN_Subtype_Ink);
	}

	protected IAppearanceCreator createAppearanceCreator(AnnotationDefinition annotationDefinition) {
		ShapeAppearanceCreator creator = new ShapeAppearanceCreator();
		creator.setShape(annotationDefinition.createShape());
		// Fonts are not embedded because the appearance is only used to paint this image.
		creator.setEmbedFonts(false);
		return creator;
	}

	/**
	 * Copies position, size and page range from the field. annotationType falls back from the
	 * field's property to the form's property and then to null.
	 */
	protected IArgs createArgsAnnotation(FieldValue fieldValue) {
		CommonField field = fieldValue.getField();
		Form form = field.getForm();
		IArgs annotationArgs = Args.create();
		annotationArgs.put("adjustForRotate", true);
		annotationArgs.put("x", field.getX());
		annotationArgs.put("y", field.getY());
		annotationArgs.put("width", field.getWidth());
		annotationArgs.put("height", field.getHeight());
		annotationArgs.put("pageRange", field.getPageRange());
		annotationArgs.put("annotationType",
				field.getProperty("annotationType",
						form.getProperty("annotationType", null)));
		Shape shape = createShape(fieldValue);
		// Resize hints come from the shape's alignment. Without a shape, an empty shape list is
		// passed and no resize keys are set.
		if (shape != null) {
			annotationArgs.put("shapes", ListTools.with(shape));
			annotationArgs.put("hResize", shape.getAlignment()
					.getHorizontalResize());
			annotationArgs.put("vResize", shape.getAlignment().getVerticalResize());
		} else {
			annotationArgs.put("shapes", Collections.emptyList());
		}
		return annotationArgs;
	}

	protected Shape createShape(FieldValue fieldValue) {
		return ShapeFactories.createShape(fieldValue);
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args) {

		AnnotationRenderingAspect aspect = new AnnotationRenderingAspect(
				getType(), document);

		IArgs argFieldValue = ArgTools.getArgs(args, "fieldValue", null);
		FieldValue fieldValue = FieldValue.createFromArgs(argFieldValue);
		// A missing or unreadable field value yields an empty aspect rather than an error.
		if (fieldValue == null) {
			return aspect;
		}

		IArgs annotationArgs = createArgsAnnotation(fieldValue);
		// No field definition is passed, so the definition is built from the args alone.
		AnnotationDefinition annotDef = createAnnotationDefinition(null, annotationArgs);
		try {
			PDAnnotation annotation = createAnnotation(annotDef);
			FieldContentRenderer renderer = new FieldContentRenderer();
			double width = annotation.getRectangle().getWidth();
			double height = annotation.getRectangle().getHeight();
			// A scale of 1 gives one pixel per PDF unit. The casts truncate, so a 120.7 x 40.2
			// rectangle gives a 120 x 40 image. A side below 1 unit gives 0, which BufferedImage
			// rejects, and that exception lands in the catch below.
			int scale = 1;
			int imgWidth = Math.abs((int) (width * scale));
			int imgHeight = Math.abs((int) (height * scale));
			BufferedImage bufferedImage = new BufferedImage(imgWidth,
					imgHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = (Graphics2D) bufferedImage.getGraphics();
			IGraphicsContext cwtGraphics = new CwtAwtGraphicsContext(graphics);
			// A TYPE_INT_RGB image starts black, so the background is painted white first.
			cwtGraphics.setBackgroundColor(Color.WHITE);
			cwtGraphics.fill(new Rectangle2D.Double(0, 0, imgWidth, imgHeight));
			// Together these map a PDF point (x, y) to (x, height - y). PDF y = 0 lands on the
			// bottom row and y = height lands on the top row.
			AffineTransform transform = new AffineTransform();
			transform.scale(scale, -scale);
			transform.translate(0, -height);
			cwtGraphics.transform(transform);
			renderer.renderAnnotation(annotation, null, new HashMap<>(), cwtGraphics);

			// A missing value or one of the wrong type falls back to default RenderingParameters.
			// The output format is taken from the same object.
			Object oRenderingParameters = ArgTools.getObject(args,
					"renderingParameters", null);
			RenderingParameters renderingParameters = oRenderingParameters instanceof RenderingParameters
					? (RenderingParameters) oRenderingParameters
					: new RenderingParameters();
			byte[] bytes = RenderingTools.writeImage(bufferedImage,
					renderingParameters);
			aspect.setBytes(bytes);
			aspect.setFormat(renderingParameters.getFormat());
		} catch (Exception e) {
			// Failures are logged and the aspect is returned without bytes or format.
			Log.info("failed", e);
		}
		return aspect;
	}

}
