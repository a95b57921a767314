package de.obvara.pdf.signature.appearance;

import de.obvara.layout.CBorderPolicy;
import de.obvara.pdf.app.appearance.ITextFormatProvider;
import de.obvara.pdf.app.appearance.widget.LayoutTools;
import de.obvara.pdf.app.font.SubsetFontTools;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.layout.parser.PDLTextBidiParser;
import de.obvara.pdf.layout.parser.PDLTextPlainParser;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.enumeration.common.LayoutOptions;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A text block of a signature appearance. The text is laid out in a text pad that grows with the
 * text; the pad is built for a widget with the font of the widget's default appearance
 * (Helvetica if it has none).
 */
public abstract class AbstractTextElement extends AppearanceElement {

	private static final Logger Log = LoggerFactory
			.getLogger(AbstractTextElement.class);

	private PDLTextPad textPad;

	/**
	 * The smallest font size the text is set in; 0 for no limit.
	 */
	private float minFontSize;

	protected AbstractTextElement(LayoutOptions layoutOptions) {
		super(layoutOptions);
	}

	protected PDLTextFormat createTextFormat(PDWidgetAnnotation widget) {
		PDLTextFormat textFormat;
		// A widget that has no form field gets the default text format.
		if (widget != null && widget.getAcroFormField() != null) {
			textFormat = LayoutTools.createTextFormat(LayoutTools
					.createTextFormat(widget));
		} else {
			textFormat = LayoutTools.createTextFormat((ITextFormatProvider) null);
		}
		if (textFormat.getFont() == null) {
			// Creates a new, empty resources object for the lookup; without a widget, the font is
			// looked up with no document.
			PDResources resources = PDResources.META.createNew();
			textFormat.setFont(PDFontTools.getFont(widget == null ? null : widget
					.getDoc(), resources, COSName.create(PDFontType1.FONT_Helvetica)));
		}
		// A size of zero or less, such as 0, becomes 10pt.
		if (textFormat.getFontSize() <= 0) {
			textFormat.setFontSize(10);
		}
		// Applied after the default, so a minimum of 12 raises the 10pt default to 12; a minimum
		// of 0 changes nothing.
		if (textFormat.getFontSize() < minFontSize) {
			textFormat.setFontSize(minFontSize);
		}
		return textFormat;
	}

	@Override
	public Rectangle2D getBoundingBox() {
		if (textPad == null) {
			return null;
		}
		Rectangle2D box = textPad.getLayoutContainer().getBoundingBox();
		// room for the descent of the last line, which writeOn lifts the text by
		double descent = Math.abs(textPad.getTextFormat().getScaledFontDescent());
		// For example, a scaled descent of -2.2 adds 2.2 to the height.
		return new Rectangle2D.Double(box.getX(), box.getY(),
				box.getWidth(), box.getHeight() + descent);
	}

	/**
	 * @return The text pad built by the last {@link #initializeTextPad(PDWidgetAnnotation)}.
	 */
	public PDLTextPad getTextPad() {
		return textPad;
	}

	/**
	 * Build the text pad for widget and lay out the text into it.
	 */
	public void initializeTextPad(PDWidgetAnnotation widget) {
		PDLTextFormat textFormat = createTextFormat(widget);
		PDLParagraphFormat paragraphFormat = new PDLParagraphFormat();
		// The text is limited to at most 20 lines.
		paragraphFormat.setMaxlines(20);
		// the pad grows with its text
		PDLLayouter layouter = new PDLLayouter(new Rectangle2D.Double());
		layouter.setPrimaryBorderPolicy(CBorderPolicy.GROW);
		layouter.setSecondaryBorderPolicy(CBorderPolicy.GROW);
		textPad = new PDLTextPad(textFormat, paragraphFormat, layouter);
		PDLAbstractDocumentParser parser;
		// Only dedicated subset fonts get the bidi parser; with other fonts, right to left text
		// keeps its logical order.
		if (textFormat.getFont() != null
				&& SubsetFontTools.isDedicated(textFormat.getFont())) {
			parser = new PDLTextBidiParser();
		} else {
			parser = new PDLTextPlainParser();
		}
		parser.setPad(textPad);
		// Preformatted mode keeps line breaks, tabs and blanks as written.
		parser.setMode(PDLAbstractDocumentParser.MODE_PREFORMATTED);
		try {
			initializeTextPadText(parser);
		} catch (IOException | PDLParseException e) {
			// text that can't be parsed is drawn as far as it got
			Log.warn(e.getMessage(), e);
		}
	}

	/**
	 * Sets the smallest font size the text is set in (0 for no limit); takes effect when the
	 * text pad is initialized.
	 */
	public void setMinFontSize(float minFontSize) {
		this.minFontSize = minFontSize;
	}

	/**
	 * Parse the text of the element into the pad of parser.
	 */
	protected abstract void initializeTextPadText(PDLAbstractDocumentParser parser)
			throws IOException, PDLParseException;

	@Override
	public void writeOn(ICSDevice device, Rectangle2D bounds) {
		// Draws nothing until initializeTextPad has run.
		if (textPad == null) {
			return;
		}
		// The descent lift that follows applies in the coordinates set by this transform.
		writeTransformOn(device, bounds);
		// lift the text by the descent so the lowest glyph parts stay inside the box
		device.transform(1, 0, 0, 1, 0, Math.abs(textPad.getTextFormat()
				.getScaledFontDescent()));
		textPad.writeOn(device);
	}
}
