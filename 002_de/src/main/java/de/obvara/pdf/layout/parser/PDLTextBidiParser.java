package de.obvara.pdf.layout.parser;

import de.obvara.layout.CDirection;
import de.obvara.pdf.layout.element.PDLElement;
import de.obvara.pdf.layout.element.PDLTextRun;

import java.text.Bidi;

/**
 * Parses text that may contain right to left scripts: each word is split into runs of one
 * direction (Unicode bidirectional algorithm); right to left runs are reversed into visual order.
 */
public class PDLTextBidiParser extends PDLAbstractDocumentParser {

	public PDLTextBidiParser() {
		super();
	}

	@Override
	protected PDLElement[] createTextElements(char[] sequence, int from, int to, int index) {
		// Offsets passed to Bidi are relative to from; a word with no strong character is taken as
		// left to right.
		Bidi bidi = new Bidi(sequence, from, null, 0, to - from, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		int count = bidi.getRunCount();
		PDLElement[] result = new PDLElement[count];
		for (int i = 0; i < count; i++) {
			int start = bidi.getRunStart(i);
			int limit = bidi.getRunLimit(i);
			// An odd embedding level marks a right to left run.
			boolean rtl = (bidi.getRunLevel(i) & 1) != 0;
			// Run offsets are relative to from.
			String text = new String(sequence, from + start, limit - start);
			if (rtl) {
				text = new StringBuilder(text).reverse().toString();
			}
			// index + start is the source position of the run's first logical character.
			result[i] = new PDLTextRun(getPad().getTextFormat(), text, index + start,
					rtl ? CDirection.DESCENDING : CDirection.ASCENDING);
		}
		// runs are shown left to right in visual order
		if (count > 1) {
			byte[] levels = new byte[count];
			for (int i = 0; i < count; i++) {
				levels[i] = (byte) bidi.getRunLevel(i);
			}
			// Reorders the elements in place by their levels; for example, levels [1, 2, 1] are
			// reversed into visual order.
			Bidi.reorderVisually(levels, 0, result, 0, count);
		}
		return result;
	}
}
