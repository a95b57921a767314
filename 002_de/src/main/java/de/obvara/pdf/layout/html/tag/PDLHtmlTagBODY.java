/*
 * Lays out the root of the HTML document: it owns a new HtmlDocument rather than its parent's
 * element, builds its layouter from the parent pad's box shrunk by the CSS margins, and places a
 * background image into the active pad when it starts and again before overflowed text is
 * replayed.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.element.PDLBackgroundImage;
import de.obvara.pdf.layout.html.model.HtmlDocument;
import de.obvara.pdf.layout.html.parser.CSSPosition;
import de.obvara.pdf.layout.html.parser.PDLCssTools;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.PDPage;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

/**
 * special <BODY> tag. Complete document layout.
 * 
 */
public class PDLHtmlTagBODY extends PDLHtmlTag {

	protected PDLHtmlTagBODY(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag tag) {
		super(handler, parent, tag, new HtmlDocument());
	}

	@Override
	protected boolean isBlock() {
		return false;
	}

	@Override
	protected boolean isBreak() {
		return false;
	}

	@Override
	protected boolean isCreateNewPad() {
		return false;
	}

	@Override
	protected boolean isForcedBreak() {
		return false;
	}

	@Override
	protected boolean isParagraph() {
		return false;
	}

	/**
	 * Reads the image from CSS background-image, dropping a leading url( in any case and a
	 * trailing parenthesis, so url(img/bg.png) becomes img/bg.png; repeat and position are read
	 * only in this branch. Without that property the HTML background attribute is used with null
	 * repeat and position, and with neither nothing is laid out.
	 */
	protected void layoutBackground() throws PDLParseException {
		String source = null;
		PDLBackgroundImage.EnumRepeat repeat = null;
		CSSPosition cssPosition = null;
		source = getStyle().getPropertyValue("background-image");
		if (source == null) {
			source = getHtmlTag().getAttribute("background");
		} else {
			if (source.toLowerCase().startsWith("url(")) {
				source = source.substring(4);
				if (source.endsWith(")")) {
					source = source.substring(0, source.length() - 1);
				}
			}
			repeat = PDLBackgroundImage.EnumRepeat.META
					.getItemOrDefault(getStyle().getPropertyValue(
							"background-repeat"));
			cssPosition = new CSSPosition(getStyle().getPropertyValue(
					"background-position"));
		}
		if (source == null) {
			return;
		}
		PDLBackgroundImage backgroundImage = new PDLBackgroundImage();
		backgroundImage.setSource(getPDEParser().resolveResource(source));
		backgroundImage.setRepeat(repeat);
		// background-scale holds up to two tokens: the first picks the scale and the second the
		// scale mode; a missing token leaves that enum's default.
		Iterator it = getStyle().getPropertyValues("background-scale")
				.iterator();
		PDLBackgroundImage.EnumScale scale = it.hasNext() ? PDLBackgroundImage.EnumScale.META
				.getItemOrDefault((String) it.next())
				: PDLBackgroundImage.EnumScale.META
						.getDefault();
		PDLBackgroundImage.EnumScaleMode scaleMode = it.hasNext() ? PDLBackgroundImage.EnumScaleMode.META
				.getItemOrDefault((String) it.next())
				: PDLBackgroundImage.EnumScaleMode.META
						.getDefault();
		backgroundImage.setScale(scale);
		backgroundImage.setScaleMode(scaleMode);
		// A fixed attachment covers the whole page media box when a page is registered on the
		// parser; otherwise the image is bounded by the active pad's layout box.
		PDPage pdPage = (PDPage) getPDEParser().getAttribute("page");
		if ((pdPage != null)
				&& "fixed".equals(getStyle().getPropertyValue(
						"background-attachment"))) {
			backgroundImage.setBounds(pdPage.getMediaBox().copy().normalize()
					.toRectangle());
		} else {
			backgroundImage.setBounds(getActivePad().getLayouter()
					.getBoundingBox());
		}
		backgroundImage.setPosition(cssPosition);
		getActivePad().layoutElement(backgroundImage);
	}

	@Override
	public void replayOverflow(List overflowTextArtifacts)
			throws PDLParseException {
		// Places the background again ahead of the replayed text.
		layoutBackground();
		super.replayOverflow(overflowTextArtifacts);
	}

	@Override
	public void started() throws PDLParseException {
		// the root element holds the size of the page available
		float width = (float) getActivePad().getLayouter().getBoundingBox()
				.getWidth();
		// The full box width is stored here; startedCustomizeLayouter replaces it with the width
		// left after margins.
		getHtmlElement().setWidth(width);
		super.started();
		layoutBackground();
	}

	@Override
	protected PDLLayouter startedCustomizeLayouter(IPDLTextPad parentPDEPad) {
		float marginLeft = 0;
		float marginRight = 0;
		float marginBottom = 0;
		float marginTop = 0;
		Rectangle2D bbox = parentPDEPad.getLayouter().getBoundingBox();
		String left = getStyle().getPropertyValue("margin-left");
		marginLeft = PDLCssTools.parseMargin(bbox.getWidth(), left);
		String bottom = getStyle().getPropertyValue("margin-bottom");
		marginBottom = PDLCssTools.parseMargin(bbox.getHeight(), bottom);
		String right = getStyle().getPropertyValue("margin-right");
		marginRight = PDLCssTools.parseMargin(bbox.getWidth(), right);
		String top = getStyle().getPropertyValue("margin-top");
		marginTop = PDLCssTools.parseMargin(bbox.getHeight(), top);
		// Left and right margins are measured against the box width, top and bottom against its
		// height, and the bottom margin raises minY. Example: box 0,0 600x800 with left 50, right
		// 50, bottom 30, top 20 gives 50,30 500x750 and element width 500.
		Rectangle2D bboxNew = new Rectangle2D.Double(bbox.getMinX()
				+ marginLeft, bbox.getMinY() + marginBottom, bbox.getWidth()
				- marginLeft - marginRight, bbox.getHeight() - marginBottom
				- marginTop);
		getHtmlElement().setWidth((float) bboxNew.getWidth());
		return new PDLLayouter(bboxNew);
	}
}
