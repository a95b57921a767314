/*
 * Lays out a text string as a growable PDF text pad and draws it as shape content. init reads the
 * text, alignment, font name and size from args. createContent builds the pad from those values
 * and the draw context's text format provider, registers the pad's font with the context and takes
 * the laid-out bounding box as the content rectangle. drawContent and concatContentTransform both
 * cast the content to that pad, so createContent must run before either of them.
 */
package de.obvara.pdf.design.shape;

import de.obvara.layout.CAlignment;
import de.obvara.layout.CBorderPolicy;
import de.obvara.pdf.app.appearance.ITextFormatProvider;
import de.obvara.pdf.app.appearance.common.FontInfo;
import de.obvara.pdf.app.appearance.widget.LayoutTools;
import de.obvara.pdf.app.font.SubsetFontTools;
import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.layout.parser.PDLTextBidiParser;
import de.obvara.pdf.layout.parser.PDLTextPlainParser;
import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.enumeration.common.IAlignment;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.StringReader;

/**
 * A content shape containing text.
 * 
 */
public class Text extends Shape {

	public static final String ARG_TEXT = "text";

	public static final String ARG_TEXTALIGN = "textAlign";

	public static final String ARG_FONTNAME = "fontName";

	public static final String ARG_FONTSIZE = "fontSize";

	public static final String TYPE = "text";

	public static final int DEFAULT_FONT_SIZE = 10;

	public static Text create(IArgs args) {
		Text shape = new Text();
		shape.init(args);
		return shape;
	}

	private String text;

	private EnumAlignment textAlign;

	private String fontName;

	/**
	 * init stores -1 when the args carry no fontSize; createPad passes the value through FontInfo
	 * together with the draw context's text format provider.
	 */
	private float fontSize;

	protected Text() {
		super();
	}

	@Override
	protected void concatContentTransform(CDSMatrix matrix) {
		super.concatContentTransform(matrix);
		// After the inherited transform, shifts the content vertically by the negated scaled
		// descent of the pad's font.
		matrix.translate(0, -((PDLTextPad) getContent())
				.getTextFormat().getScaledFontDescent());
	}

	@Override
	protected void createContent(IDrawContext drawContext,
			Dimension2D containerSize) {
		PDLTextPad pad = createPad(drawContext);
		setContent(pad);
		drawContext.addFont(pad.getTextFormat().getFont());
		setContentRect(pad.getLayoutContainer().getBoundingBox());
	}

	protected PDLTextPad createPad(IDrawContext drawContext) {
		ITextFormatProvider defaultTextFormat = drawContext.getTextFormatProvider();
		// The font name, size and fill colour set on this shape are combined with the draw
		// context's text format provider to get the text format actually used.
		FontInfo textFormatSpec = new FontInfo(getFontName(), drawContext.getFontFactory(), getFontSize(), getNonStrokeColor());
		PDLTextFormat textFormat =LayoutTools.createTextFormat(textFormatSpec.resolve(defaultTextFormat));
		PDLParagraphFormat paragraphFormat = new PDLParagraphFormat();
		{
			IAlignment align = getTextAlign();
			// An alignment that is neither center, start nor end leaves the paragraph format's own
			// horizontal alignment in place.
			if (align.isCenter()) {
				paragraphFormat.setHAlignment(CAlignment.CENTER);
			} else if (align.isStart()) {
				paragraphFormat.setHAlignment(CAlignment.LEFT);
			} else if (align.isEnd()) {
				paragraphFormat.setHAlignment(CAlignment.RIGHT);
			}
		}
		paragraphFormat.setMaxlines(20);
		// The layouter starts from an empty rectangle and grows in both directions, so the text
		// sets its own size, and createContent reads that size back from the bounding box.
		PDLLayouter layouter = new PDLLayouter(new Rectangle2D.Double());
		layouter.setPrimaryBorderPolicy(CBorderPolicy.GROW);
		layouter.setSecondaryBorderPolicy(CBorderPolicy.GROW);
		PDLTextPad pad = new PDLTextPad(textFormat, paragraphFormat,
				layouter);
		PDLAbstractDocumentParser parser;
		// Dedicated subset fonts get the bidi parser; a null font or any other font gets the plain
		// parser.
		if (textFormat.getFont() != null && SubsetFontTools.isDedicated(textFormat.getFont())) {
			parser = new PDLTextBidiParser();
		} else {
			parser = new PDLTextPlainParser();
		}
		parser.setPad(pad);
		parser.setMode(2);
		try {
			parseText(parser);
		} catch (Exception ex) {
			// unparseable text leaves the pad as far as it got
		}
		return pad;
	}

	@Override
	protected void drawContent(IDrawContext drawContext, CSCreator csCreator) {
		((PDLTextPad) getContent()).writeOn(csCreator);
	}

	@Override
	protected String getDefaultNonStrokeColor() {
		return "0";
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
		// Missing text defaults to the empty string, which gives an empty pad; a missing alignment
		// defaults to START, which maps to left alignment.
		setText(ArgTools.getString(args, ARG_TEXT, ""));
		setTextAlign(EnumAlignment.createFromArgs(args, ARG_TEXTALIGN,
				EnumAlignment.START));
		setFontName(ArgTools.getString(args, ARG_FONTNAME, null));
		setFontSize(ArgTools.getFloatStrict(args, ARG_FONTSIZE, -1));
	}

	protected void parseText(PDLAbstractDocumentParser parser)
			throws IOException, PDLParseException {
		parser.parse(new StringReader(getText()));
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
