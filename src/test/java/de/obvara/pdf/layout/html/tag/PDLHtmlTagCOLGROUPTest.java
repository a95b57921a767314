package de.obvara.pdf.layout.html.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Rectangle2D;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import de.obvara.html.IHtmlTag;
import de.obvara.layout.CAlignment;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.PDLParseException;

class PDLHtmlTagCOLGROUPTest {

	@Test
	void secondColumnGroupContinuesAfterTheFirst() throws Exception {
		PDLHtmlTag[] table = new PDLHtmlTag[1];
		PDLHtmlHandler handler = new PDLHtmlHandler() {
			@Override
			protected PDLHtmlTag createTag(IHtmlTag tag) throws PDLParseException {
				PDLHtmlTag created = super.createTag(tag);
				if (created instanceof PDLHtmlTagTABLE) {
					table[0] = created;
				}
				return created;
			}
		};
		handler.setPad(new PDLTextPad(new PDLTextFormat(), new PDLParagraphFormat(),
				new PDLLayouter(new Rectangle2D.Float(0, 0, 500, 700))));
		handler.parseFragment(new StringReader("<table>"
				+ "<colgroup><col align=\"left\"><col align=\"center\"></colgroup>"
				+ "<colgroup><col align=\"right\"></colgroup></table>"));
		Table model = ((PDLHtmlTagTABLE) table[0]).getTable();
		assertEquals(3, model.getColumns().size());
		assertEquals(CAlignment.LEFT, model.getColumn(0).getHAlignment());
		assertEquals(CAlignment.CENTER, model.getColumn(1).getHAlignment());
		assertEquals(CAlignment.RIGHT, model.getColumn(2).getHAlignment());
	}
}
