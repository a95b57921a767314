package de.obvara.pdf.design.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.design.markup.NewAnnotationReference;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.st.EnumWriteMode;
import de.obvara.pdf.st.STDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A PDF made with the design layer: a text field, a stamp and a signature field
 * whose shapes are drawn inside its widget away from 0,0, rendered.
 */
class DesignLayerTest {

	/**
	 * Arguments alternate name and value. An odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static IArgs args(Object... namesAndValues) {
		IArgs args = Args.create();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			args.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return args;
	}

	@Test
	void textFieldStampAndSignatureFieldWithShapes(@TempDir Path dir) throws Exception {
		File input = dir.resolve("blank.pdf").toFile();
		try (org.apache.pdfbox.pdmodel.PDDocument blank = new org.apache.pdfbox.pdmodel.PDDocument()) {
			blank.addPage(new PDPage());
			blank.save(input);
		}
		PDDocument document = PDDocument.createFromLocator(new FileLocator(input));
		new NewFieldReference(document, "Tx", new Rectangle2D.Double(72, 450, 200, 24), 0).getField();
		new NewAnnotationReference(document, "Stamp", new Rectangle2D.Double(350, 650, 150, 50), 0).getAnnotation();
		// The widget spans 72..292 x 560..650. The rectangle with size 100%x100% fills it.
		IArgs annotation = args("position", "72x560", "size", "220x90", "shapes", List.of(
				args("type", "rectangle", "size", "100%x100%", "strokeColor", "#0000ff", "nonStrokeColor", "#ddddff",
						"strokeWidth", 2),
				args("type", "text", "text", "Signed by Alice", "fontSize", 14)));
		new NewFieldDefinition(document, args("fieldName", "sig1", "fieldType", "Sig", "annotations",
				List.of(annotation)), Args.create(), null).getField();
		File output = dir.resolve("design.pdf").toFile();
		document.save(new FileLocator(output), Map.of(STDocument.OPTION_WRITE_MODE_HINT, EnumWriteMode.FULL));
		document.close();

		try (org.apache.pdfbox.pdmodel.PDDocument designed = Loader.loadPDF(output)) {
			List<PDField> fields = designed.getDocumentCatalog().getAcroForm().getFields();
			// The text field got no name and was given Text1.
			assertEquals(List.of("Text1", "sig1"), fields.stream().map(PDField::getFullyQualifiedName).toList());
			assertTrue(designed.getPage(0).getAnnotations().stream().map(PDAnnotation::getSubtype).toList()
					.contains("Stamp"));
			PDAnnotation widget = fields.get(1).getWidgets().get(0);
			// The widget keeps its position within half a point.
			assertEquals(72, widget.getRectangle().getLowerLeftX(), 0.5);
			assertNotNull(widget.getAppearance());
			// At 72 dpi one pixel is one point. The image y runs downward, so a page y becomes 792
			// - y.
			BufferedImage image = new PDFRenderer(designed).renderImageWithDPI(0, 72);
			// inside the widget (72..292 x 560..650 on a 792 pt high page) the light blue fill is drawn
			int filled = 0;
			// The loops sample every 5 pixels inside a margin of the widget: 41 columns (80..280)
			// by 16 rows (147..222) gives 656 samples. More than 300 filled leaves room for the
			// text and the border.
			for (int x = 80; x < 285; x += 5) {
				for (int y = 792 - 645; y < 792 - 565; y += 5) {
					// The mask drops the alpha byte, so only the color is compared.
					if ((image.getRGB(x, y) & 0xffffff) == 0xddddff) {
						filled++;
					}
				}
			}
			assertTrue(filled > 300, "fill pixels: " + filled);
		}
	}
}
