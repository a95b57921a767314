package com.rentatix.pdf.processor.flatten;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.document.pdf.PDFDocumentType;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.st.EnumWriteMode;
import de.obvara.pdf.st.STDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FlattenerTest {

	@Test
	void appearanceWithBBoxAwayFromOriginFillsTheAnnotationRectangle(@TempDir Path dir) throws Exception {
		File input = dir.resolve("square.pdf").toFile();
		writeSquare(input);
		IDocument<PDDocument> document = new PDFDocumentType().createFromLocator(new FileLocator(input),
				Args.create());
		File output = dir.resolve("flat.pdf").toFile();
		try {
			IArgs args = Args.create();
			args.put("document", document);
			FunctorTools.perform(FlattenerFactory.ID, args);
			document.getImpl().save(new FileLocator(output),
					Map.of(STDocument.OPTION_WRITE_MODE_HINT, EnumWriteMode.FULL));
		} finally {
			document.release(null);
		}
		assertSquareFilled(output);
	}

	/**
	 * A square annotation at 100,100 (100 x 100) whose appearance fills its bbox 10,10 (10 x 10) in
	 * blue.
	 */
	public static void writeSquare(File input) throws Exception {
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
			PDPage page = new PDPage(new PDRectangle(300, 300));
			pdf.addPage(page);
			PDAppearanceStream stream = new PDAppearanceStream(pdf);
			stream.setBBox(new PDRectangle(10, 10, 10, 10));
			try (OutputStream out = stream.getContentStream().createOutputStream()) {
				out.write("0 0 1 rg 10 10 10 10 re f".getBytes(StandardCharsets.US_ASCII));
			}
			PDAppearanceDictionary appearance = new PDAppearanceDictionary();
			appearance.setNormalAppearance(stream);
			PDAnnotationSquare square = new PDAnnotationSquare();
			square.setRectangle(new PDRectangle(100, 100, 100, 100));
			square.setPrinted(true);
			square.setAppearance(appearance);
			page.getAnnotations().add(square);
			pdf.save(input);
		}
	}

	/**
	 * Flattened, the blue fills the annotation rectangle.
	 */
	public static void assertSquareFilled(File output) throws Exception {
		try (org.apache.pdfbox.pdmodel.PDDocument flat = Loader.loadPDF(output)) {
			assertEquals(0, flat.getPage(0).getAnnotations().size());
			BufferedImage image = new PDFRenderer(flat).renderImageWithDPI(0, 72);
			// page y 105..195 is image row 300 - y
			for (int x = 105; x <= 195; x += 45) {
				for (int y = 105; y <= 195; y += 45) {
					assertEquals(0x0000ff, image.getRGB(x, 300 - y) & 0xffffff, "at " + x + "," + y);
				}
			}
			assertTrue((image.getRGB(250, 150) & 0xffffff) == 0xffffff, "outside the rectangle");
		}
	}
}
