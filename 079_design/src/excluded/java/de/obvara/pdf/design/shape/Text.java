/*
 * Shape that lays out a string as paragraph text with a chosen font, size, colour and horizontal
 * alignment. drawPrepare resolves a font, parses the text into a text pad, registers the font with
 * the appearance creator and uses the pad's bounding box as the content rect. drawContent then
 * writes the pad stored in the state, so both must work on the same DrawState in that order.
 */
package de.obvara.pdf.design.shape;

import de.obvara.layout.CAlignment;
import de.obvara.layout.CBorderPolicy;
import de.obvara.pdf.app.font.SubsetFontTools;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.layout.parser.PDLTextBidiParser;
import de.obvara.pdf.layout.parser.PDLTextPlainParser;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.enumeration.common.IAlignment;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.StringReader;

public class Text extends Shape {
	/**
	 * Used when the "fontSize" argument is absent and whenever the stored size is zero or
	 * negative.
	 */
	public static final int DEFAULT_FONT_SIZE = 10;

	public static Shape create(IArgs args) {
		Text shape = new Text();
		shape.init(args);
		return shape;
	}

	private String text;

	private EnumAlignment textAlign;

	private String fontName;

	private float fontSize;

	public Text() {
		super();
	}

	protected PDLTextPad createPad(ShapeAppearanceCreator appearanceCreator,
			PDAnnotation annot) {
		PDLTextFormat textFormat = createTextFormat(appearanceCreator, annot);
		PDLParagraphFormat paragraphFormat = new PDLParagraphFormat();

		// If the alignment is none of center, start or end, the paragraph format keeps its own
		// default.
		IAlignment align = getTextAlign();
		if (align.isCenter()) {
			paragraphFormat.setHAlignment(CAlignment.CENTER);
		} else if (align.isStart()) {
			paragraphFormat.setHAlignment(CAlignment.LEFT);
		} else if (align.isEnd()) {
			paragraphFormat.setHAlignment(CAlignment.RIGHT);
		}
		// Text is laid out in at most 20 lines.
		paragraphFormat.setMaxlines(20);
		// The layouter starts from an empty rectangle, and GROW on both borders lets it expand to
		// the text, so its bounding box reflects the text's own extent.
		PDLLayouter layouter = new PDLLayouter(new Rectangle2D.Double());
		layouter.setPrimaryBorderPolicy(CBorderPolicy.GROW);
		layouter.setSecondaryBorderPolicy(CBorderPolicy.GROW);
		PDLTextPad pad = new PDLTextPad(textFormat, paragraphFormat, layouter);
		PDLAbstractDocumentParser parser;
		// Dedicated fonts get the bidi parser, and all other cases, including a null font, get the
		// plain parser.
		if (textFormat.getFont() != null
				&& SubsetFontTools.isDedicated(textFormat.getFont())) {
			parser = new PDLTextBidiParser();
		} else {
			parser = new PDLTextPlainParser();
		}
		parser.setPad(pad);
		parser.setMode(2);
		try {
			parser.parse(new StringReader(getText()));
		} catch (IOException ex) {
			// reading from a string, ignore
		} catch (PDLParseException ex) {
			// ignore, keep what was parsed so far
		}
		return pad;
	}

	protected PDLTextFormat createTextFormat(
			ShapeAppearanceCreator appearanceCreator, PDAnnotation annot) {
		// The font is resolved in this order: the named font from the factory, the form default
		// appearance font for a widget annotation, then Helvetica. Only a failure on Helvetica is
		// fatal.
		PDFont font = null;
		if (!StringTools.isEmpty(getFontName())) {
			try {
				FontQuery query = new FontQuery(getFontName());
				font = appearanceCreator.getFontFactory().getFont(query);
				SubsetFontTools.setDedicated(font, true);
			} catch (Exception ex) {
				// not found
			}
		}
		if (font == null && annot instanceof PDWidgetAnnotation) {
			PDAcroFormField formfield = ((PDWidgetAnnotation) annot)
					.getAcroFormField();
			font = formfield.getAcroForm().getDefaultAppearanceFont();
		}
		if (font == null) {
			try {
				FontQuery query = new FontQuery("Helvetica");
				font = appearanceCreator.getFontFactory().getFont(query);
				SubsetFontTools.setDedicated(font, true);
			} catch (Exception ex) {
				throw new IllegalArgumentException("font missing", ex);
			}
		}
		PDLTextFormat result = new PDLTextFormat();
		result.setFont(font);
		// Example: a stored size of 0 or -3 yields font size 10, while 12 is kept as is.
		if (getFontSize() <= 0) {
			result.setFontSize(DEFAULT_FONT_SIZE);
		} else {
			result.setFontSize(getFontSize());
		}
		// The text colour is the non-stroke colour, which defaults to "0" for Text.
		result.setColor(getNonStrokeColor());
		return result;
	}

	@Override
	protected void drawContent(CSCreator creator, DrawState state) {
		PDLTextPad pad = (PDLTextPad) state.getContent();
		creator.transform(1, 0, 0, 1, 0, -pad.getTextFormat()
				.getScaledFontDescent()); // compensate for the font descent
		pad.writeOn(creator);
	}

	@Override
	protected void drawPrepare(ShapeAppearanceCreator appearanceCreator,
			PDAnnotation annot, Point2D containerSize, DrawState state) {
		PDLTextPad pad = createPad(appearanceCreator, annot);
		state.setContent(pad);
		appearanceCreator.addFont(pad.getTextFormat().getFont());
		// Alignment in draw therefore works on the measured text box, not on the container.
		setContentRect(pad.getLayoutContainer().getBoundingBox());
	}

	@Override
	protected String getDefaultNonStrokeColor() {
		return "0"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultStrokeColor() {
		return null;
	}

	public String getFontName() {
		return fontName;
	}

	public float getFontSize() {
		return fontSize;
	}

	public String getText() {
		return text;
	}

	public EnumAlignment getTextAlign() {
		return textAlign;
	}

	@Override
	protected void init(IArgs args) {
		super.init(args);
		// Defaults to an empty string so that createPad always has a string to read.
		setText(ArgTools.getString(args, "text", "")); //$NON-NLS-1$
		setTextAlign(EnumAlignment.createFromArgs(args,
				"textAlign", EnumAlignment.START));
		setFontName(ArgTools.getString(args, "fontName", null));
		setFontSize(ArgTools.getInt(args, "fontSize",
				DEFAULT_FONT_SIZE));
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextAlign(EnumAlignment textAlign) {
		this.textAlign = textAlign;
	}
}
