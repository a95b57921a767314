package de.obvara.pdf.app.tags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.tag.Tag;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.Test;

class TagDetectorTest {

	@Test
	void plainKeyAfterTheKeyWithAValueIsPlacedAtItsOwnText() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
			PDPage page = new PDPage();
			pdf.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
				content.beginText();
				content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
				content.newLineAtOffset(72, 700);
				// The same key twice on one line, first with a value, then without.
				content.showText("#sign=1 and #sign");
				content.endText();
			}
			pdf.save(out);
		}
		TagDetector detector = new TagDetector();
		detector.setDocument(PDDocument.createFromLocator(new ByteArrayLocator(out.toByteArray(), "tags.pdf")));
		List<Tag> tags = detector.perform();
		assertEquals(2, tags.size());
		// The lower-left x of each tag is stored in its meta as a string.
		float withValue = Float.parseFloat((String) tags.get(0).getMeta().get("llx"));
		float plain = Float.parseFloat((String) tags.get(1).getMeta().get("llx"));
		// A key without "=" gets an empty value.
		assertEquals("", tags.get(1).getValue());
		// More than 50 points to the right of the first shows the plain tag was placed at its own
		// text, not at the first "#sign".
		assertTrue(plain > withValue + 50, withValue + " / " + plain);
	}
}
